package com.altevio.psql.utilities.ui.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.core.facets.IFacetRoot;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorTreeView;
import com.altevio.psql.utilities.ui.wizards.DbCtxWizardDialog;
import com.altevio.psql.utilities.ui.wizards.newuser.CreateUserWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the create-user wizard. When the initialization data is "context", the action's enablement
 * follows the selected database's security setting and login.
 */
public class AddUserAction extends ViewBaseAction implements IExecutableExtension
{
	/** Flag to use DB context menu versus top level new user on a server **/
	protected boolean useContext = false;
	/** Reference to the action so we can change its state for enable/disable **/
	private IAction currentAction;
	/** Last element selected so we can change its state for enable/disable **/
	private Object currentElement;
	/** Hook into the root of the facet hierarchy to key off for refreshes **/
	private IFacetRoot root;
	/** Hook for observing changes to the facet hierarchy **/
	private IFacetChangeListener currentListener;

	/**
	 * Runs the command when the action is invoked.
	 *
	 * @param action an action proxy that will be presented in the user
	 * interface
	 */
	public void run(IAction action)
	{
		boolean handled = false;
		IStructuredSelection sel = getStructuredSelection();
		int selectionSize = sel.size();
		// Only a single selected database member gets a wizard bound to its database. Any other
		// selection falls through to the global wizard below.
		if (selectionSize == 1)
		{
			Object selected = sel.getFirstElement();
			if (selected != null && selected instanceof IDatabaseMember)
			{
				handled = true;
				// Assumes the member's database is an IServerDatabase. Any other type throws
				// ClassCastException.
				IServerDatabase database = (IServerDatabase)((IDatabaseMember)selected).getDatabase();
				CreateUserWizard wizard = new CreateUserWizard(database, useContext);
				((INewWizard) wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
				Shell parent = getShell();
				DbCtxWizardDialog dialog = new DbCtxWizardDialog(parent, wizard);
				dialog.open();
			}
		}
		if (!handled)
		{
			// The context informaiton didn't make any sense so just switch to global case, no
			// point in creating error messages
			CreateUserWizard wizard = new CreateUserWizard(null, false);
			((INewWizard) wizard).init(PlatformUI.getWorkbench(), null);
			Shell parent = getShell();
			DbCtxWizardDialog dialog = new DbCtxWizardDialog(parent, wizard);
			dialog.open();
		}
	}	/* end run() */

	/**
	 * Changes the action when the selection changes.
	 *
	 * @param action an action proxy that will be presented in the user
	 * interface
	 * @param selection the current selection, or <code>null</code> if there
	 * is no selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// Stored so that checkEnabled and the change listener can change this action's state
		// later.
		currentAction = action;
		super.selectionChanged(action, selection);
		Object newSel = getStructuredSelection().getFirstElement();
		if (!useContext)
		{
			// We don't do anything here in the non context case...
			return;
		}
		checkEnabled(newSel);
		// root stays null unless init received a DBNavigatorTreeView, so no listener can be
		// attached. Reselecting the same element keeps the listener already in place.
		if (root == null || newSel == null || (!(newSel instanceof IDatabaseMember)) || currentElement == newSel)
		{
			// We are not interested, been setup yet or not changed
			return;
		}
		// Unhook any listener first
		if (currentListener != null)
		{
			// Only one listener is kept at a time. Without this removal, listeners from earlier
			// selections would keep toggling the action.
			root.removeFacetChangeListener(currentListener);
		}
		currentElement = newSel;
		currentListener = new IFacetChangeListener() {
			public void facetChanged(IFacetChangeEvent evt)
			{
				// Re-evaluates enablement against the facet that changed.
				checkEnabled(evt.getSource());
			}
		};
		root.addFacetChangeListener((IFacet)newSel, currentListener);
	}	/* end selectionChanged() */
	
	/**
	 * Sets the enabled state for the action item based on the model passed in.
	 * @param selectedElement The model type to check for enablement.
	 */
	private void checkEnabled(final Object selectedElement)
	{
		if (selectedElement == null)
		{
			return;
		}
		if (currentAction == null)
		{
			return;
		}
		if (selectedElement instanceof IDatabaseMember)
		{
			IDatabase database = ((IDatabaseMember)selectedElement).getDatabase();
			try
			{
				// Enabled only when security is on and the database's user is Master, compared
				// case-insensitively. Any failure, such as a null user name, leaves the action
				// disabled.
				currentAction.setEnabled(database.isSecurityEnabled() && database.getUserName().equalsIgnoreCase("Master"));
			}
			catch (Exception e)
			{
				// Eat this to get the action disabled
				currentAction.setEnabled(false);
			}
		}
	}	/* end checkEnabled() */

	/**
     * Initialize the action with the target part.
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		// root is set only for the navigator view. Other views leave context tracking inactive.
		if (view instanceof DBNavigatorTreeView) {
			root = ((DBNavigatorTreeView)view).getFacetRoot();
		}
    }	/* end init() */

	/**
	 * Called by the controller to provide the configuration information.
	 * @param config Configuration element we can use for initialization data lookup.
	 * @param propertyName Unused parameter.
	 * @param data String indicating we are in a context menu for new user.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
	{
		if (data == null)
		{
			// Default in case we don't get some real data
			return;
		}
		// data must be a String, otherwise ClassCastException is thrown. Only "context", in any
		// case, switches context mode on.
		if (((String)data).equalsIgnoreCase("context"))
		{
			// We are in the context case so enable some functionality
			useContext = true;
		}
	}	/* end setInitializationData() */

}	/* end class AddUserAction */
