package com.altevio.ui.validaters;

import java.util.EventObject;

/**
 * Tells a TextChangeListener whether the text is valid after a change, and why not. The reason is
 * null when the text is valid.
 */
public class ValidationEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private boolean validState;
    private String invalidReason;

    public ValidationEvent(Object source, boolean validState, String invalidReason)
    {
        super(source);
        this.validState = validState;
        this.invalidReason = invalidReason;
    }

    public boolean getValidState()
    {
        return validState;
    }

    public String getInvalidReason()
    {
        return invalidReason;
    }
}
