/*
 * Runs ExportBtrieveXMLWizard in a wizard dialog on the action's shell, after passing it the
 * workbench and the current view selection through INewWizard.init.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.ddfbuilder.wizards.exportbtrieve.ExportBtrieveXMLWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Action to export an existing Btrieve file to XML
 */
public class ExportBtrieveXMLAction extends ViewBaseAction
{				                                  
	public void run(IAction action)
	{
		ExportBtrieveXMLWizard wizard = new ExportBtrieveXMLWizard();
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
		// open blocks until the wizard finishes or is cancelled, and its return value is not used.
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}
}
