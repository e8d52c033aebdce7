/*
 * Opens the copy-definition wizard, initialised with the workbench and the current structured
 * selection; nothing is read back from it afterwards.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.ddfbuilder.wizards.copydefn.CopyDefnWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 *	Action class that opens the copy SQL definition wizard
 */
public class CopySQLDefnAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		// init must come before the dialog opens, because that is how the wizard receives the
		// selection.
		CopyDefnWizard wizard = new CopyDefnWizard();
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
		
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}
}
