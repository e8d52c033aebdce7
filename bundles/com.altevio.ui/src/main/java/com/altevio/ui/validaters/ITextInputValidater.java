package com.altevio.ui.validaters;

import org.eclipse.swt.widgets.Text;

/**
 * Watches a text field: edits are offered to vetoers, the resulting text to validaters, and the
 * outcome is reported to TextChangeListeners.
 */
public interface ITextInputValidater
{
    public void setTextField(Text text);

    public void addTextChangedListener(TextChangeListener listener);

    /**
     * @return the reason the text breaks a rule, or null when it is valid
     */
    public String checkTextValid(String text);

    /**
     * Whether the current text of the field is valid.
     */
    public boolean isValid();
}
