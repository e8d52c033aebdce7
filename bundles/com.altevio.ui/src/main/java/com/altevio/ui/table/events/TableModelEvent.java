package com.altevio.ui.table.events;

import java.util.EventObject;

/**
 * A change of a table model. The source is the model.
 */
public class TableModelEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public TableModelEvent(Object source)
    {
        super(source);
    }
}
