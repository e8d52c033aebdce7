/*
 * Extends the JFace WizardDialog so callers can enable or disable its Cancel and Back buttons
 * directly. Both methods look up the button by its dialog constant, so the dialog's buttons must
 * have been created first.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard Dialog extension to access SWT widget
 */
public class WizardDialogExt extends WizardDialog {

    public WizardDialogExt(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    public void setCancelButtonEnabled(boolean enabled) {
        getButton(IDialogConstants.CANCEL_ID).setEnabled(enabled);
    }

    public void setBackButtonEnabled(boolean enabled) {
        getButton(IDialogConstants.BACK_ID).setEnabled(enabled);
    }
}
