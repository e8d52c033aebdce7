package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFServer;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFServerSet;
import com.altevio.psql.utilities.ui.wizards.newserver.CreateServerWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 *	Action class for the "Add Server" button in the tree-view
 */
public class AddServerAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		WizardDialog dialog = null;
		int result = 0;
		
		CreateServerWizard wizard = new CreateServerWizard();
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
		
		
		dialog = new WizardDialog(getShell(), wizard);
		// WizardDialog.open returns 0 (Window.OK) on Finish. Any other value means cancel, so
		// nothing is added.
		result = dialog.open();
		
		
		// If everything was cancelled, then return immediately
		if (result != 0)
			return;
		else
		{			
			//
			// Walk up to the enclosing server set
			//
			IFacet facet = (IFacet)selection.getFirstElement();
			
			// Climbs parents until the first DDFServerSet ancestor is found. If there is none, the
			// walk ends at null.
			while (!(facet instanceof DDFServerSet) && facet != null)
				facet = facet.getParent();
			
			DDFServerSet serverSet = (DDFServerSet)facet;
			
			IServer dbsrv = wizard.getServer();				
			
			// Add the server to the list of servers
			if (dbsrv != null)
			{
				DDFServer ddfServer = new DDFServer(serverSet, dbsrv);
				serverSet.insert(ddfServer);
			}
		}
	}
}
