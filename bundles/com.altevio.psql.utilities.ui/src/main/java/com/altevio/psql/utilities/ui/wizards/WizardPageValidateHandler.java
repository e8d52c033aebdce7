package com.altevio.psql.utilities.ui.wizards;

import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.ui.wizard.WizardPageExt;

/**
 * Shows the results of a text field's validater on a wizard page: a refused edit or an invalid
 * text as the page's error message; after each validation the page checks whether it is complete.
 */
public class WizardPageValidateHandler implements TextChangeListener
{
    private WizardPageExt page;

    public WizardPageValidateHandler(WizardPageExt page, BaseTextInputValidater validater)
    {
        this.page = page;
        validater.addTextChangedListener(this);
    }

    public void vetoEventOccurred(VetoEvent event)
    {
        page.showVetoResult(event.wasVetoed(), event.getVetoReason());
    }

    public void validationEventOccurred(ValidationEvent event)
    {
        page.showValidationResult(event.getValidState(), event.getInvalidReason());
    }
}
