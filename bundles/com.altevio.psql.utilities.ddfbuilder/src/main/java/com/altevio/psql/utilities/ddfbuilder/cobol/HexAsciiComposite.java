/*
 * Shows the current record of a Btrieve file as an offset column, a hex view and an ASCII view
 * side by side, next to a record navigator and a group that turns a byte selection into a new SQL
 * column. selectionChanged(IMetaData) must run first: it sets m_metadata, m_btrieve and m_spec and
 * renders the first record, and the navigation methods, resize handling and selection mapping use
 * those fields without null checks, apart from the early return in calculateWidths. Record bytes
 * are laid out DATA_DISPLAY_WIDTH per row, and every mapping between hex characters, ASCII
 * characters and byte offsets leans on the three width fields plus one delimiter character per
 * row. A selection in either view is mirrored in the other, stored in offset and length, and
 * enables the create button only when it fits inside a column of unknown type. Column selections
 * from elsewhere highlight those bytes, and each rendered record broadcasts its file position.
 */
package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.composite.DDFGridComposite;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePosition;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveFilePositionMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionListener;
import com.altevio.psql.utilities.ddfbuilder.metadata.SQLColumnSelectionMgr;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

import pervasive.database.PsqlIOException;

public class HexAsciiComposite extends Composite implements
		MetaDataSelectionListener, SQLColumnSelectionListener, RecordNavigatorListener {
	/**
	 * Bytes per row, then hex and ASCII view widths in characters. The selection code treats the
	 * ASCII width as one row plus one delimiter character, and every setting keeps it at
	 * DATA_DISPLAY_WIDTH + 1.
	 */
	int				DATA_DISPLAY_WIDTH		= 16;
	int				HEX_DISPLAY_WIDTH			= 33;
	int				ASCII_DISPLAY_WIDTH		= 17;
	
	/**
	 * Shows the 1-based record index and the record count, e.g. "(1/25)".
	 */
	Label FEpositionLabel;
	RecordNavigator recordNavigator;
	Label offsetL, lengthL;
	Label offsetT, lengthT;
	Button insertButton;
	/**
	 * Zero-based start and byte count of the current selection, written only by setSpan and read
	 * by the create button handler.
	 */
	int			offset;
	int			length;

	//Full Explorer variables
	StyledText	hexST;
	StyledText	offsetST;
	StyledText	asciiST;
	
	/**
	 * The three are null until the first metadata selection succeeds.
	 */
	IMetaData					m_metadata;
	BtrieveAccess				m_btrieve;
	FileSpec                    m_spec;
	/**
	 * Zero-based index of the displayed record. It drives the position label and the getPosition
	 * lookup, and navigation keeps it between 0 and count-1.
	 */
	int							fe_index = 0;
	/**
	 * The font and the next two colors are created here and freed by the dispose listener below.
	 * The two system colors after them are not.
	 */
	Font						font			= new Font(Display.getCurrent(), "Courier", 10, 4);	
	Color						offsetColor		= new Color (Display.getCurrent(), 254,245,222);
	Color						startColor		= new Color (Display.getCurrent(), 100,173,173);
	Color						openColor		= Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
	Color						textColor		= Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	MessageArea					m_message;
	Composite buttonComposite;


	/**
	 * Lays out a two-column grid: the bordered view composite on the left and the button column on
	 * the right.
	 */
	public HexAsciiComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout1 = new GridLayout(2, false);
		this.setLayout(gridLayout1);
		GridData gridData2 = new GridData(GridData.FILL_BOTH);
		this.setLayoutData(gridData2);
		
		Composite hexAsciiComposite = new Composite(this, SWT.BORDER);
		GridLayout gridLayout2 = new GridLayout(4, false);
		hexAsciiComposite.setLayout(gridLayout2);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		hexAsciiComposite.setLayoutData(gridData);
		
		buildFEView(hexAsciiComposite);
		buildFEButtons(this);
		
		// These registrations are undone when the parent is disposed, not when this composite is.
		MetaDataSelectionMgr.getInstance().addSelectionChangedListener(this);
		SQLColumnSelectionMgr.getInstance().addSelectionChangedListener(this);
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
				offsetColor.dispose();
				startColor.dispose();
			}
		});
		
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				MetaDataSelectionMgr.getInstance().removeSelectionChangedListener(HexAsciiComposite.this);
				SQLColumnSelectionMgr.getInstance().removeSelectionChangedListener(HexAsciiComposite.this);
			}
		});
		
		// The composite is hidden while widths, layout and record text are rebuilt, and shown
		// again afterwards.
		addControlListener(new ControlListener() { 
	    	public void controlResized(ControlEvent e){
	    		final Point size = getSize();
	    		setVisible(false);
	    		calculateWidths(size.x);
	    		setVisible(true);
	    	}
	    	public void controlMoved(ControlEvent e) {}
		});
	}
	
	/**
	 * Picks a row width from 50-pixel buckets of the width left after the button column, then
	 * re-renders. Example: 1000 px minus a 200 px button column leaves 800, which gives 26 bytes,
	 * hex 52 and ASCII 27, so widthHints of 408 and 216 at 8 px per character. It returns early
	 * without metadata because m_spec and m_btrieve are still unset.
	 */
	private void calculateWidths(int width) {
		if (m_metadata == null)
			return;
		
		width = width - buttonComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		if (width <= 300) {
			DATA_DISPLAY_WIDTH = 6;
			HEX_DISPLAY_WIDTH = 12;
			ASCII_DISPLAY_WIDTH = 7;
		} else if (width <= 350) {
			DATA_DISPLAY_WIDTH = 8;
			HEX_DISPLAY_WIDTH = 16;
			ASCII_DISPLAY_WIDTH = 9;
		} else if (width <= 400) {
			DATA_DISPLAY_WIDTH = 10;
			HEX_DISPLAY_WIDTH = 20;
			ASCII_DISPLAY_WIDTH = 11;
		} else if (width <= 450) {
			DATA_DISPLAY_WIDTH = 12;
			HEX_DISPLAY_WIDTH = 24;
			ASCII_DISPLAY_WIDTH = 13;
		} else if (width <= 500) {
			DATA_DISPLAY_WIDTH = 14;
			HEX_DISPLAY_WIDTH = 28;
			ASCII_DISPLAY_WIDTH = 15;
		} else if (width <= 550) {
			DATA_DISPLAY_WIDTH = 16;
			HEX_DISPLAY_WIDTH = 32;
			ASCII_DISPLAY_WIDTH = 17;
		} else if (width <= 600) {
			DATA_DISPLAY_WIDTH = 18;
			HEX_DISPLAY_WIDTH = 36;
			ASCII_DISPLAY_WIDTH = 19;
		} else if (width <= 650){
			DATA_DISPLAY_WIDTH = 20;
			HEX_DISPLAY_WIDTH = 40;
			ASCII_DISPLAY_WIDTH = 21;
		} else if (width <= 700) {
			DATA_DISPLAY_WIDTH = 22;
			HEX_DISPLAY_WIDTH = 44;
			ASCII_DISPLAY_WIDTH = 23;
		} else if (width <= 750) {
			DATA_DISPLAY_WIDTH = 24;
			HEX_DISPLAY_WIDTH = 48;
			ASCII_DISPLAY_WIDTH = 25;
		} else if (width <= 800) {
			DATA_DISPLAY_WIDTH = 26;
			HEX_DISPLAY_WIDTH = 52;
			ASCII_DISPLAY_WIDTH = 27;
		} else if (width <= 850) {
			DATA_DISPLAY_WIDTH = 28;
			HEX_DISPLAY_WIDTH = 56;
			ASCII_DISPLAY_WIDTH = 29;
		} else if (width <= 900) {
			DATA_DISPLAY_WIDTH = 30;
			HEX_DISPLAY_WIDTH = 60;
			ASCII_DISPLAY_WIDTH = 31;
		} else if (width <= 950) {
			DATA_DISPLAY_WIDTH = 32;
			HEX_DISPLAY_WIDTH = 64;
			ASCII_DISPLAY_WIDTH = 33;
		} else if (width <= 1000) {
			DATA_DISPLAY_WIDTH = 34;
			HEX_DISPLAY_WIDTH = 68;
			ASCII_DISPLAY_WIDTH = 35;
		} else if (width <= 1050) {
			DATA_DISPLAY_WIDTH = 36;
			HEX_DISPLAY_WIDTH = 72;
			ASCII_DISPLAY_WIDTH = 37;
		} else if (width <= 1100) {
			DATA_DISPLAY_WIDTH = 38;
			HEX_DISPLAY_WIDTH = 76;
			ASCII_DISPLAY_WIDTH = 39;
		} else if (width <= 1150) {
			DATA_DISPLAY_WIDTH = 40;
			HEX_DISPLAY_WIDTH = 80;
			ASCII_DISPLAY_WIDTH = 41;
		} else if (width <= 1200) {
			DATA_DISPLAY_WIDTH = 42;
			HEX_DISPLAY_WIDTH = 84;
			ASCII_DISPLAY_WIDTH = 43;
		} else if (width <= 1250) {
			DATA_DISPLAY_WIDTH = 44;
			HEX_DISPLAY_WIDTH = 88;
			ASCII_DISPLAY_WIDTH = 45;
		}  
		else if (width > 1250) {
			DATA_DISPLAY_WIDTH = 44;
			HEX_DISPLAY_WIDTH  = 88;
			ASCII_DISPLAY_WIDTH = 45;
		} 
		
		GridData gridData = (GridData)hexST.getLayoutData();
		gridData.widthHint = HEX_DISPLAY_WIDTH*8 - 8;
		hexST.setLayoutData(gridData);
		gridData = (GridData)asciiST.getLayoutData();
		gridData.widthHint = ASCII_DISPLAY_WIDTH * 8;
		asciiST.setLayoutData(gridData);
		
		calculateHexOffsets();
		this.layout();
		this.redraw();
		
		// getDirect re-reads the record at the current position, so the same record (fe_index
		// unchanged) is redrawn at the new row width.
		int recordLength = m_spec.getRecordLength();
		byte [] data = new byte[recordLength];
		m_btrieve.getDirect(data, recordLength);
		updateFEPosition(data, recordLength, fe_index);
	}

	/**
	 * Writes one line per row: the row's starting byte offset in uppercase hex, left-padded with
	 * zeros to four digits. Example: a 100-byte record at 16 bytes per row gives recordLength/16+1
	 * = 7 lines, 0000 through 0060. Offsets of five or more hex digits are written unpadded. The
	 * local offset shadows the selection field.
	 */
	private void calculateHexOffsets() {
		String tmp = "";
		int offset = 0;
		
		int recordLength = m_spec.getRecordLength();
		for (int i=0; i<recordLength/DATA_DISPLAY_WIDTH+1; i++) {
			String hexString = Integer.toHexString(offset);
			int length = hexString.length();
			hexString = hexString.toUpperCase();
			for (int j=0; j<4-length; j++) tmp+="0";
			tmp+= hexString+"\n";
			offset+=DATA_DISPLAY_WIDTH;
		}
		offsetST.setText(tmp);	
	}


	
	/**
	 * Adds the three read-only views to the parent's grid. The offset view is a fixed 30 px wide,
	 * and the hex and ASCII widths come from the width fields.
	 */
	private void buildFEView(Composite parent) {
		offsetST = new StyledText(parent, SWT.V_SCROLL);
		offsetST.setBackground(offsetColor);
		offsetST.setEditable(false);
		GridData offset_data = new GridData(GridData.FILL_VERTICAL);
		offset_data.widthHint = 30;
		offsetST.setLayoutData(offset_data);
		offsetST.setFont(font);

		hexST = new StyledText(parent, SWT.V_SCROLL);
		hexST.setBackground(offsetColor);
		hexST.setWordWrap(true);
		hexST.setEditable(false);
		GridData hex_data = new GridData(GridData.FILL_VERTICAL);
		hex_data.widthHint = HEX_DISPLAY_WIDTH*8 - 8;
		hex_data.horizontalSpan = 1;
		hexST.setLayoutData(hex_data);
		hexST.setFont(font);

		asciiST = new StyledText(parent, SWT.V_SCROLL);
		asciiST.setBackground(offsetColor);
		asciiST.setWordWrap(true);
		asciiST.setEditable(false);
		GridData ascii_data = new GridData(GridData.FILL_VERTICAL);
		ascii_data.widthHint = ASCII_DISPLAY_WIDTH*8;
		ascii_data.horizontalSpan = 1;
		asciiST.setLayoutData(ascii_data);
		asciiST.setFont(font);
		
		hexST.addSelectionListener(new SelectionListener() { 
			public void widgetSelected(SelectionEvent selectionevent) {
				int offset	= selectionevent.x;
				int length	= selectionevent.y - selectionevent.x;
				
				StyledTextContent content = hexST.getContent();
				int line = content.getLineAtOffset(offset);
				int counter = 0;
				
				for (int i=offset; i<=offset+length; i++) {
					if (i>0 && i%HEX_DISPLAY_WIDTH == 0)
						counter++;
				}
				
				int begin = 0;
				if (line > 0)
					begin = (offset - line)/2;
				else
					begin = offset/2;
				
				int spanLength = (length - counter)/2;
				// Validation runs before setSpan so that setSpan can still disable the button for
				// a zero-length span.
				boolean result = validateSelection(begin, spanLength);
				insertButton.setEnabled(result);
			
				setSpan(begin, spanLength);
				offsetT.redraw();
				lengthT.redraw();
				begin = 0;
				// Back to ASCII characters: one character per byte plus one delimiter per line.
				// Continuing the example, byte 17 becomes ASCII position 18, and the selection is
				// 18..20.
				if (line > 0)
					begin = (offset - line)/2 + line;
				else
					begin = offset/2;
				int selLength = (length - counter)/2 + counter;
				asciiST.setSelection(begin, begin+selLength);
				// Clears any selection left in the offset gutter.
				offsetST.setSelection(0,0);				
			}
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
		});
		
		asciiST.addSelectionListener(new SelectionListener() { 
			public void widgetSelected(SelectionEvent selectionevent) {
				int offset	= selectionevent.x;
				int length	= selectionevent.y - selectionevent.x;
				
				StyledTextContent content = asciiST.getContent();
				int line = content.getLineAtOffset(offset);
				int counter = 0;
				
				for (int i=offset; i<=offset+length; i++) {
					if (i>0 && i%ASCII_DISPLAY_WIDTH == 0)
						counter++;
				}

				int begin = 0;
				if (line > 0)
					begin = offset - line;
				else 
					begin = offset;
				
				int spanLength = length - counter;
				boolean result = validateSelection(begin, spanLength);
				insertButton.setEnabled(result);
				
				setSpan(begin, spanLength);
				offsetT.redraw();
				lengthT.redraw();
				begin = 0;
				if (line > 0)
					begin = (offset - line)*2 + line;
				else
					begin = offset*2;
				int selLength = (length - counter)*2 + counter;
				hexST.setSelection(begin, begin+selLength);
				offsetST.setSelection(0,0);				
			}
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
		});
		
		
		// With these bars hidden, the offset and hex views move only when the ASCII bar moves.
		offsetST.getVerticalBar().setVisible(false);
		hexST.getVerticalBar().setVisible(false);
		// the ascii view's scroll bar drives the offset and hex views
		final ScrollBar verticalBar = asciiST.getVerticalBar ();
		// Only scroll bar selection events from the ASCII view are forwarded. The same pixel
		// offset is applied to both other views.
		verticalBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent (Event e) {
				int vSelection = verticalBar.getSelection ();
				offsetST.getVerticalBar().setSelection(vSelection);
				offsetST.setTopPixel(vSelection);
				hexST.getVerticalBar().setSelection(vSelection);
				hexST.setTopPixel(vSelection);
			}
		});	
	}
	

	/**
	 * True when some unknown-type column contains the start (from col_offset up to
	 * col_offset+col_length inclusive) and the span's end does not pass the column's end. Example:
	 * for a column at 10 with length 8, span (12,5) ends at 17 ≤ 18 and passes, while (12,7) ends
	 * at 19 and fails. An empty column list gives false.
	 */
	private boolean validateSelection(int offset, int length) {
		SQLColumn[] cols = m_metadata.getSQLColumnList().getColumns();
		for (int i=0; i<cols.length; i++) {
			int col_offset = cols[i].getOffset();
			int col_length = cols[i].getLength();
			if (cols[i].isTypeUnknown() && offset >= col_offset && offset <= col_offset+col_length) {
				if (offset+length <= col_offset+col_length)
					return true;
			}
		}
		return false;
	}

	/**
	 * A zero length always leaves the create button disabled, whatever the caller enabled before.
	 */
	private void setSpan(int offset, int length) {
		if (length == 0)
			insertButton.setEnabled(false);
		offsetT.setText(""+offset);
		lengthT.setText(""+length);
		this.offset = offset;
		this.length = length;
	}
	
	public void setMessageArea(MessageArea message) {
		this.m_message = message;
	}	
	
	/******************************************************
	 * 
	 * SELECTION LISTENER
	 * 
	 ******************************************************/
	public void selectionChanged(IMetaData metadata) {
		// m_metadata is stored only after the lookup succeeds. If the lookup fails, m_spec still
		// holds its earlier value.
				
		try {
			m_btrieve = metadata.getBtrieve();
			m_spec	= m_btrieve.getFileSpec("");
		} catch (BtrieveException be) {
			DdfController.showError(be);
			return;
		}
		m_metadata = metadata;
		
		// When the file has records, the first one is read into data. Otherwise the navigator and
		// create button are disabled and the zero-filled buffer is rendered.
		calculateHexOffsets();
		int recordLength = m_spec.getRecordLength();
		byte [] data = new byte[recordLength];
			
		int num_records = m_spec.getNumRecords();
		if (num_records != 0) {
			FEsetEnabled(true);
			m_btrieve.stepFirst(data, recordLength);
		} else {
			FEsetEnabled(false);
		}
		
		fe_index = 0;
		if (m_metadata != null)
			updateFEPosition(data, recordLength, fe_index);		
	}
	
	/**
	 * Builds the right-hand column: a navigation group holding the navigator and position label,
	 * then a three-column create group with labels on top, the button spanning two rows and the
	 * offset and length values below.
	 */
	private void buildFEButtons(Composite parent) {
		buttonComposite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout14 = new GridLayout(1, false);
		buttonComposite.setLayout(gridLayout14);
		GridData gridData17 = new GridData(GridData.FILL_BOTH);
		buttonComposite.setLayoutData(gridData17);

		Group naviGroup = new Group (buttonComposite, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		naviGroup.setLayout(gl);
		GridData gData = new GridData(GridData.FILL_BOTH);
		naviGroup.setLayoutData(gData);
		naviGroup.setText(Messages.HexAsciiComposite_Navigate);
		
		recordNavigator = new RecordNavigator(naviGroup, SWT.NONE);
		
		FEpositionLabel = new Label(naviGroup, SWT.TOP | SWT.CENTER);
		FEpositionLabel.setLayoutData(new GridData(125, 15));	


		Group columnGroup = new Group (buttonComposite, SWT.NONE);
		GridLayout gl2 = new GridLayout(3, false);
		gl2.marginWidth = 15;
		gl2.marginHeight = 15;
		columnGroup.setLayout(gl2);
		GridData gData2 = new GridData(GridData.FILL_BOTH);
		columnGroup.setLayoutData(gData2);
		columnGroup.setText(Messages.HexAsciiComposite_CreateColumn);	

		offsetL = new Label(columnGroup, SWT.LEFT);
		offsetL.setText(Messages.EditSegmentComposite_Offset);
		lengthL = new Label(columnGroup, SWT.LEFT);
		lengthL.setText(Messages.EditSegmentComposite_Length);
		
		insertButton = new Button(columnGroup, SWT.CENTER);
		GridData bData = new GridData();
		bData.verticalSpan = 2;		
		insertButton.setLayoutData(bData);
		
		offsetT = new Label(columnGroup, SWT.LEFT);
		offsetT.setLayoutData(new GridData(45, 20));	
		lengthT = new Label(columnGroup, SWT.LEFT);
		lengthT.setLayoutData(new GridData(45, 20));
		
		insertButton.setText(Messages.HexAsciiComposite_Create);
		insertButton.setEnabled(false);
		insertButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Builds a column with a placeholder name, start offset+1, the selected length and
				// extended type 99. setFEStyleRange paints type 99 with openColor.
				SQLColumn newColumn = new SQLColumn(m_metadata.getDatabaseURI(), "<field name>", -1, -1, offset+1, length, (byte) 99, 0, 0, false,false, false);
				newColumn.setEnabled(true);
				
				m_metadata.getSQLColumnList().addRow(newColumn);
				setFEStyleRange(newColumn);
				// Stays disabled until a new selection validates again.
				insertButton.setEnabled(false);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		recordNavigator.addSelectionListener(this);
		
		// Initializes the offset and length labels to 0.
		setSpan(0,0);
	}

	/**
	 * Paints a column's bytes in both views: its first byte in startColor, the rest in openColor
	 * for type 99 and in offsetColor otherwise. length_counter adds delimiters crossed past the
	 * start row. Example at 16/17: offset 40, length 10 gives remaining 50-34 = 16 < 17, so no
	 * extra. ASCII gets 42 (1 char) and 43 (9 chars); hex gets 82 (2 chars) and 84 (18 chars).
	 * Painting stops at the first range StyledText rejects.
	 */
	private void setFEStyleRange(SQLColumn column) {
		int offset	= column.getOffset();
		int length	= column.getLength();
		int offset_counter = 0;
		int length_counter = 0;
		
		// Adds one character for every DATA_DISPLAY_WIDTH bytes before the column to step over
		// line delimiters. Example with 16 bytes per row: a column at byte 40 gets a counter of 2,
		// so it starts at ascii position 42 and hex position 82.
		if (offset >= DATA_DISPLAY_WIDTH)
			offset_counter = offset/DATA_DISPLAY_WIDTH;

		int remaining = offset+length - offset_counter*ASCII_DISPLAY_WIDTH;
		
		if (remaining >= ASCII_DISPLAY_WIDTH)
			length_counter = remaining/ASCII_DISPLAY_WIDTH;
		
		try {
			if (column.getExtendedDataType() == 99) {
				asciiST.setStyleRange(new StyleRange(offset+offset_counter + 1, length+length_counter - 1, textColor, openColor));
				hexST.setStyleRange(new StyleRange(offset*2+offset_counter + 2, length*2 + length_counter - 2, textColor, openColor));
				
				asciiST.setStyleRange(new StyleRange(offset+offset_counter, 1, textColor, startColor));
				hexST.setStyleRange(new StyleRange(offset*2+offset_counter, 2, textColor, startColor));						
				
			} else {
				asciiST.setStyleRange(new StyleRange(offset+offset_counter + 1, length+length_counter - 1, textColor, offsetColor));
				hexST.setStyleRange(new StyleRange(offset*2+offset_counter + 2, length*2 + length_counter - 2, textColor, offsetColor));					
				
				asciiST.setStyleRange(new StyleRange(offset+offset_counter, 1, textColor, startColor));
				hexST.setStyleRange(new StyleRange(offset*2+offset_counter, 2, textColor, startColor));						
			}
		} catch (IllegalArgumentException iae) { }	
	}

	
	/**
	 * Formats data at DATA_DISPLAY_WIDTH bytes per row, clears both selections and the span, and
	 * repaints every column of the metadata list. Style ranges are applied after setText because
	 * they address characters of the new text. Then it updates the label and broadcasts the
	 * position for recordOffset when getPosition returns one.
	 */
	private void updateFEPosition(byte [] data, int recordLength, int recordOffset) {
		String L_HEX = m_btrieve.toHEX(data, false, true, DATA_DISPLAY_WIDTH);
		String L_ASCII = m_btrieve.toASCII(data, 0, recordLength, true, DATA_DISPLAY_WIDTH);
		
		hexST.setText(L_HEX);
		asciiST.setText(L_ASCII);
	
		hexST.setSelection(0,0);
		asciiST.setSelection(0,0);
		
		setSpan(0, 0);
		
		SQLColumnList list = m_metadata.getSQLColumnList();
		for (int i = 0; i < list.size(); i++) {
			SQLColumn col = list.getColumn(i);
			setFEStyleRange(col);
		}

		asciiST.redraw();
		hexST.redraw();
		
		FEpositionLabel.setText(Messages.HexAsciiComposite_FilePosition+"("+(recordOffset+1)+"/"+m_spec.getNumRecords()+")"); //$NON-NLS-1$
		FEpositionLabel.redraw();	
		
		Integer position = m_btrieve.getPosition(recordOffset, false);
		if (position != null) {
			BtrieveFilePositionMgr.getInstance().firePositionChangedEvent(new BtrieveFilePosition(position));
		}
	}


	/******************************************************
	 * SQLColumnSelectionListener
	 ******************************************************/
	public void selectionChanged(SQLColumn[] selectedColumns) {
		// Only the first selected column is shown, so at least one is expected.
		int offset	= selectedColumns[0].getOffset();
		int length	= selectedColumns[0].getLength();
		
		int offset_counter = 0;
		int length_counter = 0;
		
		if (offset >= DATA_DISPLAY_WIDTH)
			offset_counter = offset/DATA_DISPLAY_WIDTH;
	
		int remaining = offset+length - offset_counter*ASCII_DISPLAY_WIDTH;
		
		if (remaining >= ASCII_DISPLAY_WIDTH)
			length_counter = remaining/ASCII_DISPLAY_WIDTH;

		// Example at 16/17: offset 40, length 10 selects ASCII 42..52 and hex 82..102.
		try {
			int l = offset + offset_counter + length + length_counter;
			m_spec.getRecordLength();
			asciiST.setSelection(offset + offset_counter, l);
			hexST.setSelection(offset*2 + offset_counter, offset*2 + offset_counter + length*2 + length_counter);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}	
	
	
	/*************************************************
	 * RECORD NAVIGATOR LISTENER
	 *************************************************/
	private void FEsetEnabled(boolean state) {
		// Enables or disables the navigator and the create button together.
		recordNavigator.setEnabled(state);
		insertButton.setEnabled(state);
	}

	/**
	 * Resets to index 0 and renders the first record.
	 */
	public void getFirst() {
		int recordLength = m_spec.getRecordLength();
		m_spec.getNumRecords();
		fe_index = 0;
		byte [] data = new byte[recordLength];
		m_btrieve.stepFirst(data, recordLength);
		updateFEPosition(data, recordLength, fe_index);		
	}

	/**
	 * The index stops at count-1, e.g. it stays 4 with 5 records, but stepNext is still called. A
	 * PsqlIOException is printed and the views keep the previous record.
	 */
	public void getNext() {
		int recordLength = m_spec.getRecordLength();
		int num_records = m_spec.getNumRecords();
		if (fe_index < num_records-1)
			fe_index++;
		byte [] data = new byte[recordLength];
		try {
			m_btrieve.stepNext(data, recordLength);
			updateFEPosition(data, recordLength, fe_index);
		} catch (PsqlIOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The index stops at 0. On a PsqlIOException the views keep the previous record.
	 */
	public void getPrevious() {
		int recordLength = m_spec.getRecordLength();
		m_spec.getNumRecords();
		if (fe_index > 0)
			fe_index--;
		byte [] data = new byte[recordLength];
		try {
			m_btrieve.stepPrevious(data, recordLength);
			updateFEPosition(data, recordLength, fe_index);
		} catch (PsqlIOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Sets the index to count-1, calls stepLast and then stepNext on the same buffer, and renders
	 * what stepNext leaves in it.
	 */
	public void getLast() {
		int recordLength = m_spec.getRecordLength();
		fe_index = m_spec.getNumRecords()-1;
		byte [] data = new byte[recordLength];
		m_btrieve.stepLast(data, recordLength);
		try {
			m_btrieve.stepNext(data, recordLength);
			updateFEPosition(data, recordLength, fe_index);
		} catch (PsqlIOException e) {
			e.printStackTrace();
		}		
	}
	
	DDFGridComposite sqlDefnComposite;
	
	public void setSQLDefnComposite(DDFGridComposite composite) {
		this.sqlDefnComposite = composite;
	}
	
	/**
	 * openColor and textColor come from getSystemColor and belong to the display, so only the font
	 * and the two colors created here are disposed, when this composite is disposed.
	 */
	public void dispose() {
		super.dispose();
	}

}
