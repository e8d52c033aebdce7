package com.altevio.psql.utilities.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of a wizard that starts by choosing a database (DatabaseContextPage).
 */
public class DbCtxWizardDialog extends WizardDialog
{
    public DbCtxWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
    }
}
