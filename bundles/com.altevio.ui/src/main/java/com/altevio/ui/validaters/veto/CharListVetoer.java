/*
 * Vetoes an edit whose inserted text contains any character from a fixed list.
 */
package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Refuses an inserted text that holds any of the listed characters.
 */
public class CharListVetoer extends AbstractTextVetoer
{
    private String chars;

    public CharListVetoer(String chars)
    {
        // A null list refuses nothing.
        this.chars = chars == null ? "" : chars;
    }

    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        // Only the inserted text is scanned, so deletions always pass; with the list ":/", the
        // change "a/b" stops at '/', and that character is named in the reason.
        for (int i = 0; i < change.length(); i++)
        {
            char ch = change.charAt(i);
            if (chars.indexOf(ch) >= 0)
            {
                setVetoReason(Messages.VETOER_INVALID_CHAR_MSG.get(String.valueOf(ch)));
                return true;
            }
        }
        setVetoReason(null);
        return false;
    }
}
