package com.altevio.ui.table;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Supplies the rows of a DynamicTableViewer and reads and writes their cells. Columns and rows
 * are zero-based.
 */
public interface IDynamicTableContentProvider extends IStructuredContentProvider
{
    public Object getCellData(Object element, int column) throws Exception;

    public void setCellData(Object element, Object value, int row, int column) throws Exception;

    /**
     * The cell values of a new row before the user edits it.
     */
    public Object[] getDefaultNewRow();

    /**
     * Reads the rows again from their source.
     */
    public void refreshData();

    public void addRow(Object[] rowData) throws Exception;

    public void deleteRows(int[] indices) throws Exception;
}
