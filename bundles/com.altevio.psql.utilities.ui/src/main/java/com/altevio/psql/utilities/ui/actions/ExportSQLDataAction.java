/*
 * Opens the export wizard, initialised with the workbench and the current structured selection, in
 * a dialog on the action's shell.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.ui.wizards.exportdata.ExportWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class ExportSQLDataAction extends ViewBaseAction{

	public void run(IAction action){
		ExportWizard wizard = new ExportWizard();
		wizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
		new WizardDialog(getShell(), wizard).open();
	}//run
	
}
