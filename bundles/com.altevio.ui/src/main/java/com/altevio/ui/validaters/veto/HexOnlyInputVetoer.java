/*
 * Vetoes an insert when any inserted character is neither a digit nor a letter a to f in either
 * case, and sets or clears the veto message to match.
 */
package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Veto a group of characters if they are not hexadecimal digits
 */
public class HexOnlyInputVetoer
    extends
        AbstractTextVetoer
{
    private String validChars = "aAbBcCdDeEfF";


    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        boolean veto = false;
        // An empty change, as from a deletion, is never vetoed.
        for (int i = 0; i < change.length(); i++)
        {
            char ch = change.charAt(i);
            if (!Character.isDigit(ch))
                if (!isAcceptedChar(ch))
                {
                    veto = true;
                    break;
                }
        }

        // Null on acceptance so an earlier veto message does not linger.
        setVetoReason(veto ? Messages.VETOER_HEX_DIGITS_MSG.get() : null);
        return veto;
    }


    protected boolean isAcceptedChar(char ch)
    {
        for (int i = 0; i < validChars.length(); i++)
            if (ch == validChars.charAt(i))
                return true;
        return false;
    }

}
