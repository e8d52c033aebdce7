package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

import java.nio.charset.Charset;

/**
 * Vetoer to limit the number of characters entered in to a field.
 */
public class MaxLengthVetoer
    extends
        AbstractTextVetoer
{
    private int maxLength;
    /**
     * With a supported encoding the limit counts the bytes of the result in it; otherwise
     * characters.
     */
    private Charset charset;


    /**
     * The limit is inclusive. A result of exactly maxLength characters is accepted.
     */
    public MaxLengthVetoer(int maxLength)
    {
        this.maxLength = maxLength;
    }


    /**
     * The limit counts the bytes of the text in the given database encoding. A null or unknown
     * encoding counts characters, as the one-argument constructor does.
     */
    public MaxLengthVetoer(String encoding, int maxLength)
    {
        this(maxLength);
        try
        {
            if (encoding != null && Charset.isSupported(encoding))
                charset = Charset.forName(encoding);
        }
        catch (IllegalArgumentException e)
        {
            // not a charset name: characters are counted
        }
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
        int length = charset == null ? result.length() : result.getBytes(charset).length;
        boolean tooLong = length > maxLength;
        // The reason is cleared when the change is accepted. For example, with maxLength 5 the
        // result "abcdef" is vetoed.
        setVetoReason(tooLong ? Messages.VETOER_MAX_LENGTH_MSG.get(new Integer(maxLength))
            : null);
        return tooLong;
    }
}
