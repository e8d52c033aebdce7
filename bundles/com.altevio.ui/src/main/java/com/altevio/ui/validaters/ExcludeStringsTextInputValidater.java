package com.altevio.ui.validaters;

import com.altevio.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Text;

/**
 * Refuses a text equal to one of the excluded strings, for example the name of an object that
 * already exists. The exclusion check runs before the validaters that subclasses add.
 */
public class ExcludeStringsTextInputValidater extends BaseTextInputValidater
{
    private List<String> excludeStrings = new ArrayList<String>();
    private boolean ignoreCase;

    /**
     * @param textField the field to watch, may be null
     * @param ignoreCase whether the text is compared to the excluded strings without regard to
     *            case
     */
    public ExcludeStringsTextInputValidater(Text textField, boolean ignoreCase)
    {
        super(textField);
        this.ignoreCase = ignoreCase;
        addValidater(new ExcludeValidater());
    }

    public void addExcludeString(String str)
    {
        if (str != null)
            excludeStrings.add(str);
    }

    private class ExcludeValidater implements ITextValidater
    {
        private String invalidReason;

        public boolean isValid(String text)
        {
            invalidReason = null;
            for (String str : excludeStrings)
            {
                if (ignoreCase ? str.equalsIgnoreCase(text) : str.equals(text))
                {
                    invalidReason = Messages.VALIDATER_EXCLUDED_STRING_MSG.get(text);
                    return false;
                }
            }
            return true;
        }

        public String getInvalidReason()
        {
            return invalidReason;
        }
    }
}
