/*
 * Launches the schema export wizard. run() builds an ExportSchemaWizard on the view shell's
 * display and hands it the workbench and the current structured selection through init. It then
 * opens the wizard in a WizardDialogExt parented to that shell.
 */
package com.altevio.psql.utilities.dbeditors.schema.actions;

import com.altevio.psql.utilities.dbeditors.schema.ExportSchemaWizard;
import com.altevio.psql.utilities.dbeditors.schema.WizardDialogExt;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

public class ExportSchemaAction extends ViewBaseAction {	

	@Override
	public void run(IAction action) {
		INewWizard exportSchemaWizard = new ExportSchemaWizard(getShell().getDisplay());
		exportSchemaWizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
		WizardDialog exportSchemaDialog = new WizardDialogExt(getShell(), exportSchemaWizard);
		exportSchemaDialog.open();
	}
	
}
