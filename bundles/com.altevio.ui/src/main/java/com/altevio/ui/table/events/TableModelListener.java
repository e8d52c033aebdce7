package com.altevio.ui.table.events;

import java.util.EventListener;

/**
 * Hears the changes of a table model.
 */
public interface TableModelListener extends EventListener
{
    /**
     * The columns changed; the table has to be rebuilt.
     */
    public void structureChanged(TableModelEvent event);

    /**
     * The rows changed as a whole and have to be read again.
     */
    public void modelRefreshed(TableModelEvent event);

    public void elementsAdded(TableModelElementsChangedEvent event);

    public void elementInserted(TableModelElementInsertedEvent event);

    public void elementsRemoved(TableModelElementsChangedEvent event);

    public void elementsUpdated(TableModelElementsChangedEvent event);
}
