package com.altevio.ui.views.datagrid;

import com.altevio.ui.table.IDynamicTableModel;

/**
 * The model of the rows shown in the DataGrid view.
 */
public interface IDataGridModel extends IDynamicTableModel
{
    /**
     * Shown above the grid.
     */
    public String getTitle();

    /**
     * Whether the grid disposes the model when it shows another one or closes.
     */
    public boolean disposeOnDeactivate();

    /**
     * Releases what the model holds, such as an open result set.
     */
    public void dispose();

    public Class getColumnClass(int column);

    public boolean hasColumnTypeDescriptions();

    /**
     * The type of the column as the database names it, shown as the column's tool tip.
     */
    public String getColumnTypeDescription(int column);
}
