package com.altevio.ui.validaters;

/**
 * A rule checked against the whole text after each change.
 */
public interface ITextValidater
{
    public boolean isValid(String text);

    /**
     * The reason the last checked text was invalid, null when it was valid.
     */
    public String getInvalidReason();
}
