/*
 * Opens the create-database wizard for the server that owns the first selected element. The wizard
 * gets the workbench and the current selection, and runs in a dialog parented to the active
 * window's shell.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.ui.wizards.newdb.CreateDBWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

public class AddDBContextAction extends ViewBaseAction
{
	/**
	 * @see ViewBaseAction#run(IAction)
	 */
	public void run(IAction action)
	{
		IServer server = null;
		
		// Only the first element counts. An empty selection or a non-member item leaves server
		// null, so no dialog opens.
		Object firstItem = selection.getFirstElement();
		
		if (firstItem instanceof IServerMember)
		{
			server = ((IServerMember) firstItem).getServer();
		}
		
		if (server != null)
		{
			CreateDBWizard wizard = new CreateDBWizard(server);
			((INewWizard) wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
			final Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(parent, wizard);
			dialog.open();
		}
	}	/* end run() */
	
}	/* end class AddDBContextAction */
