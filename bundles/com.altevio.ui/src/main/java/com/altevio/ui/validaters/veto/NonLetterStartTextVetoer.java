package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Refuses an edit after which the text starts with something other than a letter. An empty result
 * is accepted, so the field can be cleared.
 */
public class NonLetterStartTextVetoer extends AbstractTextVetoer
{
    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        boolean veto = result.length() > 0 && !Character.isLetter(result.charAt(0));
        setVetoReason(veto ? Messages.VETOER_NON_LETTER_START_MSG.get() : null);
        return veto;
    }
}
