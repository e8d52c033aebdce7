/*
 * Context-menu variant that opens the create-database wizard only when the first selected element
 * is a server member with a non-null server; any other selection does nothing. It uses the
 * wizard's one-argument constructor.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.ui.wizards.newdb.CreateDBWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddDBContextAction extends ViewBaseAction{

	public void run(IAction action){
		IServerMember serverMember = null;
		IServer server = null;
		// Unlike AddDBAction there is no null check, so a selection must already have been
		// delivered.
		Object fe = selection.getFirstElement();
		if(fe instanceof IServerMember){
			serverMember = (IServerMember)fe;
			server = serverMember.getServer();
		}
		if(server != null){
			CreateDBWizard wizard = new CreateDBWizard(server);
			wizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.open();
		}
	}//run
}
