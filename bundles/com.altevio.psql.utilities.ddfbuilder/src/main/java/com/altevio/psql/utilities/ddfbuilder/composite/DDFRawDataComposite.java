/*
 * Shows up to the first 50 records of a Btrieve file in a read-only StyledText, one block per
 * record made of an ASCII row, two hex-digit rows and a blank line, with a marker row above it
 * that draws one marker per SQL column and scrolls with the data. A text selection is mapped back
 * to a record offset and length, checked by the field tests, shown in the info labels and
 * published to ISelectionChangedListeners. Selections coming from the column grid arrive the other
 * way, through selectionChanged. The context menu turns the current selection into a new column,
 * optionally nullable, in the metadata's column list, and any metadata property change redraws the
 * marker row.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.core.ddfs.ISQLColumn;
import com.altevio.psql.utilities.core.ddfs.tests.IMetaFieldTest;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.action.CreateColumn;
import com.altevio.psql.utilities.ddfbuilder.action.CreateNullableColumn;
import com.altevio.psql.utilities.ddfbuilder.action.DDFEditorContributor;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.ddf.FieldTestFactory;
import com.altevio.psql.utilities.ddfbuilder.ddf.IFieldTestFactory;
import com.altevio.psql.utilities.ddfbuilder.editors.AbstractEditorPart;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.RDTextSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import pervasive.database.PsqlIOException;

/**
 * <B>Purpose:</B> RawData tab
 * <BR><B>Description:</B> Shows the raw record data of the Btrieve file as ASCII and hex rows
 */

public class DDFRawDataComposite extends Composite implements SQLColumnSelectionListener, PropertyChangeListener, ISelectionProvider {
	
	private static final String SEMICOLON_SPACE = ": ";
	private static final String LENGTH = Messages.Size + SEMICOLON_SPACE;
	private static final String OFFSET = Messages.Offset + SEMICOLON_SPACE;

	/**
	 * Upper bound on the records getFileData reads; a file with more records shows only its first
	 * 50 blocks.
	 */
	private static final int TOTAL_RECORDS = 50;
	
	/**
	 * Source tags carried in the RDTextSelection; setSelection(Point, int) passes SEL_SOURCE_GRID
	 * when the range was driven by the column grid through selectionChanged.
	 */
	public static final int SEL_SOURCE_RDVIEW = 1;
	public static final int SEL_SOURCE_GRID = 0;
	
	private IMetaData metadata;
	private BtrieveAccess btrieveObj;
	/**
	 * Spec of the opened Btrieve file; it stays null when initModel catches a BtrieveException, in
	 * which case getFileData returns an empty text and the info panel shows a record length of 0.
	 */
	private FileSpec btrieveFile;
	/**
	 * Set by initializeTests; a failing allowed test rejects a selection, while a failing
	 * recommended test only raises a warning (see isValid).
	 */
	private IMetaFieldTest testFieldAllowed;
	private IMetaFieldTest testFieldRecommended;
	private Color compBackGroundColor;
	/**
	 * Marker line cached by buildMarkerRow and read by updateMarkerRow.
	 */
	private String markerText;
	private StyledText marker;
	private StyledText rawData;
	/**
	 * Last accepted selection length, restored by adjustSelection when a drag reaches across a
	 * line break.
	 */
	private int previousSelLength = 0;
    private Font courier;
    private Font courierBold;
    private MenuItem createColumnMenu;
    private MenuItem createNullColumnMenu;
    private ScrollBar rdHorizontalBar;
    private Label offsetLabel;
    private Label lengthLabel;
	
	/**
	 * Notified by both fireSelectionChanged overloads; null listeners are ignored on add and
	 * remove.
	 */
	private List<ISelectionChangedListener> selListeners;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param metadata
	 */
	public DDFRawDataComposite(Composite parent, int style, IMetaData metadata) {
		super(parent, style);
		
		// initModel runs first because createControls reads metadata and btrieveFile while it
		// builds and fills the widgets.
		initModel(metadata);
		createControls(parent, style);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_raw_data_view");
	}
	
	/*
	 * model
	 */
	private void initModel(IMetaData metadata) {
		selListeners = new ArrayList<ISelectionChangedListener>();
		this.metadata = metadata;
		this.metadata.addPropertyChangeListener(this);
		try {
			// If either call throws, the error is shown and btrieveObj or btrieveFile stays null;
			// the constructor still goes on to build the controls.
			btrieveObj = this.metadata.getBtrieve();
			btrieveFile = btrieveObj.getFileSpec("");
		} catch (BtrieveException e1) {
			DdfController.showError(e1);
		}
	}

	/*
	 * user interface
	 */
	private void createControls(Composite parent, int style) {

		// The fonts and the color must exist before the StyledText widgets that use them are
		// created.
		init(parent);

		setLayout(new GridLayout(1, true));
		((GridLayout) getLayout()).marginWidth = 0;
		((GridLayout) getLayout()).marginHeight = 0;
		((GridLayout) getLayout()).horizontalSpacing = 0;
		((GridLayout) getLayout()).verticalSpacing = 0;

		Composite panel = new Composite(this, style);
		GridLayout layout = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Order matters: marker, rawData and rdHorizontalBar must exist before displayData fills
		// and scrolls them, and the context menu is attached to rawData, so it comes after
		// createRDComposite.
		createInfoPanel(panel);
		createMarkerComposite(panel);
		createRDComposite(panel);
		createRDContextMenu(panel);
		initializeTests(metadata);
		addPartListeners(parent);
		displayData();
		panel.pack();
	}

	/*
	 * create fonts and color
	 */
	private void init(Composite parent) {
		// Both fonts and this color are created here and released when this composite is disposed.
		compBackGroundColor = new Color(Display.getCurrent(), 254, 245, 222);

        // Display.getCurrent() returns null off the UI thread, so this composite has to be built
        // on the display thread.
        courier = new Font(Display.getCurrent(), "Courier New", 10, SWT.NORMAL);
        courierBold = new Font(Display.getCurrent(), "Courier New", 10, SWT.BOLD);
        addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				courier.dispose();
				courierBold.dispose();
				compBackGroundColor.dispose();
			}
		});
	}

	/*
	 * Test for valid selection
	 */
	private boolean isValid(int offset, int length) {
		
		if (length==0) {
			//nothing selected
			return true;
		}
		
		// A failing allowed test rejects the range and posts its message as an editor error.
		testFieldAllowed.setOffsetSize(offset, length);
		if (testFieldAllowed.execute() == false) {
			AbstractEditorPart.setErrorMessage(testFieldAllowed.getErrorMessage());
			return false;
		}

		// The recommended test is advisory: a failure posts a warning, but the selection still
		// counts as valid.
		testFieldRecommended.setOffsetSize(offset, length);
		if (testFieldRecommended.execute() == false) {
			AbstractEditorPart.setWarningMessage(testFieldRecommended.getErrorMessage());
		}

		return true;
	}

	/*
	 * Add listeners
	 */
	private void addPartListeners(Composite parent) {

		// Listen to column selection changes
		SQLColumnSelectionMgr.getInstance().addSelectionChangedListener(this);

		// Both registrations are undone when the parent is disposed, so neither the metadata nor
		// the shared selection manager keeps this composite as a listener.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				metadata.removePropertyChangeListener(DDFRawDataComposite.this);
				SQLColumnSelectionMgr.getInstance().removeSelectionChangedListener(DDFRawDataComposite.this);
			}
		});
	}

	/**
	 * The info panel provides additional information regarding the file and the data selected.
	 * 
	 * @param parent
	 */
	private void createInfoPanel(Composite parent) {
		Composite infoPanel = new Composite(parent, SWT.NONE);
		infoPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Six equal columns: the record length, three empty filler labels, then offset and size on
		// the right; the spacer wraps onto a second row with a 5-pixel height hint.
		infoPanel.setLayout(new GridLayout(6, true));

		Label recordLengthLabel = new Label(infoPanel, SWT.NONE);
		int recordLength = btrieveFile == null ? 0 : btrieveFile.getRecordLength();
		recordLengthLabel.setText(Messages.RecordLength + SEMICOLON_SPACE + recordLength);

		new Label(infoPanel, SWT.NONE);
		new Label(infoPanel, SWT.NONE);
		new Label(infoPanel, SWT.NONE);
		
		offsetLabel = new Label(infoPanel, SWT.NONE);
		offsetLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		// The trailing spaces widen the initial text, so the size computed from it leaves room for
		// the longer ranges updateInfoLabels writes later.
		offsetLabel.setText(OFFSET + "0         ");
		
		lengthLabel = new Label(infoPanel, SWT.NONE);
		lengthLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		lengthLabel.setText(LENGTH + "0         ");
		
		Label spacerLabel= new Label(infoPanel, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.heightHint = 5;
		spacerLabel.setLayoutData(gd);
		
	}

	/**
	 * The marker composite contains the attributes markers parallel to the
	 * file data to provide the user a formal definition of the data attributes
	 * they are manipulating.
	 * 
	 * @param parent
	 */
	private void createMarkerComposite(Composite parent) {
		// A two-pixel-high, disabled, read-only strip; its own horizontal bar is hidden, and
		// scrollMarkerRow drives its position from rawData.
		marker = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		marker.getHorizontalBar().setVisible(false);
		GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gd.heightHint = 2;
		marker.setLayoutData(gd);
		marker.setWordWrap(false);
		marker.setEditable(false);
		marker.setEnabled(false);
		marker.setFont(courierBold);
		marker.setBackground(parent.getBackground());
	}

	/**
	 * The raw data composite contains the ascii and hex view of the records.
	 * A context menu is provided to enable user for column creation.
	 * 
	 * @param parent
	 */
	private void createRDComposite(Composite parent) {

		rawData = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		rawData.setWordWrap(false);
		rawData.setEditable(false);
		// A monospaced font keeps each ASCII character over its two hex digits and under its
		// marker.
		rawData.setFont(courier);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rawData.setLayoutData(gd);
		rawData.setBackground(compBackGroundColor);
		rawData.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent selectionevent) {

				// adjustSelection may change the selection, so offset and length are read after
				// it; the create items are enabled first and switched off again if the field tests
				// reject the range.
				AbstractEditorPart.clearMessage();
				adjustSelection();

				Point selOffLen = getSelOffsetLength();
				updateCreateMenuItems(true);
				if (!isValid(selOffLen.x, selOffLen.y)) {
					updateCreateMenuItems(false);
				}
				
				// Selections of one byte or none also disable the nullable create items, even when
				// the tests pass.
				if (selOffLen.y <= 1) {
					enableCreateNullMenuItems(false);
				}
				
				// updateInfoLabels disables all create items again when the length is 0.
				updateInfoLabels(selOffLen);
	            fireSelectionChanged(selOffLen);
			}

			// Keeps a drag within one text line. A selection that starts on a '\n' is moved one
			// character right. If the selected text still contains a line break, its length is
			// reset to the last length that did not cross one, and that length is remembered for
			// the next event.
			private void adjustSelection() {
				String selectedText = rawData.getSelectionText();
				if (selectedText.length() == 0)
					return;

				Point selectedRange = rawData.getSelectionRange();
				if (selectedText.charAt(0) == '\n') {
					selectedRange.x++;
					rawData.setSelectionRange(selectedRange.x, selectedRange.y);
					selectedText = rawData.getSelectionText();
				}
				
				if (selectedRange.y <= 1) {
					// keep going until there is a valid selection restriction
					previousSelLength = selectedRange.y;
				}

				int selectedLineBreak = selectedText.indexOf('\n');
				if (selectedLineBreak > -1) {
					// restrict selection to the previously selected length because
					// the selection crossed a lineBreak
					selectedRange.y = previousSelLength;
					rawData.setSelectionRange(selectedRange.x, selectedRange.y);
				}
				previousSelLength = selectedRange.y;
			}
		});

		rawData.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent mouseEvent) {
				// Ignored while text is selected; otherwise the caret's column within the record
				// is reported as a zero-length selection.
				if (rawData.getSelectionText().length() > 0) return;
				
				Point caretLocation = new Point(calculateOffset(rawData.getCaretOffset()), 0);
				updateInfoLabels(caretLocation);

	            fireSelectionChanged(caretLocation);
			}
		});
		
		// Each horizontal scroll and each repaint of rawData copies its bar position onto the
		// marker row, so the markers stay over the same columns.
		rdHorizontalBar = rawData.getHorizontalBar();
		rdHorizontalBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				scrollMarkerRow();
			}
		});
		
		rawData.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				scrollMarkerRow();
			}
		});
		
		rawData.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Left and right arrows shift the computed caret column by one; any result outside
				// 0..recordLength falls back to 0. Example: at column 0, ARROW_LEFT gives -1, so
				// offset 0 is shown.
				int newCaretOffset = calculateOffset(rawData.getCaretOffset());
				if (e.keyCode==SWT.ARROW_LEFT) newCaretOffset--;
				if (e.keyCode==SWT.ARROW_RIGHT) newCaretOffset++;
				
				newCaretOffset = newCaretOffset >= 0 && newCaretOffset <= btrieveFile.getRecordLength() ? newCaretOffset : 0;
				Point caretLocation = new Point(newCaretOffset, 0);
				updateInfoLabels(caretLocation);
			}
		});
	}

	/**
	 * Context menu creation
	 * 
	 * @param parent
	 */
	private void createRDContextMenu(Composite parent) {

		// The menu is created on the shell but is shown only for rawData, through setMenu.
		Menu rawDataContextMenu = new Menu(parent.getShell(), SWT.POP_UP);

		// create a column menu
		createColumnMenu = new MenuItem(rawDataContextMenu, SWT.PUSH);
		createColumnMenu.setText(CreateColumn.name);
		createColumnMenu.setImage(CreateColumn.icon);
		rawData.setMenu(rawDataContextMenu);
		createColumnMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				createColumn();
			}
		});
		// create a nullable column menu
		createNullColumnMenu = new MenuItem(rawDataContextMenu, SWT.PUSH);
		createNullColumnMenu.setText(CreateNullableColumn.name);
		createNullColumnMenu.setImage(CreateNullableColumn.icon);
		createNullColumnMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				 createNullableColumn();
			}
		});
	}
	
    /**
     * Create nullable column based on selection.
     */
    public Point createNullableColumn()	{
    	// Reuses createColumn, then looks the new column up by its start offset to mark it
    	// true-null.
    	Point pos = createColumn();
		metadata.getSQLColumnList().getColumnByOffset(pos.x).setTrueNull(true);
    	return pos;
	}

	/**
	 * Create column based on selection.
	 */
	public Point createColumn() {
		// Takes the current rawData selection mapped to record offset and length, and fires a
		// plain selection event so listeners see the range of the new column.
		Point selOffLen = getSelOffsetLength();
		metadata.getSQLColumnList().createColumn(selOffLen.x, selOffLen.y);
		fireSelectionChanged(selOffLen);
		return selOffLen;
	}

	/**
	 * Populates external datafile into the raw data view.
	 */
	private void displayData() {
		// Replaces the whole text, then redraws the markers.
		rawData.setText(getFileData());
		updateMarkerRow();
	}

	private void updateMarkerRow() {
		buildMarkerRow();
		marker.setText(getMarkerText());
		scrollMarkerRow();
	}

	/**
	 * Returns the file data read from file.
	 * 
	 * @return String
	 */
	private String getFileData() {
		if (btrieveFile == null)
			return "";
		StringBuffer rawData = new StringBuffer();
		int recordLength = btrieveFile.getRecordLength();
		// One buffer is reused for every record; when the file has no records it stays zero-filled
		// and is still shown once as a single all-zero block.
		byte[] record = new byte[recordLength];
		
		if (btrieveFile.getNumRecords()!=0) {
			btrieveObj.stepFirst(record, recordLength);
		}
		
		rawData.append(formatRecord(record, recordLength));
		int howManyRecords = btrieveFile.getNumRecords();
		// Example: 120 records give 50 blocks and 3 records give 3; the first record is read
		// before the loop, so k starts at 1.
		howManyRecords = howManyRecords < TOTAL_RECORDS ? howManyRecords : TOTAL_RECORDS;
		
		for (int k = 1; k < howManyRecords; k++) {
			try {
				btrieveObj.stepNext(record, recordLength);
			} catch (PsqlIOException e) {
				// stop reading, the records read so far are still shown
				break;
			}
			rawData.append(formatRecord(record, recordLength));
		}
		return rawData.toString();
	}
	
	/**
	 * Only the start is mapped to a record column; the length is kept as is, which equals the byte
	 * count while adjustSelection holds the selection within one line.
	 */
	private Point getSelOffsetLength() {
		Point pos = rawData.getSelectionRange();
		pos.x = calculateOffset(pos.x);
		return pos;
	}
	
	/**
	 * Each record is a block of three lines of recordLength characters plus newline (ASCII, high
	 * hex digits, low hex digits) and one blank line. Dividing by 3*(length+1)+1 gives the block
	 * index, used as the count of blank-line characters to drop before taking the column. Example:
	 * length 4, offset 16 (start of record 1's ASCII row): 16/16 = 1, (16-1)%5 = 0.
	 */
	private int calculateOffset(int offsetWithEOL) {
		int div = btrieveFile.getRecordLength()+1;
		int eolOffset = offsetWithEOL/(3*div+1);
		// Any of a block's three rows maps to the same column: with length 4, text offsets 0, 5
		// and 10 all give 0.
		int offsetInRec = (offsetWithEOL - eolOffset) % div;
		return offsetInRec;
	}
	
	/**
	 * Block index of the selection start, computed as in calculateOffset; with length 4, offset 21
	 * gives 21/16 = 1.
	 */
	private int calculateSelLine() {
		int div = btrieveFile.getRecordLength()+1;
		return rawData.getSelectionRange().x/(3*div+1);
	}

	/**
	 * Returns a formatted file data.
	 * 
	 * @param record
	 * @param recordLength
	 * @return String
	 */
	private String formatRecord(byte[] record, int recordLength) {
		String hexString = getHexStrings(record);
		String roughASCII = btrieveObj.toASCII(record, 0, recordLength, false, -1);
		StringBuffer records = new StringBuffer();
		// The extra '\n' after the two hex rows is the blank line that ends each block.
		records.append(roughASCII + '\n' + hexString + '\n' + '\n');
		return records.toString();
	}

	/**
	 * Returns the hex string encoded record of the raw data.
	 * 
	 * @param record
	 * @return String
	 */
	private String getHexStrings(byte[] record) {

		String hexByteStr;
		// to build hex row
		StringBuffer hexString1 = new StringBuffer();
		StringBuffer hexString2 = new StringBuffer();

		// Each byte puts its high hex digit in the first row and its low digit in the second, so
		// both rows have one character per byte.
		for (int b = 0; b < record.length; b++) {
			// Masking with 0xFF turns negative bytes into 0..255, so toHexString yields at most
			// two digits instead of eight; byte -1 becomes "ff", giving 'F' and 'F'.
			hexByteStr = Integer.toHexString(record[b] & 0xFF);

			// A single digit means a high nibble of 0. Example: 0x0A becomes "a", giving '0' in
			// the first row and 'A' in the second after upper-casing.
			if (hexByteStr.length() == 1) {
				hexString1.append("0");
				hexString2.append(hexByteStr);
			} else {
				hexString1.append(hexByteStr.charAt(0));
				hexString2.append(hexByteStr.charAt(1));
			}
		}
		return (hexString1.toString() + '\n' + hexString2.toString()).toUpperCase();
	}

	private String getMarkerText() {
		return markerText;
	}

	/**
	 * Iterates through the visual SQL column structures populating the header
	 * for the metadata view.
	 */
	private void buildMarkerRow() {
		// Walks the columns in list order; a column at the same offset as the one before it adds
		// nothing, so overlapping definitions show a single marker.
		SQLColumn[] columns = metadata.getSQLColumnList().getColumns();
		StringBuffer buffer = new StringBuffer();
		ISQLColumn previousColumn = null;
		for (int i = 0; i < columns.length; i++) {
			ISQLColumn bcol = columns[i];
			// columns sharing the offset of the previous one get no own marker
			if (previousColumn != null && previousColumn.getOffset() == bcol.getOffset()) {
				previousColumn = bcol;
				continue;
			}
			// A true-null column gets an extra 'Ø' in front of its marker, so it takes length+1
			// characters.
			if (bcol.isTrueNull()) {
				buffer.append('Ø');
			}
			// Unknown types draw '?' followed by length-1 '▫'; known types draw '▼' followed by
			// length-1 spaces. Example: a known column of length 4 yields "▼   ".
			if (bcol.isTypeUnknown()) {
				buffer.append('?');
				buffer.append(getPaddedString(bcol.getLength() - 1, '▫'));
			} else {
				buffer.append('▼');
				buffer.append(getPaddedString(bcol.getLength() - 1, ' '));
			}
			previousColumn = bcol;
		}

		markerText = buffer.toString();
	}

	/**
	 * Given an int and a char, this method is useful for creating specific
	 * strings of char content.
	 * 
	 * @param numSpaces
	 * @param padChar
	 * @return String
	 */
	private String getPaddedString(int numSpaces, char padChar) {
		// Returns an empty string for zero or negative counts, so a column of length 0 or 1 gets
		// only its lead character.
		StringBuffer buffer = new StringBuffer();
		for (int t = 0; t < numSpaces; t++) {
			buffer.append(padChar);
		}
		return buffer.toString();
	}

	/**
	 * initializeTests
	 * 
	 * @param metadata
	 */
	private void initializeTests(IMetaData metadata) {
		IFieldTestFactory iFactory = new FieldTestFactory(metadata);
		testFieldAllowed = iFactory.getFieldAllowedTest();
		testFieldRecommended = iFactory.getFieldRecommendedTest();
	}

	@Override
	public void selectionChanged(SQLColumn[] columns) {
		// Spans from the first column's offset to the end of the last one, both clamped to the
		// record length; the array must not be empty, since index 0 is read unconditionally.
		// Example: columns at 2 (length 4) and 6 (length 2) in a 7-byte record give end 8, clamped
		// to 7, so offset 2 and length 5.
		int numCols = columns.length;
		int offset = columns[0].getOffset();
		int end = columns[numCols - 1].getOffset() + columns[numCols - 1].getLength();
		
		int recordLength = btrieveFile.getRecordLength();
		offset = offset > recordLength ? recordLength : offset;
		end = end > recordLength ? recordLength : end;
		
		Point offsetLen = new Point(offset, end-offset);
		// Because the offset never exceeds the record length, the text selection falls in the
		// first block's ASCII row.
		setSelection(offsetLen, SEL_SOURCE_GRID);

		updateInfoLabels(offsetLen);
		scrollMarkerRow();
	}
	
	private void setSelection(Point offsetLen, int source) {
		// Applies text positions offset..offset+length directly, without the block mapping that
		// calculateOffset undoes.
		rawData.setSelection(offsetLen.x, offsetLen.x+offsetLen.y);
		fireSelectionChanged(offsetLen, source);
	}
	
    @Override
    public void propertyChange(PropertyChangeEvent event)    {
       // Any metadata property change rebuilds the marker text, whichever property it is.
       updateMarkerRow();
    }
    
    private void updateInfoLabels(Point offsetLen) {
		String offsetStr = "" + offsetLen.x;
		// Example: offset 4 with length 3 shows "4..6" and size 3; a zero length shows only the
		// offset and disables the create items.
		if (offsetLen.y>0) offsetStr += ".." + (offsetLen.x+offsetLen.y-1); else updateCreateMenuItems(false);
		offsetLabel.setText(OFFSET + offsetStr);
		lengthLabel.setText(LENGTH + offsetLen.y);
    }

	private void scrollMarkerRow() {
		// Copies rawData's horizontal bar position to the marker row, whose own bar is hidden.
		int origin = rdHorizontalBar.getSelection();
		marker.getHorizontalBar().setSelection(origin);
		marker.setHorizontalPixel(origin);
	}
	
	/* ************ ISelectionProvider interface *****************/

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener != null)
			selListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener != null)
			selListeners.remove(listener);
	}

	public ISelection getSelection() {
		// Built fresh on each call from the current state: the mapped offset and length, the
		// selected text and the block index.
		return new RDTextSelection(getSelOffsetLength(), rawData.getSelectionText(), calculateSelLine());
	}

	public void setSelection(ISelection selection) {
		// This is not supported at the moment.
		throw new UnsupportedOperationException();
	}

	private void fireSelectionChanged(Point offsetLength) {
		// One selection object is shared by all listeners, each of which gets its own event; the
		// text and block index come from the current rawData selection, not from offsetLength.
		RDTextSelection temp = new RDTextSelection(offsetLength, rawData.getSelectionText(), calculateSelLine());
		for (ISelectionChangedListener listener : selListeners) {
			listener.selectionChanged(new SelectionChangedEvent(this, temp));
		}
	}
	
	private void fireSelectionChanged(Point offsetLength, int source) {
		// Same as the overload above, plus the source tag.
		RDTextSelection temp = new RDTextSelection(offsetLength, rawData.getSelectionText(), calculateSelLine(), source);
		for (ISelectionChangedListener listener : selListeners) {
			listener.selectionChanged(new SelectionChangedEvent(this, temp));
		}
	}
	
	private void updateCreateMenuItems(boolean enableFlag) {
		enableCreateMenuItems(enableFlag);
		enableCreateNullMenuItems(enableFlag);
	}
	
    private void enableCreateMenuItems(boolean enableFlag) {
    	createColumnMenu.setEnabled(enableFlag);
    	// Also toggles the matching actions on the active editor's action bar contributor; this
    	// lookup and cast require the active editor to use a DDFEditorContributor.
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	DDFEditorContributor editorContributor = (DDFEditorContributor)((IEditorSite)window.getActivePage().getActiveEditor().getSite()).getActionBarContributor();
    	editorContributor.enableCreateActions(enableFlag);
    }
    
    private void enableCreateNullMenuItems(boolean enableFlag) {
    	createNullColumnMenu.setEnabled(enableFlag);
    	// Same lookup as in enableCreateMenuItems, for the nullable create actions.
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	DDFEditorContributor editorContributor = (DDFEditorContributor)((IEditorSite)window.getActivePage().getActiveEditor().getSite()).getActionBarContributor();
    	editorContributor.enableCreateNullActions(enableFlag);
    }
	
}
