/*
 * Columns page of the table editor: a grid whose rows are the table model's columns and whose
 * cells edit them through ColumnCellModifier. The constructor loads the database's data type
 * names, sorted, into typeNames, which the type combo both lists and indexes into. Each cell edit
 * writes to the column, then changed() refreshes the grid and tells the editor to mark itself
 * dirty and update its SQL. A column's type attributes, such as length or NULLABLE, are reached by
 * the grid's property key, so such a cell is editable only when the current type has an attribute
 * of that name.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.columns;

import com.altevio.psql.utilities.core.IDataType;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorGridPage;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.Conversion;
import com.altevio.psql.utilities.sqleditor.dm.text.ScalarOps;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;

/**
 * The columns page of the table editor: the grid of ColumnLayout, whose cells change the table
 * model's columns, and buttons that add and remove columns.
 */
public class ColumnEditorPage extends TableEditorGridPage
{
	/**
	 * Starts empty so the combo and the index lookups still work when the type names cannot be
	 * loaded.
	 */
	private String[] typeNames = new String[0];

	public ColumnEditorPage(Composite parent, TableEditor editor)
	{
		super(parent, editor, new ColumnLayout(), Messages.TABLE_EDITOR_ADD_COLUMN.get(), Messages.TABLE_EDITOR_REMOVE_COLUMN.get());
		try
		{
			IDataType[] types = editor.getModel().getDatabase().getAllDataTypes();
			typeNames = new String[types.length];
			for (int i = 0; i < types.length; i++)
				typeNames[i] = types[i].getName();
			Arrays.sort(typeNames);
		}
		catch (CoreException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}

		ColumnLabelProvider labelProvider = new ColumnLabelProvider();
		labelProvider.setTableModel(editor.getModel());
		viewer.setLabelProvider(labelProvider);
		Table table = viewer.getTable();
		CellEditor[] cellEditors = new CellEditor[table.getColumnCount()];
		CellEditor text = new TextCellEditor(table);
		CellEditor check = new CheckboxCellEditor(table);
		// Every cell starts with one shared text editor; the type cell then gets a read-only combo
		// over typeNames, and NULLABLE and CASE share one checkbox editor.
		for (int i = 0; i < cellEditors.length; i++)
			cellEditors[i] = text;
		cellEditors[ColumnLayout.TYPE.getColumnNum()] = new ComboBoxCellEditor(table, typeNames, SWT.READ_ONLY);
		cellEditors[ColumnLayout.NULLABLE.getColumnNum()] = check;
		cellEditors[ColumnLayout.CASE.getColumnNum()] = check;
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier(new ColumnCellModifier());
		refresh();
	}

	protected void add()
	{
		ITableModel.Column column = getTableModel().createColumn();
		changed();
		// changed() runs first so the new column is already in the viewer's input when editing
		// starts on its name cell.
		viewer.editElement(column, ColumnLayout.NAME.getColumnNum());
	}

	protected void remove(Object element) throws CoreException
	{
		getTableModel().removeColumn(((ITable.Column) element).getName());
	}

	protected Object[] getElements() throws CoreException
	{
		return getTableModel().getAllColumns();
	}

	/**
	 * True when the default value is a scalar function that gives a value of the type, e.g. NOW()
	 * for a TIMESTAMP.
	 */
	public static boolean isValidFunctionForType(String value, String typeName)
	{
		// Types are compared in upper case, and any type name starting with TIMESTAMP is checked
		// against the timestamp operations; any other type allows no function.
		String type = typeName.toUpperCase();
		if (type.equals("DATE")) //$NON-NLS-1$
			return ScalarOps.isSupportedDateScalarOp(value);
		if (type.equals("TIME")) //$NON-NLS-1$
			return ScalarOps.isSupportedTimeScalarOp(value);
		if (type.equals("DATETIME") || type.startsWith("TIMESTAMP")) //$NON-NLS-1$ //$NON-NLS-2$
			return ScalarOps.isSupportedTimestampScalarOp(value);
		if (type.equals("UNIQUEIDENTIFIER")) //$NON-NLS-1$
			return ScalarOps.isSupportedGUIDScalarOp(value);
		return false;
	}

	/**
	 * Cells by the attribute of their layout column: the name, the type, the type's attributes
	 * (length, precision, scale, NULLABLE, CASE_SENSITIVE), the collation and the default.
	 */
	private class ColumnCellModifier implements ICellModifier
	{
		public boolean canModify(Object element, String property)
		{
			if (property.equals(ColumnLayout.NAME.getAttribute()) || property.equals(ColumnLayout.TYPE.getAttribute())
				|| property.equals(ColumnLayout.COLLATE.getAttribute()) || property.equals(ColumnLayout.DEFAULT.getAttribute()))
				return true;
			// Other properties are editable only when the column's type has an attribute by that
			// key; with no type, or when the lookup throws, attribute returns null and the cell
			// stays locked.
			return attribute((ITableModel.Column) element, property) != null;
		}

		public Object getValue(Object element, String property)
		{
			ITableModel.Column column = (ITableModel.Column) element;
			if (property.equals(ColumnLayout.NAME.getAttribute()))
				return column.getName();
			if (property.equals(ColumnLayout.TYPE.getAttribute()))
				return Integer.valueOf(column.getType() == null ? 0 : Math.max(0, Arrays.asList(typeNames).indexOf(column.getType().getName())));
			if (property.equals(ColumnLayout.COLLATE.getAttribute()))
				return column.getCollation() == null ? "" : column.getCollation(); //$NON-NLS-1$
			if (property.equals(ColumnLayout.DEFAULT.getAttribute()))
				return column.getDefaultValue() == null ? "" : column.getDefaultValue(); //$NON-NLS-1$
			String value = attribute(column, property).getValue();
			if (property.equals(ColumnLayout.NULLABLE.getAttribute()) || property.equals(ColumnLayout.CASE.getAttribute()))
				return Boolean.valueOf(Conversion.getBooleanVal(value));
			return value == null ? "" : value; //$NON-NLS-1$
		}

		public void modify(Object element, String property, Object value)
		{
			if (element instanceof Item)
				element = ((Item) element).getData();
			ITableModel.Column column = (ITableModel.Column) element;
			// A null value, or one equal to what getValue returns now, is a no-op, so closing an
			// editor unchanged neither touches the column nor marks the editor dirty.
			if (value == null || value.equals(getValue(column, property)))
				return;
			try
			{
				if (property.equals(ColumnLayout.NAME.getAttribute()))
					column.setName((String) value);
				else if (property.equals(ColumnLayout.TYPE.getAttribute()))
				{
					int index = ((Integer) value).intValue();
					// A negative combo index means no entry was chosen, and the type is left as it
					// is.
					if (index >= 0)
						column.setType(typeNames[index]);
				}
				else if (property.equals(ColumnLayout.COLLATE.getAttribute()))
					column.setCollation(((String) value).length() == 0 ? null : (String) value);
				else if (property.equals(ColumnLayout.DEFAULT.getAttribute()))
					column.setDefaultValue(((String) value).length() == 0 ? null : (String) value);
				else
					attribute(column, property).setValue(value.toString());
			}
			catch (CoreException e)
			{
				DBEditorsPlugin.getDefault().showDialogAndLog(e);
			}
			// changed() runs even after a setter failed, so the grid is redrawn from the model and
			// the editor is marked dirty.
			changed();
		}

		private ITableModel.Column.Type.Attribute attribute(ITableModel.Column column, String key)
		{
			try
			{
				return column.getType() == null ? null : (ITableModel.Column.Type.Attribute) column.getType().getAttribute(key);
			}
			catch (CoreException e)
			{
				return null;
			}
		}
	}
}
