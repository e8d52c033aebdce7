/*
 * Rejects a text that begins with any of the listed prefixes, with case optionally ignored.
 */
package com.altevio.ui.validaters.validate;

import com.altevio.ui.Messages;

/**
 * A text that starts with one of the given strings is invalid.
 */
public class InvalidStringStartTextValidater extends AbstractTextValidater
{
    private String[] invalidStarts;
    private boolean ignoreCase;

    public InvalidStringStartTextValidater(String[] invalidStarts, boolean ignoreCase)
    {
        this.invalidStarts = invalidStarts;
        this.ignoreCase = ignoreCase;
    }

    public boolean isValid(String text)
    {
        for (int i = 0; i < invalidStarts.length; i++)
        {
            String start = invalidStarts[i];
            // The first matching prefix wins and is named in the reason; for example, with
            // ignoreCase and the prefix "tmp", the text "TMPfile" is rejected. A prefix longer
            // than the text never matches, and an empty prefix matches every text.
            if (text.regionMatches(ignoreCase, 0, start, 0, start.length()))
            {
                setInvalidReason(Messages.VALIDATER_INVALID_START_MSG.get(start));
                return false;
            }
        }
        setInvalidReason(null);
        return true;
    }
}
