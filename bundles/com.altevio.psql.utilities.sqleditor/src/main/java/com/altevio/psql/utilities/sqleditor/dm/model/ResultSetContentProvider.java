package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.text.ScalarOps;
import com.altevio.psql.utilities.sqleditor.dm.util.ExceptionUtil;
import com.altevio.ui.table.IDynamicTableContentProvider;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * An object wishing to display the content of a ResultSet through a table
 * with edit capability uses this Content Provider class.
 * Operations can be supported by specifying those that a model supports.
 */
public class ResultSetContentProvider implements IDynamicTableContentProvider {

	private ResultSetTableModel tableModel;
	
	/**
	 * result set model
	 */
	private ResultSetModel model;
	
	private TableViewer tableViewer;

	private ResultSetContentLoader contentLoader;
	
	/** Prevent repeated lookups **/
	static Class dateClass;
	static Class timeClass;
	static Class timestampClass;

	/**
	 * Constructs a content provider whose operations will be carried 
	 * out on the ResultSetModel.
	 * @param tableModel
	 * @param model result set model
	 */
	public ResultSetContentProvider(ResultSetTableModel tableModel, ResultSetModel model) {
		this.tableModel = tableModel;
		this.model = model;
		// Each provider has its own loader, with its own fetched-row count and top index.
		contentLoader = new ResultSetContentLoader(tableModel, model);	// new content loader per dg 
	}

	/** (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(
			org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer != null) {
			// The loader is rebound only when the viewer really changes, so its listeners are not
			// registered twice on the same viewer.
			if (viewer != tableViewer) {
				tableViewer = (TableViewer) viewer;
				contentLoader.setTableViewer(tableViewer);
			}
		}
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#getCellData(
			java.lang.Object, int)
	 */
	public Object getCellData(Object element, int column) {
		// Each element is one row's Object[], indexed by the zero-based column.
		return ((Object[]) element)[column];
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#getDefaultNewRow()
	 */
	public Object[] getDefaultNewRow() {
		Object[] rowData = new Object[model.getColumnCount()];
		for (int i = 0; i < rowData.length; i++) {
			// Model columns are 1-based and table model columns are 0-based. For i = 0 this asks
			// for model column 1 with the class of table column 0.
			rowData[i] = getDefaultData(i+1, tableModel.getColumnClass(i));
		}
		return rowData;
	}

	/**
	 * @param column column number
	 * @param dataType data type of the cell
	 * @return a default value for a given column  
	 */
	private Object getDefaultData(int column, Class dataType) {
		String defaultValue = null;
		// Order of defaults: the server default first, then a scalar-op string for date, time and
		// timestamp columns, then FALSE_STR for non-nullable bit columns. Anything else gets null.
		Object value = model.getColumnDefaultValue(column);
		
		// First check default as specified from the server.
		if (value != null) {
			return value;
		}

		// If not, check if defaults should be returned, by data type
		if ((dateClass == null ? (dateClass = loadClass("java.sql.Date")) : dateClass).isAssignableFrom(dataType)) {
			defaultValue = ScalarOps.getDefaultDateScalarOp();
		} else if ((timeClass == null ? (timeClass = loadClass("java.sql.Time")) : timeClass).isAssignableFrom(dataType)) {
			defaultValue = ScalarOps.getDefaultTimeScalarOp();
		} else if ((timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).isAssignableFrom(dataType)) {
			defaultValue = ScalarOps.getDefaultTimestampScalarOp();
		} else if (model.isColumnBitType(column)) {
			// Nullable bit columns keep a null default.
			if (!model.isColumnNullable(column)) {
				defaultValue = ResultSetModel.FALSE_STR;
			}
		}
		return defaultValue;
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#setCellData(
			java.lang.Object, java.lang.Object, int, int)
	 */
	public void setCellData(Object element, Object value, int row, int column) throws Exception {
		try {
			// The model takes 1-based row and column numbers. The row array stores the value the
			// model returns, not the raw input.
			Object newValue = model.updateColumn(row+1, column+1, value);
			((Object[]) element)[column] = newValue;
			tableModel.fireElementsUpdatedEvent(new Object[] { element });	// update in grid
		} catch (Exception e) {
			// Any failure reaches the grid as a status exception.
			throw ExceptionUtil.createStatusException(SqlEditorPlugin.getDefault(), e);
		}
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#refreshData()
	 */
	public void refreshData() {
		// reexecute query
		SqlEditorPlugin.getExecutionController().executeSQLInGrid(
				model.getDatabase(), model.getSQLCommand());
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#addRow(java.lang.Object[])
	 */
	public void addRow(Object[] rowData) throws Exception {
		try {
			model.insertRow(rowData);
		} catch (Exception e) {
			throw ExceptionUtil.createStatusException(SqlEditorPlugin.getDefault(), e);
		}
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.table.IDynamicTableContentProvider#deleteRows(int[])
	 */
	public void deleteRows(int[] indices) throws Exception {
		for (int i = indices.length - 1; i >= 0; i--) {		// delete from end so that earlier indices stay valid
			// The model row number is 1-based.
			model.deleteRow(indices[i]+1);
			// The element is read from the viewer before the removal event, while it is still at
			// this index.
			tableModel.fireElementsRemovedEvent(new Object[] { tableViewer.getElementAt(indices[i]) });
			contentLoader.rowDeleted(indices[i]);
		}
	}

	/**
	 * Nothing needs to be reset at this time.
	 */
	public void dispose() {
	}
	
	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object input) {
		// Each call resets the loader's counters and reloads from row 1.
		return contentLoader.loadInitialContent();
	}

	/**
	 * Load class utility method
	 * @param className
	 * @return class represented by the className string.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked Error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
