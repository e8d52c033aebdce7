/*
 * Gives every TableModelListener callback an empty body, so a listener can override only what it
 * needs; a callback added to the interface needs an empty override here too.
 */
package com.altevio.ui.table.events;

/**
 * A TableModelListener that ignores every event; subclasses override what they need.
 */
public class TableModelAdapter implements TableModelListener
{
    public void structureChanged(TableModelEvent event)
    {
    }

    public void modelRefreshed(TableModelEvent event)
    {
    }

    public void elementsAdded(TableModelElementsChangedEvent event)
    {
    }

    /**
     * Unlike the other callbacks, this one gets one element and its position instead of an array.
     */
    public void elementInserted(TableModelElementInsertedEvent event)
    {
    }

    public void elementsRemoved(TableModelElementsChangedEvent event)
    {
    }

    public void elementsUpdated(TableModelElementsChangedEvent event)
    {
    }
}
