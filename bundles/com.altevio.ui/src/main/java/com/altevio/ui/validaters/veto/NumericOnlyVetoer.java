package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Refuses an edit after which the text is not a whole number: digits only, with a leading minus
 * sign when negative numbers are allowed.
 */
public class NumericOnlyVetoer extends AbstractTextVetoer
{
    private boolean allowNegative;

    public NumericOnlyVetoer(boolean allowNegative)
    {
        this.allowNegative = allowNegative;
    }

    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        boolean veto = false;
        for (int i = 0; i < result.length(); i++)
        {
            char ch = result.charAt(i);
            if (ch >= '0' && ch <= '9')
                continue;
            if (ch == '-' && i == 0 && allowNegative)
                continue;
            veto = true;
            break;
        }
        setVetoReason(veto ? Messages.VETOER_NUMERIC_ONLY_MSG.get() : null);
        return veto;
    }
}
