package com.altevio.psql.utilities.dbeditors.tableeditor.indexes;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.TableEditorLabelProvider;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The indexes page of the table editor: one row per index of the table model (IndexLayout's
 * columns, the segments' columns and sort orders joined by commas), whose name, flags and
 * columns can be changed, and buttons that add and remove indexes.
 */
public class IndexEditorPage
{
	private final TableEditor editor;
	private final IndexLayout layout = new IndexLayout();
	private final EditorImageRegistry imageReg = new EditorImageRegistry();
	private Composite control;
	private TableViewer viewer;

	public IndexEditorPage(Composite parent, TableEditor editor)
	{
		this.editor = editor;
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));

		Table table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] properties = new String[layout.getCount()];
		for (int i = 0; i < layout.getCount(); i++)
		{
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(layout.getLabel(i));
			column.setWidth(layout.getWidth(i));
			properties[i] = layout.getAttribute(i);
		}
		viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new IndexLabelProvider());
		viewer.setColumnProperties(properties);
		CellEditor[] cellEditors = new CellEditor[layout.getCount()];
		CellEditor check = new CheckboxCellEditor(table);
		cellEditors[IndexLayout.NAME.getColumnNum()] = new TextCellEditor(table);
		cellEditors[IndexLayout.COLUMN.getColumnNum()] = new TextCellEditor(table);
		cellEditors[IndexLayout.UNIQUE.getColumnNum()] = check;
		cellEditors[IndexLayout.MODIFIABLE.getColumnNum()] = check;
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier(new IndexCellModifier());

		Composite buttons = new Composite(control, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText(Messages.TABLE_EDITOR_ADD_INDEX.get());
		add.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					ITable.Column[] columns = getTableModel().getAllColumns();
					ITableModel.Index index = getTableModel().createIndex();
					// an index needs a column: the first one, to be changed in the grid
					if (columns.length > 0)
						index.addSegment(columns[0].getName());
					changed();
					viewer.editElement(index, IndexLayout.NAME.getColumnNum());
				}
				catch (CoreException ex)
				{
					DBEditorsPlugin.getDefault().showDialogAndLog(ex);
				}
			}
		});
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(Messages.TABLE_EDITOR_REMOVE_INDEX.get());
		remove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ITable.Index index = (ITable.Index) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				if (index == null)
					return;
				try
				{
					getTableModel().removeIndex(index.getName());
				}
				catch (CoreException ex)
				{
					DBEditorsPlugin.getDefault().showDialogAndLog(ex);
				}
				changed();
			}
		});
		refresh();
	}

	public Control getControl()
	{
		return control;
	}

	public void refresh()
	{
		try
		{
			viewer.setInput(getTableModel().getAllIndices());
		}
		catch (CoreException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
	}

	private ITableModel getTableModel()
	{
		return editor.getModel().getTableModel();
	}

	private void changed()
	{
		refresh();
		editor.modelChanged();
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
			return Boolean.valueOf(index.getIsModifyable());
		}

		public void modify(Object element, String property, Object value)
		{
			if (element instanceof Item)
				element = ((Item) element).getData();
			ITableModel.Index index = (ITableModel.Index) element;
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
			String name = index.getName();
			getTableModel().removeIndex(name);
			ITableModel.Index created = getTableModel().createIndex();
			created.setName(name);
			created.setIsUnique(index.getIsUnique());
			created.setIsModifyable(index.getIsModifyable());
			for (int i = 0; i < columns.length; i++)
			{
				if (columns[i].trim().length() > 0)
					created.addSegment(getTableModel().getColumn(columns[i].trim()).getName());
			}
		}
	}
}
