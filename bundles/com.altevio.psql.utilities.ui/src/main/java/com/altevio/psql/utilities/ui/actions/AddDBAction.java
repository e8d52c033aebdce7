/*
 * Opens the create-database wizard in a dialog on the active window's shell. When the first
 * selected element is a server member, the wizard gets that member's server and the current
 * selection; otherwise it gets no server and no selection. Both branches pass false as the
 * wizard's second argument.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.ui.wizards.newdb.CreateDBWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddDBAction extends ViewBaseAction{

	public void run(IAction action){
		IServerMember serverMember = null;
		IServer server = null;
		Object fe = null;
		// A null selection is tolerated and leads to the no-server branch.
		if(selection != null)
			fe = selection.getFirstElement();
		if(fe instanceof IServerMember){
			serverMember = (IServerMember)fe;
			server = serverMember.getServer();
		}
		// A server member whose getServer returns null also ends up in the no-server branch.
		if(server != null){
			CreateDBWizard wizard = new CreateDBWizard(server, false);
			wizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.open();
		}else{
			CreateDBWizard wizard = new CreateDBWizard(null, false);
			wizard.init(PlatformUI.getWorkbench(), null);
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.open();
		}
	}//run
	
}
