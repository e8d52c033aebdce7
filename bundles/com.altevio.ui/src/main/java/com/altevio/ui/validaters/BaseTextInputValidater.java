package com.altevio.ui.validaters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Validater made of vetoers and validaters. Each proposed edit of the text field goes through the
 * vetoers in the order they were added; the first that refuses it cancels the edit. After each
 * change the text, trimmed unless setNoTrimTextOnValidation(true) was called, goes through the
 * validaters; the first that fails gives the invalid reason. Listeners hear both outcomes.
 */
public class BaseTextInputValidater implements ITextInputValidater, VerifyListener, ModifyListener
{
    private Text textField;
    private List<ITextVetoer> vetoers = new ArrayList<ITextVetoer>();
    private List<ITextValidater> validaters = new ArrayList<ITextValidater>();
    private List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();
    private boolean noTrimTextOnValidation;

    public BaseTextInputValidater()
    {
    }

    public BaseTextInputValidater(Text textField)
    {
        setTextField(textField);
    }

    /**
     * The validater listens to the field's verify and modify events. A null field detaches it
     * from the previous one.
     */
    public void setTextField(Text text)
    {
        if (textField != null && !textField.isDisposed())
        {
            textField.removeVerifyListener(this);
            textField.removeModifyListener(this);
        }
        textField = text;
        if (textField != null)
        {
            textField.addVerifyListener(this);
            textField.addModifyListener(this);
        }
    }

    /**
     * Offers the proposed edit to the vetoers.
     */
    public void verifyText(VerifyEvent e)
    {
        verify(e);
    }

    /**
     * Validates the changed text.
     */
    public void modifyText(ModifyEvent e)
    {
        validate();
    }

    public Text getTextField()
    {
        return textField;
    }

    public void addVetoer(ITextVetoer vetoer)
    {
        vetoers.add(vetoer);
    }

    public void addValidater(ITextValidater validater)
    {
        validaters.add(validater);
    }

    public void addTextChangedListener(TextChangeListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeTextChangedListener(TextChangeListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * By default the text is trimmed before the validaters see it.
     */
    public void setNoTrimTextOnValidation(boolean noTrim)
    {
        noTrimTextOnValidation = noTrim;
    }

    public String checkTextValid(String text)
    {
        for (ITextVetoer vetoer : vetoers)
        {
            String reason = vetoer.checkValid(text);
            if (reason != null)
                return reason;
        }
        return validateText(text);
    }

    /**
     * Without a text field there is no current text, and the validater counts as valid.
     */
    public boolean isValid()
    {
        if (textField == null || textField.isDisposed())
            return true;
        return checkTextValid(getTextForValidation()) == null;
    }

    /**
     * Runs the validaters over the current text of the field and tells the listeners.
     */
    public void validate()
    {
        if (textField == null || textField.isDisposed())
            return;
        String reason = validateText(getTextForValidation());
        fireValidationEvent(new ValidationEvent(this, reason == null, reason));
    }

    protected String validateText(String text)
    {
        for (ITextValidater validater : validaters)
        {
            if (!validater.isValid(text))
                return validater.getInvalidReason();
        }
        return null;
    }

    protected void verify(VerifyEvent e)
    {
        String current = textField.getText();
        String change = e.text == null ? "" : e.text;
        String result = current.substring(0, e.start) + change + current.substring(e.end);
        for (ITextVetoer vetoer : vetoers)
        {
            if (vetoer.vetoInsert(current, result, change, e.start, e.end))
            {
                e.doit = false;
                fireVetoEvent(new VetoEvent(this, true, vetoer.getVetoReason()));
                return;
            }
        }
        fireVetoEvent(new VetoEvent(this, false, null));
    }

    private String getTextForValidation()
    {
        String text = textField.getText();
        return noTrimTextOnValidation ? text : text.trim();
    }

    protected void fireVetoEvent(VetoEvent event)
    {
        for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners))
            listener.vetoEventOccurred(event);
    }

    protected void fireValidationEvent(ValidationEvent event)
    {
        for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners))
            listener.validationEventOccurred(event);
    }
}
