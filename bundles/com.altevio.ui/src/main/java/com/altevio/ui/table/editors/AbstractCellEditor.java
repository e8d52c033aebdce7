/*
 * Holds the listeners of a cell editor and informs each of them when a subclass reports that an
 * edit is complete. Each event names this editor as its source.
 */
package com.altevio.ui.table.editors;

import com.altevio.ui.table.events.EditCompleteEvent;
import com.altevio.ui.table.events.EditCompletionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the edit completion listeners of a cell editor.
 */
public abstract class AbstractCellEditor implements ITableCellEditor
{
    private List<EditCompletionListener> listeners = new ArrayList<EditCompletionListener>();

    public void addEditCompletionListener(EditCompletionListener listener)
    {
        // A listener already in the list is not added again, so it is called once per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    protected void fireEditCompleteEvent()
    {
        EditCompleteEvent event = new EditCompleteEvent(this);
        // Iterating over a copy lets a listener add listeners while the event is being delivered,
        // and those new listeners are first called on the next event.
        for (EditCompletionListener listener : new ArrayList<EditCompletionListener>(listeners))
            listener.editCompleted(event);
    }
}
