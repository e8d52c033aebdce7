package com.altevio.psql.utilities.sqleditor.dm.model;

import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;
import com.altevio.psql.utilities.sqleditor.dm.validate.MessageOnlyValidater;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLDateTextValidater;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLTimeTextValidater;
import com.altevio.psql.utilities.sqleditor.dm.validate.SQLTimestampTextValidater;
import com.altevio.ui.table.IDynamicTableContentProvider;
import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.editors.TextCellEditor;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.ITextInputValidater;
import com.altevio.ui.validaters.ITextValidater;
import com.altevio.ui.validaters.validate.NoopTextValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.DecimalPlaceVetoer;
import com.altevio.ui.validaters.veto.DecimalRangeVetoer;
import com.altevio.ui.validaters.veto.HexOnlyInputVetoer;
import com.altevio.ui.validaters.veto.MaxLengthVetoer;
import com.altevio.ui.views.datagrid.AbstractDataGridModel;

import java.sql.Types;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * wrapper class which creates the content provider, label provider
 * and sets up the column characteristics for the DataGrid
 */
public class ResultSetTableModel extends AbstractDataGridModel {
	private ResultSetModel model;
	private IDynamicTableContentProvider contentProvider;
	private ITableLabelProvider labelProvider;
	private String title;
	private boolean disposeOnDeactivate;
	
	/** Prevent repeated lookups **/
	static Class booleanClass;
	static Class stringClass;

	/**
	 * Constructs table model around result set model.
	 * @param title view title
	 * @param model result set model
	 */
	public ResultSetTableModel(String title, ResultSetModel model) {
		this.title = title;
		this.model = model;
	}
	
	/**
	 * Constructs table model around result set model, for the rows of an editor's SQL.
	 * @param title view title
	 * @param model result set model
	 * @param source the editor the SQL came from, null when none; not kept
	 */
	public ResultSetTableModel(String title, ResultSetModel model, ISQLSource source) {
		this(title, model);
	}

	public ResultSetModel getModel() {
		return model;
	}

	/**
	 * Sets result set model. The table must be deleted and repainted
	 * to reflect the new settings.
	 * @param model new result set model
	 */
	public void setModel(ResultSetModel model) {
		this.model = model;
		contentProvider = null;
		labelProvider = null;
		// A structure event makes the grid rebuild its columns for the new model.
		fireStructureChangedEvent();
	}
	
	/**
	 * Sets the title of the table model.
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getTitle()
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the property for whether the grid should be disposed when
	 * the view is deactivated. 
	 * @param disposeOnDeactivate boolean value
	 */
	public void setDisposeOnDeactivate(boolean disposeOnDeactivate) {
		this.disposeOnDeactivate = disposeOnDeactivate;
	}
	
	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#disposeOnDeactivate()
	 */
	public boolean disposeOnDeactivate() {
		return disposeOnDeactivate;
	}

	/**
	 * Lets the model release any resources associated with the model
	 * when the view in which the table exists is disposed.
	 * This just calls the underlying model's dispose method. 
	 */
	public void dispose() {
		if (model != null) {
			model.dispose();
		}
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getContentProvider()
	 */
	public IDynamicTableContentProvider getContentProvider() {
		if (contentProvider == null) {
			// Created on first request for each model, around the model current at that moment.
			contentProvider = new ResultSetContentProvider(this, model);
		}
		return contentProvider;
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getLabelProvider()
	 */
	public ITableLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			// Created on first request for each model, around the model current at that moment.
			labelProvider = new ResultSetLabelProvider(model);
		}
		return labelProvider;
	}
	
	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getCellEditor(
			org.eclipse.swt.widgets.Composite, java.lang.Object, int)
	 */
	public ITableCellEditor getCellEditor(Composite parent, Object element, int column) {
		ITableCellEditor editor = null;
		// Table columns are 0-based; the model is 1-based.
		if (model.isColumnBitType(column+1)) {
			// Bit columns get their own editor, which is told whether the column accepts null.
			editor = new SQLBitTypeCellEditor(parent, model.isColumnNullable(column+1));
		} else {
			editor = super.getCellEditor(parent, element, column);
			// The casts below require the default editor to be a TextCellEditor. In a non-nullable
			// column, empty text becomes null.
			if (!model.isColumnNullable(column+1)) {
				((TextCellEditor) editor).setNullOnEmptyString(true);
			}
			if (model.isColumnVariableLengthRecordType(column+1)) {		// VLOB
				// A truncated variable-length value is shown but cannot be edited.
				if (isTruncateVlob(element, column)) {
					((TextCellEditor) editor).setNonEditable();
				}
			}
		}
		return editor;
	}
	
	/**
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getCellTextValidater(
		java.lang.Object, int)
	 */
	public ITextInputValidater getCellTextValidater(Object element, int column) {
		// A truncated variable-length cell gets only a message validator and none of the checks
		// below.
		if (model.isColumnVariableLengthRecordType(column+1)) {		// VLOB
			if (isTruncateVlob(element, column)) {
				return getMessageValidator(column);
			}
		}
		
		BaseTextInputValidater validator = new BaseTextInputValidater();
		// The index is incremented after isTruncateVlob, which needs it zero-based. Everything
		// below uses the 1-based index.
		column++;	// 1 based column indexes
		boolean isNullable = model.isColumnNullable(column);
		// Non-nullable columns reject empty input; nullable columns accept anything at this step.
		validator.addValidater(isNullable ? 
				(ITextValidater) new NoopTextValidater() : new NotNullTextValidater());
		if (!isNullable) {
			validator.setNoTrimTextOnValidation(true);	// do not trim column data for validation
		}
		// The checks run in order: date types, then numeric, then binary, then all others.
		if (model.isColumnDateType(column)) {
			addDateVetoersAndValidaters(validator, model.getColumnType(column));
		} else if (model.isColumnNumericType(column)) {
			addNumericVetoers(validator, column);
		} else if (model.isColumnBinaryType(column)) {
			// Binary columns accept hex digits only.
			validator.addVetoer(new HexOnlyInputVetoer());
			if (!model.isColumnVariableLengthRecordType(column)) {		// VFR
				// Fixed-length columns are capped at their display size; variable-length columns
				// get no length cap.
				validator.addVetoer(new MaxLengthVetoer(model.getColumnDisplaySize(column)));
			}	
		} else {
			if (!model.isColumnVariableLengthRecordType(column)) {		// VFR
				validator.addVetoer(new MaxLengthVetoer(model.getColumnDisplaySize(column)));
			}
		}
		return validator;
	}
	
	/**
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#isReadOnly()
	 */
	public boolean isReadOnly() {
		return model.isResultSetReadOnly();
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getColumnCount()
	 */
	public int getColumnCount() {
		return model.getColumnCount();
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return model.getColumnName(column+1);	// 1-based
	}

	/* (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#
	 * 	isCellEditable(java.lang.Object, int, int)
	 */
	public boolean isCellEditable(Object element, int row, int column) {
		return model.isColumnWritable(column+1);	// 1-based
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getColumnDisplaySize(int)
	 */
	public int getColumnDisplaySize(int column) {
		return model.getColumnDisplaySize(column+1);
	}

	/**
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column) {
		Class colClass = model.getColumnClass(column+1);
		// Boolean columns are reported as String to the grid.
		if ((booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).isAssignableFrom(colClass)) {
			colClass = (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
		}
		return colClass;
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#hasColumnTypeDescriptions()
	 */
	public boolean hasColumnTypeDescriptions() {
		return true;
	}

	/** (non-Javadoc)
	 * @see com.altevio.ui.views.datagrid.IDataGridModel#getColumnTypeDescription(int)
	 */
	public String getColumnTypeDescription(int column) {
		return model.getColumnTypeName(column+1);
	}
	
	/**
	 * Is the value of the cell a VLOB which was truncated?
	 * @param element row object
	 * @param column zero based column index
	 * @return true if VLOB and it was truncated
	 */
	private boolean isTruncateVlob(Object element, int column) {
		// The element is a row array and column is zero-based here.
		Object value = ((Object[]) element)[column];
		if (!(value instanceof Vlob)) {
			return false;
		}
		return ((Vlob) value).wasTruncated();
	}

	/**
	 * Adds date vetoers and validators to text validator.
	 * @param textValidator text input validator
	 * @param type sql data type
	 * @see Types
	 */
	private void addDateVetoersAndValidaters(BaseTextInputValidater textValidator, int type) {
		// Date-type columns other than DATE, TIME and TIMESTAMP get no extra vetoers or
		// validaters.
		switch (type) {
		case Types.DATE:
			textValidator.addVetoer(new MaxLengthVetoer(DateFormatter.getMaxDateDisplaySize()));
			textValidator.addValidater(new SQLDateTextValidater()); 
			break;
			
		case Types.TIME:
			textValidator.addVetoer(new MaxLengthVetoer(DateFormatter.getMaxTimeDisplaySize()));
			textValidator.addValidater(new SQLTimeTextValidater()); 
			break;

		case Types.TIMESTAMP:
			textValidator.addVetoer(new MaxLengthVetoer(DateFormatter.getMaxTimestampDisplaySize()));
			textValidator.addValidater(new SQLTimestampTextValidater()); 
			break;
		}	
	}

	/**
	 * Adds range and decimal place vetoers for a numeric column.
	 * @param textValidator text input validator
	 * @param column 1 based column index
	 */
	private void addNumericVetoers(BaseTextInputValidater textValidator, int column) {
		// The range comes from the column's own min and max values.
		textValidator.addVetoer(new DecimalRangeVetoer(model.getColumnMinValue(column), model.getColumnMaxValue(column)));
		// A decimal place limit is added only when the column's scale is above zero.
		if (model.getColumnScale(column) > 0) {
			textValidator.addVetoer(new DecimalPlaceVetoer(model.getColumnScale(column)));
		}
	}

	/**
	 * @param column column for which to create validator
	 * @return the message validator for those columns which
	 * 			require reading the database
	 */
	private ITextInputValidater getMessageValidator(int column) {
		String msg = null;
		// The message states the maximum read size. The byte or character wording depends on
		// whether the column is binary.
		Integer len = new Integer(model.getMaxVarLengthColumnReadSize());
		if (model.isColumnBinaryType(column+1)) {		// 1 based column index
			msg = Messages.SQLDM_READ_ONLY_VAR_LEN_COLUMN_BYTE_MSG.get(len);
		} else {
			msg = Messages.SQLDM_READ_ONLY_VAR_LEN_COLUMN_CHAR_MSG.get(len);
		}
		return new MessageOnlyValidater(msg);
	}
	
	/**
	 * Load class utility method
	 * @param className
	 * @return class represented by the className string.
	 */
	static Class loadClass(String className) {
		try {
			// A missing class becomes an unchecked Error, so callers need no throws clause.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
