package com.altevio.psql.utilities.ui.monitor.viewers;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Orders the rows of a monitor table by the column last clicked, ascending, or descending after a
 * second click on the same column. Until a column is clicked the rows keep the engine's order. A
 * comparison that fails leaves the two rows as they are.
 */
public abstract class ViewerComparatorExt extends ViewerComparator
{
    private int column = -1;
    private int direction = SWT.UP;

    /**
     * Compares two rows by the given column.
     */
    public abstract int compare(int columnIndex, Object element1, Object element2) throws Exception;

    public int compare(Viewer viewer, Object element1, Object element2)
    {
        if (column < 0)
            return 0;
        try
        {
            int result = compare(column, element1, element2);
            return direction == SWT.DOWN ? -result : result;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Sorts by the column; the column sorted by already turns its direction round.
     */
    public void sortBy(int columnIndex)
    {
        direction = columnIndex == column && direction == SWT.UP ? SWT.DOWN : SWT.UP;
        column = columnIndex;
    }

    public int getDirection()
    {
        return direction;
    }
}
