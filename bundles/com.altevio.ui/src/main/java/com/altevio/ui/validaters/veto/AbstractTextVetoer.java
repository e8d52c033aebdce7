package com.altevio.ui.validaters.veto;

import com.altevio.ui.validaters.ITextVetoer;

/**
 * Base of the vetoers: keeps the reason of the last refusal.
 */
public abstract class AbstractTextVetoer implements ITextVetoer
{
    private String vetoReason;

    public abstract boolean vetoInsert(String current, String result, String change, int begin, int end);

    public String getVetoReason()
    {
        return vetoReason;
    }

    /**
     * Subclasses set the reason on every check, null when the edit is accepted.
     */
    protected void setVetoReason(String vetoReason)
    {
        this.vetoReason = vetoReason;
    }

    /**
     * The whole text is offered as one insertion into an empty field, so it is both the change and
     * the result.
     */
    public String checkValid(String text)
    {
        return vetoInsert("", text, text, 0, 0) ? getVetoReason() : null;
    }
}
