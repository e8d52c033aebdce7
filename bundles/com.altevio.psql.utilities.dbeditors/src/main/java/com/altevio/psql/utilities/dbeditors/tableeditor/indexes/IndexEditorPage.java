/*
 * Indexes page of the table editor: a grid whose rows are the table model's indexes, shown through
 * IndexLabelProvider and edited through IndexCellModifier. Text columns join the segments' column
 * names and their sort orders with commas, and flag columns show an image from the image registry
 * chosen by the flag's boolean. The name, columns, unique and modifiable cells can be edited; each
 * edit is written to the model and followed by changed(), which refreshes the grid and marks the
 * editor dirty. Changing the columns rebuilds the index under the same name, keeping its flags and
 * the sort order of the columns it already had.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.indexes;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorGridPage;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.TableEditorLabelProvider;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;

/**
 * The indexes page of the table editor: one row per index of the table model (IndexLayout's
 * columns, the segments' columns and sort orders joined by commas), whose name, flags and
 * columns can be changed, and buttons that add and remove indexes.
 */
public class IndexEditorPage extends TableEditorGridPage
{
	private final EditorImageRegistry imageReg = new EditorImageRegistry();

	public IndexEditorPage(Composite parent, TableEditor editor)
	{
		super(parent, editor, new IndexLayout(), Messages.TABLE_EDITOR_ADD_INDEX.get(), Messages.TABLE_EDITOR_REMOVE_INDEX.get());
		viewer.setLabelProvider(new IndexLabelProvider());
		Table table = viewer.getTable();
		CellEditor[] cellEditors = new CellEditor[table.getColumnCount()];
		CellEditor check = new CheckboxCellEditor(table);
		// Only the four editable cells get editors; the other slots stay null, and canModify
		// refuses those properties as well.
		cellEditors[IndexLayout.NAME.getColumnNum()] = new TextCellEditor(table);
		cellEditors[IndexLayout.COLUMN.getColumnNum()] = new TextCellEditor(table);
		cellEditors[IndexLayout.UNIQUE.getColumnNum()] = check;
		cellEditors[IndexLayout.MODIFIABLE.getColumnNum()] = check;
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier(new IndexCellModifier());
		refresh();
	}

	protected void add() throws CoreException
	{
		ITable.Column[] columns = getTableModel().getAllColumns();
		ITableModel.Index index = getTableModel().createIndex();
		// an index needs a column: the first one, to be changed in the grid
		if (columns.length > 0)
			index.addSegment(columns[0].getName());
		changed();
		// changed() runs before editElement so the new index is already a row of the grid when its
		// name cell opens.
		viewer.editElement(index, IndexLayout.NAME.getColumnNum());
	}

	protected void remove(Object element) throws CoreException
	{
		getTableModel().removeIndex(((ITable.Index) element).getName());
	}

	protected Object[] getElements() throws CoreException
	{
		return getTableModel().getAllIndices();
	}

	private static String join(String[] names)
	{
		return String.join(", ", names); //$NON-NLS-1$
	}

	private class IndexLabelProvider extends TableEditorLabelProvider
	{
		public String getColumnText(Object element, int column)
		{
			ITable.Index index = (ITable.Index) element;
			if (column == IndexLayout.NAME.getColumnNum())
				return index.getName();
			if (column == IndexLayout.COLUMN.getColumnNum())
				return join(index.getColumnNames());
			if (column == IndexLayout.SORT.getColumnNum())
			{
				ITable.IndexSegment[] segments = index.getSegments();
				String[] orders = new String[segments.length];
				for (int i = 0; i < segments.length; i++)
					orders[i] = segments[i].getIsDescending() ? Messages.CHOICE_DESCENDING.get() : Messages.CHOICE_ASCENDING.get();
				return join(orders);
			}
			return ""; //$NON-NLS-1$
		}

		public Image getColumnImage(Object element, int column)
		{
			ITable.Index index = (ITable.Index) element;
			if (column == IndexLayout.MODIFIABLE.getColumnNum())
				return imageReg.getImage(index.getIsModifyable());
			if (column == IndexLayout.UNIQUE.getColumnNum())
				return imageReg.getImage(index.getIsUnique());
			if (column == IndexLayout.PARTIAL.getColumnNum())
				return imageReg.getImage(index.getIsPartial());
			// NORMAL is derived rather than stored: it is shown as true when the index is neither
			// unique nor partial, e.g. unique false and partial false gives the image for true.
			if (column == IndexLayout.NORMAL.getColumnNum())
				return imageReg.getImage(!index.getIsUnique() && !index.getIsPartial());
			return null;
		}
	}

	private class IndexCellModifier implements ICellModifier
	{
		public boolean canModify(Object element, String property)
		{
			return property.equals(IndexLayout.NAME.getAttribute()) || property.equals(IndexLayout.COLUMN.getAttribute())
				|| property.equals(IndexLayout.UNIQUE.getAttribute()) || property.equals(IndexLayout.MODIFIABLE.getAttribute());
		}

		public Object getValue(Object element, String property)
		{
			ITable.Index index = (ITable.Index) element;
			if (property.equals(IndexLayout.NAME.getAttribute()))
				return index.getName();
			if (property.equals(IndexLayout.COLUMN.getAttribute()))
				return join(index.getColumnNames());
			if (property.equals(IndexLayout.UNIQUE.getAttribute()))
				return Boolean.valueOf(index.getIsUnique());
			// Once canModify has passed, modifiable is the only property left, so it is the
			// fallthrough case.
			return Boolean.valueOf(index.getIsModifyable());
		}

		public void modify(Object element, String property, Object value)
		{
			if (element instanceof Item)
				element = ((Item) element).getData();
			ITableModel.Index index = (ITableModel.Index) element;
			// A null value, or one equal to the current value, is ignored, so leaving a cell
			// unchanged neither rebuilds the index nor marks the editor dirty.
			if (value == null || value.equals(getValue(index, property)))
				return;
			try
			{
				if (property.equals(IndexLayout.NAME.getAttribute()))
					index.setName((String) value);
				else if (property.equals(IndexLayout.UNIQUE.getAttribute()))
					index.setIsUnique(((Boolean) value).booleanValue());
				else if (property.equals(IndexLayout.MODIFIABLE.getAttribute()))
					index.setIsModifyable(((Boolean) value).booleanValue());
				else
					setColumns(index, ((String) value).split(",")); //$NON-NLS-1$
			}
			catch (CoreException e)
			{
				DBEditorsPlugin.getDefault().showDialogAndLog(e);
			}
			changed();
		}

		/**
		 * Segments cannot be taken out of an index, so it is made again under its name with the
		 * new columns; saving drops and creates it.
		 */
		private void setColumns(ITableModel.Index index, String[] columns) throws CoreException
		{
			// The columns cell arrives split on commas. Each entry is trimmed and looked up in the
			// table model so that the segment gets the model's spelling of the column name. Empty
			// entries, e.g. from "A,,B" or a trailing comma, leave a null slot and add no segment.
			String[] names = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				if (columns[i].trim().length() > 0)
					names[i] = getTableModel().getColumn(columns[i].trim()).getName();
			}
			// The names are resolved before the old index is removed. The name and the unique and
			// modifiable flags are read from the old index object afterwards, which still holds
			// them, so they carry over to the new index.
			String name = index.getName();
			getTableModel().removeIndex(name);
			ITableModel.Index created = getTableModel().createIndex();
			created.setName(name);
			created.setIsUnique(index.getIsUnique());
			created.setIsModifyable(index.getIsModifyable());
			for (int i = 0; i < columns.length; i++)
			{
				if (names[i] != null)
				{
					ITableModel.IndexSegment segment = (ITableModel.IndexSegment) created.addSegment(names[i]);
					// a column the index had keeps its sort order
					for (ITable.IndexSegment old : index.getSegments())
					{
						// Matching is case-insensitive. A column new to the index keeps the order
						// addSegment gave it, e.g. going from "A" descending to "A, B" keeps A
						// descending and leaves B as created.
						if (old.getName().equalsIgnoreCase(names[i]))
							segment.setIsDescending(old.getIsDescending());
					}
				}
			}
		}
	}
}
