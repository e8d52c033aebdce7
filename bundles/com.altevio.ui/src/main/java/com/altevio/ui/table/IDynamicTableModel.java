package com.altevio.ui.table;

import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.table.events.TableModelListener;
import com.altevio.ui.validaters.ITextInputValidater;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * The columns, rows and editing rules of a table shown by a DynamicTableViewer. Columns are
 * zero-based.
 */
public interface IDynamicTableModel
{
    /**
     * A read-only table has no cell cursor and no editors.
     */
    public boolean isReadOnly();

    public int getColumnCount();

    public String getColumnName(int column);

    /**
     * SWT.LEFT, SWT.CENTER or SWT.RIGHT.
     */
    public int getColumnAlignment(int column);

    /**
     * Width of the column in characters; 0 or less gives a column of no width.
     */
    public int getColumnDisplaySize(int column);

    public IDynamicTableContentProvider getContentProvider();

    public ITableLabelProvider getLabelProvider();

    public void addTableModelListener(TableModelListener listener);

    public void removeTableModelListener(TableModelListener listener);

    public boolean isCellEditable(Object element, int row, int column);

    public ITableCellEditor getCellEditor(Composite parent, Object element, int column);

    /**
     * The validater of a text cell editor, or null for none.
     */
    public ITextInputValidater getCellTextValidater(Object element, int column);
}
