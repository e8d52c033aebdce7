package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

/**
 * Refuses an edit after which the text has more digits after the decimal point than the scale.
 */
public class DecimalPlaceVetoer extends AbstractTextVetoer
{
    private int scale;

    public DecimalPlaceVetoer(int scale)
    {
        this.scale = scale;
    }

    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        int point = result.indexOf('.');
        boolean veto = point >= 0 && result.length() - point - 1 > scale;
        setVetoReason(veto ? Messages.VETOER_DECIMAL_PLACES_MSG.get(Integer.valueOf(scale)) : null);
        return veto;
    }
}
