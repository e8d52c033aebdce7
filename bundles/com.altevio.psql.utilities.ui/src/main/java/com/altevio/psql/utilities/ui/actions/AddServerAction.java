package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.ui.wizards.newserver.CreateServerWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the wizard that adds a server. The welcome pages run it by id with no action and no
 * selection.
 */
public class AddServerAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		CreateServerWizard wizard = new CreateServerWizard();
		wizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
		new WizardDialog(getShell(), wizard).open();
	}
}
