/*
 * Event that carries a single inserted row and the index it went to, both fixed when the event is
 * built.
 */
package com.altevio.ui.table.events;

/**
 * A row inserted into a table model at a position.
 */
public class TableModelElementInsertedEvent extends TableModelEvent
{
    private static final long serialVersionUID = 1L;

    private Object element;
    /**
     * The index in the model where the row was placed; nothing here checks it against a range.
     */
    private int position;

    public TableModelElementInsertedEvent(Object source, Object element, int position)
    {
        super(source);
        this.element = element;
        this.position = position;
    }

    public Object getElement()
    {
        return element;
    }

    public int getPosition()
    {
        return position;
    }
}
