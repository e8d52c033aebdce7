/*
 * Shows the records of a Btrieve file in a read-only table, with one column per SQL column of the
 * metadata, and loads the records a chunk at a time. initModel fetches the Btrieve access object
 * and file spec, displayData builds the columns and loads the first chunk, and the chunk methods
 * move the shared m_position, which mySetInput clamps and turns into rows of record positions. The
 * label provider reads each cell from the Btrieve data using the column's type, offset and length.
 * Column widths are saved by field name, so rebuilding the columns after the column list changes
 * keeps the user's widths.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.util.ColorProvider;

import java.util.Hashtable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DDFDataTableViewer extends TableViewer implements IListModifier {
	public static int CHUNK_SIZE = BtrieveAccess.CHUNK_SIZE;

	String[] m_columnNames;

	IMetaData m_metadata;
	FileSpec m_filespec;

	RowList m_rowList;
	BtrieveAccess m_btrieve;
	int m_position;
	/**
	 * Pixel widths keyed by field name, filled by saveColumnWidths and read back when columns are
	 * recreated.
	 */
	Hashtable<String, Integer> m_widthTable;
	JclLabelProvider m_labelProvider;

	/**
	 * Holds at most one listener; adding another replaces it.
	 */
	DDFDataPositionListener m_listener = null;

	static int DATE_WIDTH = 10;
	static int FONT_WIDTH = 9;
	static int MAX_WIDTH = 20;
	static int MIN_WIDTH = 5;
	
	public DDFDataTableViewer(Composite parent, int style, IMetaData m) {
		super(parent, style);

		// Hash lookup maps each row element to its item, which is why disassociate below also
		// unmaps the element.
		setUseHashlookup(true);

		setContentProvider(new JclContentProvider());
		m_labelProvider = new JclLabelProvider();
		setLabelProvider(m_labelProvider);
		m_widthTable = new Hashtable<String, Integer>(10);
			
		getTable().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}

			public void focusLost(FocusEvent e) {
				saveColumnWidths();
			}
		});
		
		// Detaches from the column list when the parent goes away, so column changes no longer
		// reach a disposed table.
		parent.addDisposeListener(new DisposeListener() { 
		    public void widgetDisposed(DisposeEvent e) {
		    	if ( m_metadata != null )
		    	    m_metadata.getSQLColumnList().removeChangeListener( DDFDataTableViewer.this );
		    }
		});

		initModel(m);
	}

	public void updateModel(IMetaData m) {
		// Unregisters from the old column list before switching, because displayData registers on
		// the new one.
		if (m_metadata != null)
			m_metadata.getSQLColumnList().removeChangeListener(this);
		initModel(m);
		displayData();
	}

	private void initModel(IMetaData m) {
		m_metadata = m;
		try {
		    m_btrieve = BtrieveMgr.getInstance().getBtrieve(m_metadata.getDatabaseURI());
		    m_filespec = m_metadata.getFileSpec();
		} catch (BtrieveException ex) {
		    // On failure, m_btrieve and m_filespec keep their previous values, and getFirstChunk
		    // returns early only if m_filespec is still null.
		    DdfController.showError(ex);
		}
		
		
	}
	
	public void displayData() {
		SQLColumnList scl = m_metadata.getSQLColumnList();

		// Saves widths under the current m_columnNames before the names are replaced.
		saveColumnWidths();
		m_columnNames = new String[scl.size()];
		for (int i = 0; i < m_columnNames.length; i++) {
			m_columnNames[i] = scl.getColumn(i).getFieldName();
		}

		setColumnProperties(m_columnNames);
		m_labelProvider.setMetaData(scl);
		updateTableColumns();

		getFirstChunk();
		scl.addChangeListener(this);

		// Every cell gets the read-only background, because the rows are display-only.
		TableItem[] searchRows = getTable().getItems();
		for (int i = 0; i < searchRows.length; i++)
			for (int j = 0; j < m_columnNames.length; j++) {
				searchRows[i].setBackground(j, ColorProvider.getReadOnly());
			}
	}

	private void createTableColumns() {
		Table table = null;
		table = getTable();
		SQLColumn scl;
		// Walks backwards and inserts each column at index 0, so the final order matches the
		// column list.
		for (int i = m_metadata.getSQLColumnList().size() - 1; i >= 0; i--) {
			scl = m_metadata.getSQLColumnList().getColumn(i);
			TableColumn tc = new TableColumn(table, SWT.RIGHT, 0);
			tc.setText(scl.getFieldName());
			if (!scl.isEnabled()) {
				// Disabled columns stay in the table with zero width, so column indexes keep
				// matching metaList indexes in the label provider.
				tc.setWidth(0);
				tc.setResizable(false);
			} else {
				Integer pixWidthInteger = m_widthTable.get(scl.getFieldName());
				// With no saved width, the width comes from the field length in characters: a
				// 3-byte field becomes 5, and a 6-letter name raises it to 6, giving 6 * 9 = 54
				// pixels.
				if (pixWidthInteger == null || pixWidthInteger.intValue() == 0) {
					int width = scl.getLength();
					if (width < MIN_WIDTH)
						width = MIN_WIDTH;
					
					int labelWidth = tc.getText().length();
					if (width > MAX_WIDTH)
						width = MAX_WIDTH;
					 
					// date, time and timestamp columns get a fixed width
					byte extendedType = scl.getExtendedDataType();
					if (extendedType == 20
							|| extendedType == 3
							|| extendedType == 4)
						width = DATE_WIDTH;
					
					if (labelWidth > 	width)
						width = labelWidth;
					
					tc.setWidth(width * FONT_WIDTH);
				} else {
					tc.setWidth((pixWidthInteger).intValue());
					tc.setResizable(true);
				}
			}
		}
	}

	private void updateTableColumns() {
		try {
			Table table = super.getTable();
			table.setVisible(false);
			table = null;
			table = getTable();
			// Index 0 is disposed each time because the remaining columns shift down after each
			// disposal.
			int cnt = table.getColumnCount();
			for (int i = 0; i < cnt; i++)
				table.getColumn(0).dispose();

			createTableColumns();
			super.refresh(true);

			super.getTable().setVisible(true);
		} catch (SWTException ignore) {
		}
	}

	private void saveColumnWidths() {
		Table table = null;
		table = getTable();
		TableColumn tc;
		int cnt = table.getColumnCount();
		for (int i = 0; i < cnt; i++) {
			tc = table.getColumn(i);
			// Relies on m_columnNames having one entry per current table column, in the same
			// order.
			m_widthTable.put(m_columnNames[i], new Integer(tc.getWidth()));
		}
	}

	private void mySetInput(int position, int count, boolean validateCount) {
		if (position < 0) {
			m_position = 0;
			position = m_position;
		}

		// Clamps the start to the range 0 to record count and trims count to the records left. For
		// example, a start of 200 with 250 records and a requested count of 100 loads 50 rows.
		int actualRecords = m_filespec.getNumRecords();

		if (position > actualRecords) {
			m_position = actualRecords;
			position = m_position;
		}

		if (position + count > actualRecords)
			count = actualRecords - position;

		m_btrieve.loadCacheIfNecessary(position, count);

		Object[] rows = new Object[count];

		for (int i = 0; i < count; i++)
			if (position + i < actualRecords)
				rows[i] = m_btrieve.getPosition(position + i, validateCount);

		m_rowList = new RowList(rows);

		super.setInput(m_rowList);
		super.refresh();

		// Reports the total record count, the clamped start and the loaded row count.
		if (m_listener != null)
			m_listener.updateJCLPosition(new PositionInfo(actualRecords,m_position,count));
	}

	public void addPositionListener(DDFDataPositionListener listener) {
		m_listener = listener;
	}

	/**
	 * Clears the held listener, whichever one is passed.
	 */
	public void removePositionListener(DDFDataPositionListener listener) {
		m_listener = null;
	}

	public void getFirstChunk() {
		m_position = 0;
		if (m_filespec == null)
			return;
		int cnt = m_filespec.getNumRecords();

		if (cnt > CHUNK_SIZE)
			cnt = CHUNK_SIZE;

		mySetInput(m_position, cnt, false);
	}

	public void getNextChunk() {
		// Stays on the current chunk when advancing would start at or past the record count.
		if (m_position + CHUNK_SIZE >= m_filespec.getNumRecords())
			return;

		m_position += CHUNK_SIZE;
		mySetInput(m_position, CHUNK_SIZE, false);
	}

	public void getLastChunk() {
		// With fewer records than a chunk, this is negative, and mySetInput clamps it to 0. This
		// is the only chunk call that passes true for validateCount.
		m_position = m_filespec.getNumRecords() - CHUNK_SIZE;
		mySetInput(m_position, CHUNK_SIZE, true);
	}

	public void getPreviousChunk() {
		// Going back past the start is clamped to position 0 by mySetInput.
		m_position -= CHUNK_SIZE;
		mySetInput(m_position, CHUNK_SIZE, false);
	}

	class JclContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {

		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {

			return m_rowList.getRows();
		}
	}

	class JclLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		SQLColumnList metaList;
		
		public void setMetaData(SQLColumnList m) {
			metaList = m;
		}

		public String getColumnText(Object element, int column) {

			String nullString = "<" + Messages.TableDefinition_Null + ">";
			String labelString = nullString;

			// Columns beyond the metadata list show an empty string.
			if (column >= metaList.size() )
				return "";
			
			SQLColumn scl = metaList.getColumn(column);
			
			int pos = ((Integer) element).intValue();
			try {
				// Decodes the cell from the record at pos using the column's type, offset, length,
				// precision and scale. Lookup failures show an error marker instead of the value.
				labelString = m_metadata.getBtrieve().getASCIIString(
						scl.getExtendedDataType(), scl.getOffset(),
						scl.getLength(), scl.getPrecision(),
						scl.getScale(), pos);
				labelString = labelString.trim();
			} catch (BtrieveException ex) {
				labelString = "<" + Messages.DdfController_Error + ">";
			} catch (ArrayIndexOutOfBoundsException ex) {
				labelString = "<" + Messages.DdfController_Error + ">";
			}
			return labelString;
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}
	}

	public void addRow(Object row) {

	}

	public void removeRow(Object row) {

	}
	
	/**
	 * Any row update rebuilds all columns, because the column definitions may have changed.
	 */
	public void updateRow(Object row) {
		myRefresh();
	}

	private void myRefresh() {
		// Runs later on the UI thread, so the change notification can come from elsewhere without
		// touching widgets directly.
		super.getControl().getDisplay().asyncExec(new Runnable()
		{
		    public void run() {
		        saveColumnWidths();
		        String[] columnNames = new String[m_metadata.getSQLColumnList().size()];
		        for (int i = 0; i < columnNames.length; i++)
		            columnNames[i] = m_metadata.getSQLColumnList().getColumn(i).getFieldName();

	            setColumnProperties(columnNames);
	            updateTableColumns();
	            // The new names are assigned only after updateTableColumns, so saveColumnWidths
	            // above used the old names.
	            m_columnNames = columnNames;

	            TableItem[] searchRows = getTable().getItems();
	            for (int i = 0; i < searchRows.length; i++)
	                for (int j = 0; j < m_columnNames.length; j++) {
	                    searchRows[i].setBackground(j, ColorProvider
	                  	        .getReadOnly());
	                }

	        try {
	          refresh();
	        } catch (SWTException ignore) {}
	      }
	    } );
	}
	
	/**
	 * Unmaps the item's element and clears the item's data.
	 * 
	 * @param item
	 */
	protected void disassociate(Item item) {
		// Removes the element from the hash-lookup map before the item's data is cleared.
		Object data = item.getData();
		if (data != null)
			unmapElement(data, item);
			
		item.setData(null);
	}
	
	public int getColumnIndex(String name){
		for (int i=0;i < m_columnNames.length;i++) 
			if (name.equalsIgnoreCase(m_columnNames[i]) )
				return i;

		// Returns 0 when no name matches, ignoring case, which is the same as a match on the first
		// column.
		return 0;
	}
}
