/*
 * Shows every key segment of a Btrieve file as one read-only row in a nine-column table. The
 * constructor builds the columns and wires three helpers: a content provider that reads m_keyList,
 * a label provider that formats each segment, and a sorter that orders by key number and then
 * segment number. It then loads the first model. New input arrives through selectionChanged or
 * initModel, and both go through setInput, which rebuilds m_keyList before the viewer asks for
 * elements. A TabCursor lets the user move across cells, and each mouse press on it reports the
 * segment under it to BtrieveKeySegmentSelectionMgr.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.open.swt.custom.TabCursor;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKeyList;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.metadata.BtrieveKeySegmentSelectionMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class serves as the overview part of the view.
 * It shows a summary of all keys and segments of a file.
 *
 */
public class StatTableViewer extends TableViewer {

	/**
	 * Localized headers; they also serve as the column properties and are what getColumnIndex
	 * matches against.
	 */
	public final String KEYNUM = Messages.TableDefinition_Number;
	public final String SEGNUM = Messages.BtrvSegTblViewer_Segment;
	public final String OFFSET = Messages.EditSegmentComposite_Offset;
	public final String SIZE = Messages.TableDefinition_Size;
	public final String EXTENDEDTYPE = Messages.TableDefinition_BtrieveType;
	public final String FLAGS = Messages.BtrvSegTblViewer_Flags;
	public final String NULLVALUES = Messages.TableDefinition_NullValues;
	public final String UNIQUEVALUES = Messages.TableDefinition_UniqueValues;
	public final String ACS = Messages.BtrvSegTblViewer_ACS;

	/**
	 * Column positions. createTableColumns inserts each column at these indices and the label
	 * provider's switch relies on the same values, so they must stay in step with the order of
	 * columnNames.
	 */
	public final int iKEYNUM = 0;
	public final int iSEGNUM = 1;
	public final int iOFFSET = 2;
	public final int iSIZE = 3;
	public final int iEXTENDEDTYPE = 4;
	public final int iFLAGS = 5;
	public final int iNULLVALUES = 6;
	public final int iUNIQUEVALUES = 7;
	public final int iACS = 8;

	String[] columnNames = new String[] { KEYNUM, SEGNUM, OFFSET, SIZE,
			EXTENDEDTYPE, FLAGS, NULLVALUES, UNIQUEVALUES, ACS };

	/**
	 * Rebuilt by setInput for each new file spec. The content provider reads it, so it must be set
	 * before the viewer's input changes.
	 */
	BtrieveKeyList m_keyList;
	/**
	 * Segment last picked with the cursor, or null when the press was not on a row.
	 */
	BtrieveSegment m_segment;
	TabCursor m_cursor;

	public StatTableViewer(Composite parent, int style, IMetaData model) {

		// A border is always added to whatever style the caller passes.
		super(parent, style | SWT.BORDER);

		setColumnProperties(columnNames);
		// Hash lookup maps elements to their items; disassociate below removes entries from that
		// map.
		setUseHashlookup(true);

		createTableColumns();
		setContentProvider(new BtrieveKeyContentProvider());
		setLabelProvider(new BtrieveKeyLabelProvider());
		setSorter(new BtrieveKeySorter(0));

		Table table = getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setItemCount(10);

		int style1 = GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL;

		GridData gd = new GridData(style1);
		table.setLayoutData(gd);
		table.pack();

		allowKeyboardNavigation();
		// The model is loaded last, after providers, sorter and cursor exist; a null model leaves
		// the table empty.
		initModel(model);

	}

	private void allowKeyboardNavigation() {

		m_cursor = new TabCursor(getTable(), SWT.NONE);
		m_cursor.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Every mouse press on the cursor sends m_segment to the segment selection manager.
				TableItem row = m_cursor.getRow();
				// A press that is not on a row yields a null segment, and that null is still fired
				// to the manager.
				m_segment = (row == null) ? null : (BtrieveSegment) row.getData();
				BtrieveKeySegmentSelectionMgr.getInstance().fireSelectionChangedEvent(m_segment);
			}
		});
	}

	public TabCursor getCursor() {
		return m_cursor;
	}

	public void setFocus() {
		// The cursor is put on the first cell only when at least one row exists.
		if (getTable().getItemCount() > 0)
			m_cursor.setSelection(0, 0);
		getTable().setFocus();
	}

	public void selectionChanged(FileSpec model) {
		setInput(model);
	}

	private void setInput(FileSpec fileSpec) {

		// m_keyList must be replaced before super.setInput, because setInput makes the content
		// provider call getElements, which returns m_keyList.getSegments().
		m_keyList = new BtrieveKeyList(fileSpec.getKeys());
		super.setInput(m_keyList);

		// Items exist only after super.setInput has filled the table, so the read-only background
		// is painted afterwards, on every column of every row.
		TableItem [] items = getTable().getItems();
        for (int i = 0; i < items.length; i++) {
        	for (int j = 0; j < columnNames.length; j++) {
        		items[i].setBackground(j, ColorProvider.getReadOnly());
        	}
        }
	}

	public void initModel(IMetaData model) {
		if (model == null)
			return;
		// getFileSpec may throw BtrieveException; the error is shown to the user and the previous
		// input stays in the table.
		try {
			setInput(model.getFileSpec());
		} catch (BtrieveException e) {
			DdfController.showError(e);
		}
	}

	/**
	 * Columns are inserted at their index constants in order 0 to 8, and all except the type
	 * column are right aligned. Type, flags and ACS get fixed widths of 110, 100 and 100 pixels;
	 * the others are packed to their header text.
	 */
	private void createTableColumns(){
		Table table = getTable();
		TableColumn column = null;

		// first column is Key Number
		column = new TableColumn(table, SWT.RIGHT,iKEYNUM);
		column.setText(KEYNUM);
		column.pack();
		
		// second column is Segment Number
		column = new TableColumn(table, SWT.RIGHT,iSEGNUM);
		column.setText(SEGNUM);
		column.pack();
		
		// third column is Offset
		column = new TableColumn(table, SWT.RIGHT,iOFFSET);
		column.setText(OFFSET);
		column.pack();
		
		// fourth column is Size
		column = new TableColumn(table, SWT.RIGHT,iSIZE);
		column.setText(SIZE);
		column.pack();
		
		// fifth column is Btrieve Type
		column = new TableColumn(table, SWT.LEFT,iEXTENDEDTYPE);
		column.setText(EXTENDEDTYPE);
		column.setWidth(110);
		
		// sixth column is Flags
		column = new TableColumn(table, SWT.RIGHT,iFLAGS);
		column.setText(FLAGS);
		column.setWidth(100);
		
		// seventh column is Null Values
		column = new TableColumn(table, SWT.RIGHT,iNULLVALUES);
		column.setText(NULLVALUES);
		column.pack();
		
		// eighth column is Unique Values
		column = new TableColumn(table, SWT.RIGHT,iUNIQUEVALUES);
		column.setText(UNIQUEVALUES);
		column.pack();
		
		// ninth column is ACS
		column = new TableColumn(table, SWT.RIGHT,iACS);
		column.setText(ACS);
		column.setWidth(100);
		
	}
	
	
	/**
	 * Clears the item's data and, when it held an element, removes the element-to-item entry so
	 * that no mapping outlives the row.
	 */
	protected void disassociate(Item item) {
		Object data = item.getData();
		if (data != null) {
			unmapElement(data, item);
		}
		item.setData(null);
	}

	public class BtrieveKeyContentProvider implements IStructuredContentProvider {

		public BtrieveKeyContentProvider() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		/**
		 * Ignores the input object and returns the segments of m_keyList, which setInput built.
		 */
		public Object[] getElements(Object inputElement) {
			return m_keyList.getSegments();
		}

		public void dispose() {}

	}

	/**
	 * Determines the text shown in each column for a key segment.
	 *
	 */
	public class BtrieveKeyLabelProvider extends LabelProvider implements	ITableLabelProvider {

		/**
		 * Maps one segment and one column index to the cell text; an index outside the switch
		 * yields an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = ""; //$NON-NLS-1$
			BtrieveSegment segment = (BtrieveSegment) element;
			switch (columnIndex) {
			// Only a segment numbered 1 or lower shows its key number. For example, key 2 with
			// segments 1 and 2 shows "2" and then "-".
			case iKEYNUM:
				// Check if this is a continuation of the same key number.
				if ( segment.getSegNum() > 1 ) {
					result = "-";
				} else {
					result = new StringBuilder().append(segment.getKeyNum()).toString();
				}
				break;
			case iSEGNUM:
				result = new StringBuilder().append(segment.getSegNum()).toString();
				break;
			case iOFFSET:
				// The stored offset is shown minus one, so a stored 1 appears as 0.
				result = new StringBuilder().append(segment.getOffset() - 1).toString();
				break;
			case iSIZE:
				result = new StringBuilder().append(segment.getLength()).toString();
				break;
			case iEXTENDEDTYPE:
				int extendedDataType = segment.getExtendedDataType();
				// The type value is narrowed to a byte before the name lookup.
				String stringType = BtrieveAccess.getBtrieveTypeString((byte) extendedDataType);
				result = stringType;
				break;
			// A flags value of 3 shows the flag text followed by "(0x03)", because "0x0" is
			// written before the hex digits.
			case iFLAGS:
				// Flags shown as text followed by their hex value
				result = new StringBuilder().append(segment.getStringFlags()).append("(0x0").append(Integer.toHexString(segment.getFlags())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case iNULLVALUES:
				// A null value of 0 is shown as "--"; any other value is shown as its number.
				if (segment.getNullValue() == 0) {
					result = "--"; //$NON-NLS-1$
				} else {
					result = new StringBuilder().append(segment.getNullValue()).toString();
				}
				break;
			case iUNIQUEVALUES:
				result = new StringBuilder().append(segment.getUniqueValues()).toString();
				break;
			case iACS:
				// The ACS number appears only when the segment uses a default ACS or a numbered
				// ACS in the file; otherwise the cell shows "--".
				if ((segment.usesDefaultACS()) || (segment.usesNumberedACSinFile())) {
					result = new StringBuilder().append(segment.getACSNum()).toString();
				} else {
					result = "--"; //$NON-NLS-1$
				}
				break;
			}
			return result;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}

	public class BtrieveKeySorter extends ViewerSorter {

		public BtrieveKeySorter(int sorter) {
		}

        /**
         * Orders by key number, then by segment number within a key. For example, key 0 segment 2
         * comes before key 1 segment 1, and key 1 segment 1 comes before key 1 segment 2. Elements
         * that are not segments, or are null, compare equal. Key numbers are bytes and are
         * compared as signed values.
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 instanceof BtrieveSegment) {
                BtrieveSegment segment1 = (BtrieveSegment) e1;
                BtrieveSegment segment2 = (BtrieveSegment) e2;
                if (segment1 == null || segment2 == null)
                    return 0;
                byte keyNum1 = segment1.getKeyNum();
                byte keyNum2 = segment2.getKeyNum();
                if (keyNum1 < keyNum2)
                    return -1;
                else if (keyNum1 == keyNum2) {
                	int segNum1 = segment1.getSegNum();
                	int segNum2 = segment2.getSegNum();
                	if ( segNum1 < segNum2 )
                		return -1;
                	else if ( segNum1 > segNum2 )
                		return 1;
                	else
                		return 0;
                } else if (keyNum1 > keyNum2)
                    return 1;
            }
            return 0;
        }
        
	}
	

	/**
	 * Matches the name case-insensitively against the headers and returns the index of the first
	 * match; a name that matches none returns 0, the key-number column.
	 */
	public int getColumnIndex(String columnName) {
		
		int returnValue=0;

		for (int i=0; i<columnNames.length; i++){
			if (columnName.equalsIgnoreCase(columnNames[i])) {
				returnValue=i;
				break;
			}
		}
		
		return returnValue;
	}
	
}
