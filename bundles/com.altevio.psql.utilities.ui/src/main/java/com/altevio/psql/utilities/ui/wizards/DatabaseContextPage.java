package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.widgets.DbSelector;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This page allows a user to select a database needed by several wizards.  It includes logic
 * to prompt them to log in if necessary.
 */

public class DatabaseContextPage extends WizardPageExt implements ISelectionChangedListener {
	//private Controls
	private DbSelector selector;
	//private members
	private String newType;
	private boolean onlySecureDatabases;

	/**
	 * This is how the page should be constructed.
	 * @param pageName internal page name
	 * @param newType the new type of object wanting the database
	 */
	public DatabaseContextPage(String pageName, String newType) {
		this(pageName, newType, false);
	}
	
    /**
     * This is how the page should be constructed.
     * @param pageName internal page name
     * @param newType the new type of object wanting the database
     * @param onlySecureDatabases specifies whether only secure databases may be selected in the page
     */
    public DatabaseContextPage(String pageName, String newType, boolean onlySecureDatabases) {
        this(pageName, newType, onlySecureDatabases, null);
    }

	/**
	 * This is how the page should be constructed.
	 * @param pageName internal page name
	 * @param newType the new type of object wanting the database
	 * @param onlySecureDatabases specifies whether only secure databases may be selected in the page
	 * @param defaultDb currently not used by the page
	 */
	public DatabaseContextPage(String pageName, String newType, boolean onlySecureDatabases,
			IServerDatabase defaultDb) {
		super(pageName);
		this.newType = newType;
		this.onlySecureDatabases = onlySecureDatabases;
		this.setTitle(Messages.DATABASE_CONTEXT_PG_TITLE.get());
		this.setDescription(Messages.DATABASE_CONTEXT_PG_DESC.get());
	}
	
	/**
	 * The model is cast to DatabaseContextModel, so this page works only inside a wizard whose
	 * model is of that type.
	 */
	@Override
	public void applyPage() {
		((DatabaseContextModel)getModel()).setDatabase(selector.getDatabase());
	}

	@Override
	public boolean allowMoveNext() {
	    IDatabase db = selector.getDatabase();
	    
	    // The connection is opened only when the user presses Next. If it fails, the page stays
	    // put rather than moving on with an unconnected database.
	    if (!db.isConnected()) {
    		try {
				db.connect();
			} catch (DBException e) {
				// A cancelled login returns without a dialog, so cancelling is not reported as an
				// error. Any other failure is shown to the user and logged.
				if (e.getMessage().equals("LoginCancelled")) { 
					return false;
				}
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
				return false;
			}
		}
		return true;
	}

	@Override
	public void createContent(Composite container) {
		selector = new DbSelector(container, SWT.NONE, false, Messages.DATABASE_CONTEXT_PG_SELECT_MSG.get(newType));
		selector.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
		selector.addSelectionChangedListener(this);
			
		// Runs once here so the initial selection sets the page state before any selection event
		// arrives.
		checkDatabase();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		checkDatabase();
	}
	
	/**
	 * This function checks the selected database against the "onlySecureDatabases" flag.  
	 * If the flag is true and the database is not secure then this function sets an
	 * error message in the wizard page.  If the flag is false or the database is secure
	 * then this function clears the error message.
	 */
	private void checkDatabase() {
	    IDatabase db = selector.getDatabase();
	    
	    // With no selection, Next is blocked without an error message, so an empty list does not
	    // show as a fault.
	    if (db == null) {
	    	setPageComplete(false);
	    	setErrorMessage(null);
	    	return;
	    }
	    	
	    // default to page complete unless both of these conditions 
	    // exist: a database is selected and the non-secure flag is on
	    boolean pageComplete = true;
	    
	    // default to no error message
	    String errorMessage = null;
	    
	    // If the security state cannot be read, the page is incomplete and shows the error.
	    try {
			if (onlySecureDatabases && !db.isSecurityEnabled()) {
				pageComplete = false;
				errorMessage = Messages.DATABASE_CONTEXT_PG_SECURE_MSG.get();
			}
	    } catch (DBException e) {
	    	pageComplete = false;
	    	errorMessage = e.getMessage();
	    }
		
		setPageComplete(pageComplete);
		setErrorMessage(errorMessage);
	}
}
