package com.altevio.psql.utilities.ui.monitor.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider of one column of a monitor table; subclasses give the text of the column.
 */
public class MonitorColumnLabelProvider extends ColumnLabelProvider
{
    protected int column;

    public MonitorColumnLabelProvider(int columnIndex)
    {
        this.column = columnIndex;
    }
}
