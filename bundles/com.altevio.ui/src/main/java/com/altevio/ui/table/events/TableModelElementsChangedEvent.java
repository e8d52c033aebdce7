package com.altevio.ui.table.events;

/**
 * Rows added to, removed from or updated in a table model.
 */
public class TableModelElementsChangedEvent extends TableModelEvent
{
    private static final long serialVersionUID = 1L;

    private Object[] elements;

    public TableModelElementsChangedEvent(Object source, Object[] elements)
    {
        super(source);
        this.elements = elements;
    }

    public Object[] getElements()
    {
        return elements;
    }
}
