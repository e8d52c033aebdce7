/*
 * Rejects a null or empty text with a fixed message.
 */
package com.altevio.ui.validaters.validate;

import com.altevio.ui.Messages;

/**
 * An empty text is invalid.
 */
public class NotNullTextValidater extends AbstractTextValidater
{
    public boolean isValid(String text)
    {
        // Only the length counts, so a text made only of spaces is valid.
        boolean valid = text != null && text.length() > 0;
        setInvalidReason(valid ? null : Messages.VALIDATER_NOT_NULL_MSG.get());
        return valid;
    }
}
