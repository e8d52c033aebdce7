/*
 * Opens the create-user wizard in a DbCtxWizardDialog. With exactly one database member selected,
 * the wizard gets its database and the useContext flag; otherwise it gets no database and false.
 * The flag is set by the extension's "context" data. When it is set, selectionChanged enables the
 * action only for a security-enabled database opened as "Master", and rechecks on facet changes
 * through one listener on the navigator's facet root. init must receive a DBNavigatorTreeView for
 * that root to exist.
 */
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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class AddUserAction extends ViewBaseAction implements IExecutableExtension{

	public void run(IAction action){
		boolean launched = false;
		IStructuredSelection sel = getStructuredSelection();
		// An empty selection or one with several items falls back to the wizard without a
		// database.
		if(sel.size() == 1){
			Object fe = sel.getFirstElement();
			if(fe != null){
				if(fe instanceof IDatabaseMember){
					launched = true;
					IDatabaseMember dbMember = (IDatabaseMember)fe;
					IDatabase db = dbMember.getDatabase();
					// The member's database is assumed to be an IServerDatabase; the cast throws
					// otherwise.
					CreateUserWizard wizard = new CreateUserWizard((IServerDatabase)db, useContext);
					wizard.init(PlatformUI.getWorkbench(), getStructuredSelection());
					new DbCtxWizardDialog(getShell(), wizard).open();
				}
			}
		}
		// Every case that did not launch above, including a single non-database element, opens the
		// wizard without a database.
		if(!launched){
			CreateUserWizard wizard = new CreateUserWizard(null, false);
			wizard.init(PlatformUI.getWorkbench(), null);
			new DbCtxWizardDialog(getShell(), wizard).open();
		}
	}//run
	
	public void selectionChanged(IAction action, ISelection selection){
		// Stored first because checkEnabled does nothing while currentAction is null.
		this.currentAction = action;
		super.selectionChanged(action, selection);
	    Object fe = getStructuredSelection().getFirstElement();
	    if(useContext){
		    checkEnabled(fe);
		    if(root != null){
		    	if(fe != null){
		    		if(fe instanceof IDatabaseMember){
		    			// Reselecting the same element keeps its listener; a new element replaces
		    			// the old listener, so this action has at most one listener registered.
		    			if(currentElement != fe){
		    				if(currentListener != null)
		    					root.removeFacetChangeListener(currentListener);
		    				currentElement = fe;
		    				currentListener = new IFacetChangeListener(){
		    					public void facetChanged(IFacetChangeEvent event){
		    						// Only events whose source is a database member change
		    						// enablement; other sources are ignored.
		    						checkEnabled(event.getSource());
		    					}
		    				};
		    				root.addFacetChangeListener((IFacet)fe, currentListener);
		    			}
		    		}
		    	}//if
			}//if(root != null)
	    }//if(useContext)
	}//selectionChanged
	
	private void checkEnabled(Object item){
		// A null item or a missing action leaves the enabled state unchanged.
		if(item == null)
			return;
		if(currentAction == null)
			return;
		if(item instanceof IDatabaseMember){
			IDatabase db = ((IDatabaseMember)item).getDatabase();
			try {
				// For example, a database with security on and user "master" enables the action,
				// while user "admin" or security off disables it, as does any exception.
				boolean enabled = db.isSecurityEnabled() && db.getUserName().equalsIgnoreCase("Master");
				currentAction.setEnabled(enabled);
			} catch (Exception e){
				currentAction.setEnabled(false);
			}
		}
	}//checkEnabled
	
	public void init(IViewPart part){
		// Any other view leaves root null, so no facet listener is ever attached.
		if(part instanceof DBNavigatorTreeView)
			root = ((DBNavigatorTreeView)part).getFacetRoot();
	}//init
	
	/**
	 * Stays false unless setInitializationData receives "context".
	 */
	protected boolean useContext = false;
	
	private IFacetRoot root;
	private IFacetChangeListener currentListener;
	private Object currentElement;
	private IAction currentAction;
	
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException{
		// Without extension data the action keeps useContext false.
		if(data == null)
			return;
		String s = (String)data;
		// Any other string also leaves the flag false.
		if(s.equalsIgnoreCase("context")) // no localization
			useContext = true;
	}//setInitializationData
	
}
