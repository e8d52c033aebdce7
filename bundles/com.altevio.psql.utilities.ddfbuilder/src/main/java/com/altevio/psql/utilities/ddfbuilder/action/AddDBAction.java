/*
 * Runs the create-database wizard from the tree selection, then adds the database it created to
 * the matching database set in the tree unless the set already holds that name. The selected facet
 * decides the server and set: a database set gives itself, a database gives its parent set, and a
 * server gives the item under its first name. For any other selection, both stay null and no tree
 * insert follows.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabaseSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFServer;
import com.altevio.psql.utilities.ui.wizards.newdb.CreateDBWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 *	Action class for the "Add Database" button in the tree-view
 */
public class AddDBAction extends ViewBaseAction
{
	
	/**
	 * Holds the selection of the most recent run; it is read again when the wizard is initialised.
	 */
	IStructuredSelection selection;
	
	public void run(IAction action)
	{
		selection = getStructuredSelection();
		
		IFacet dbFacet = (IFacet)selection.getFirstElement();
		
		IServerDatabase database = null;
		IServer server = null;
		DDFDatabaseSet databaseSet = null;

		// Branches are tested in order; only the first matching facet type sets server and
		// databaseSet.
		if (dbFacet instanceof DDFDatabaseSet)
		{
			databaseSet = (DDFDatabaseSet)dbFacet;
			server = databaseSet.getServer();
		}
		else if (dbFacet instanceof DDFDatabase)
		{
			databaseSet = (DDFDatabaseSet)(dbFacet.getParent());
			server = databaseSet.getServer();
		}
		else if (dbFacet instanceof DDFServer)	// useful at top-level
		{
			try
			{
				// Grab the database set from the top of the list
				String names[] = ((DDFServer)dbFacet).getNames();
				// The first name returned by getNames is taken as the server's database set, for
				// example names {"Databases", ...} gives the item "Databases".
				databaseSet = (DDFDatabaseSet)((DDFServer)dbFacet).getItem(names[0]);
				server = ((DDFServer)dbFacet).getServer();
			}
			catch (CoreException e)
			{
				// On failure the error is shown and logged, and the wizard is still built, with
				// server and databaseSet left null.
				DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			}
		}
		
		// The wizard receives the server resolved above, which is null when no branch matched.
		CreateDBWizard wizard = new CreateDBWizard(server);
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), selection);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
		
		// Add the newly created database to the tree view
		if (databaseSet != null)
		{
			// The explorer may have added it already on the engine's insert event.
			if ((database = wizard.getDatabase()) != null && databaseSet.getItem(database.getName()) == null)
			{
				// The new database is wrapped in a facet whose parent is the set, then inserted so
				// the tree shows it.
				DDFDatabase ddfDatabase = new DDFDatabase(databaseSet, database);
				databaseSet.insert(ddfDatabase);
			}
		}
	}
}
