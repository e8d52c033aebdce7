package com.altevio.ui.table.events;

import java.util.EventObject;

/**
 * The user finished editing a cell, for example with Enter. The source is the cell editor.
 */
public class EditCompleteEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public EditCompleteEvent(Object source)
    {
        super(source);
    }
}
