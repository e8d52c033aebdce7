/*
 * Launches the schema import wizard. run() builds an ImportSchemaWizard on the view shell's
 * display and passes it the workbench and the current structured selection through init. It then
 * shows the wizard in a WizardDialogExt owned by the same shell.
 */
package com.altevio.psql.utilities.dbeditors.schema.actions;

import com.altevio.psql.utilities.dbeditors.schema.ImportSchemaWizard;
import com.altevio.psql.utilities.dbeditors.schema.WizardDialogExt;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

public class ImportSchemaAction extends ViewBaseAction {

	@Override
	public void run(IAction action) {		
		INewWizard importSchemaWizard = new ImportSchemaWizard(getShell().getDisplay());
		importSchemaWizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
		WizardDialog importSchemaDialog = new WizardDialogExt(getShell(), importSchemaWizard);
		importSchemaDialog.open();
	}
	
}
