package com.altevio.open.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A TableCursor that Tab moves to the next cell and Shift+Tab to the previous one, row after row.
 * From the last cell Tab, and from the first cell Shift+Tab, leave the table as usual. Each move
 * is reported to the selection listeners like a move with the arrow keys.
 */
public class TabCursor extends TableCursor
{
    public TabCursor(Table parent, int style)
    {
        super(parent, style);
        addListener(SWT.Traverse, new org.eclipse.swt.widgets.Listener()
        {
            public void handleEvent(Event e)
            {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT)
                {
                    if (move(1))
                    {
                        e.doit = false;
                        e.detail = SWT.TRAVERSE_NONE;
                    }
                }
                else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
                {
                    if (move(-1))
                    {
                        e.doit = false;
                        e.detail = SWT.TRAVERSE_NONE;
                    }
                }
            }
        });
    }

    /**
     * Moves by one cell forward or back, wrapping to the next or previous row.
     *
     * @return false when there is no cell in that direction
     */
    private boolean move(int step)
    {
        Table table = (Table) getParent();
        TableItem row = getRow();
        int columns = Math.max(table.getColumnCount(), 1);
        if (row == null || table.getItemCount() == 0)
            return false;
        int index = table.indexOf(row) * columns + getColumn() + step;
        if (index < 0 || index >= table.getItemCount() * columns)
            return false;
        setSelection(index / columns, index % columns);
        table.showItem(getRow());
        Event event = new Event();
        event.item = getRow();
        notifyListeners(SWT.Selection, event);
        return true;
    }
}
