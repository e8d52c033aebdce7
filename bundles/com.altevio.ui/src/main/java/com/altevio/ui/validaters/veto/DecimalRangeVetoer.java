package com.altevio.ui.validaters.veto;

import com.altevio.ui.Messages;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Refuses an edit after which the text is not a decimal number, or is a number outside the range.
 * Partial numbers such as "-" or "1." are accepted while typing. A positive number is held against
 * the maximum and a negative one against the minimum, so that the digits of a number can be typed
 * one by one; a minus sign is refused when the minimum is not below zero. A null bound is no
 * bound.
 */
public class DecimalRangeVetoer extends AbstractTextVetoer
{
    private static final Pattern NUMBER = Pattern.compile("[-+]?[0-9]*\\.?[0-9]*");

    private BigDecimal min;
    private BigDecimal max;

    public DecimalRangeVetoer(BigDecimal min, BigDecimal max)
    {
        this.min = min;
        this.max = max;
    }

    public boolean vetoInsert(String current, String result, String change, int begin, int end)
    {
        boolean veto = false;
        if (!NUMBER.matcher(result).matches())
        {
            setVetoReason(Messages.VETOER_NUMERIC_ONLY_MSG.get());
            return true;
        }
        boolean negative = result.startsWith("-");
        if (negative && min != null && min.signum() >= 0)
        {
            veto = true;
        }
        else if (hasDigit(result))
        {
            BigDecimal value = new BigDecimal(result);
            if (negative)
                veto = min != null && value.compareTo(min) < 0;
            else
                veto = max != null && value.compareTo(max) > 0;
        }
        setVetoReason(veto ? Messages.VETOER_NUMERIC_RANGE_MSG.get(new Object[] { min, max }) : null);
        return veto;
    }

    private boolean hasDigit(String text)
    {
        for (int i = 0; i < text.length(); i++)
            if (Character.isDigit(text.charAt(i)))
                return true;
        return false;
    }
}
