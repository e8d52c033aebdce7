package com.altevio.ui.validaters.validate;

import com.altevio.ui.validaters.ITextValidater;

/**
 * Base of the validaters: keeps the reason the last checked text was invalid.
 */
public abstract class AbstractTextValidater implements ITextValidater
{
    private String invalidReason;

    public AbstractTextValidater()
    {
    }

    public abstract boolean isValid(String text);

    public String getInvalidReason()
    {
        return invalidReason;
    }

    /**
     * Subclasses set the reason on every check, null when the text is valid.
     */
    protected void setInvalidReason(String invalidReason)
    {
        this.invalidReason = invalidReason;
    }
}
