package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Vetoer to limit the number of characters entered in to a field.
 */
public class MaxLengthVetoer
    extends
        AbstractTextVetoer
{
    private int maxLength;


    /**
     * The limit is inclusive. A result of exactly maxLength characters is accepted.
     */
    public MaxLengthVetoer(int maxLength)
    {
        this.maxLength = maxLength;
    }


    /**
     * Maximum number of characters allowed.
     * 
     * @param maxLength
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }


    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        // need to check result length since an insert can occur anywhere and
        // the inserted character need not be the last one placed.
        boolean tooLong = result.length() > maxLength;
        // The reason is cleared when the change is accepted. For example, with maxLength 5 the
        // result "abcdef" is vetoed.
        setVetoReason(tooLong ? Messages.VETOER_MAX_LENGTH_MSG.get(new Integer(maxLength))
            : null);
        return tooLong;
    }
}
