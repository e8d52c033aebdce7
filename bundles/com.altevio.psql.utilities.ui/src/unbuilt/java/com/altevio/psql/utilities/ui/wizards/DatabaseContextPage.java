/*
 * Wizard page that wraps a DbSelector without its none box. The selector's selection-changed
 * events call checkDatabase, which sets page completion and the error message. Before the wizard
 * moves on, allowMoveNext connects to the chosen database if needed, and applyPage stores the
 * selection in the page's DatabaseContextModel. The type string only fills in the selector's
 * prompt.
 */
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
 * Select database.
 */
public class DatabaseContextPage extends WizardPageExt implements ISelectionChangedListener {
	private DbSelector selector;
	private String newType;
	/**
	 * When true, a database without security enabled keeps the page incomplete.
	 */
	private boolean onlySecureDatabases;
	/**
	 * Used only as the initial selection when the content is created.
	 */
	private IServerDatabase database;
	
	public DatabaseContextPage(String pageName, String type) {
		this(pageName, type, false);
	}

	public DatabaseContextPage(String pageName, String type, boolean onlySecureDatabases) {
		this(pageName, type, onlySecureDatabases, null);
	}
	
	public DatabaseContextPage(String pageName, String type, boolean onlySecureDatabases, IServerDatabase defaultDatabase) {
		super(pageName);
		this.newType = type;
		this.onlySecureDatabases = onlySecureDatabases;
		this.database = defaultDatabase;
		setTitle(Messages.DATABASE_CONTEXT_PG_TITLE.get());
		setDescription(Messages.DATABASE_CONTEXT_PG_DESC.get());
	}
	
	public void applyPage() {
		((DatabaseContextModel)getModel()).setDatabase(selector.getDatabase());
	}

	/**
	 * Connects only if not already connected; a DBException is shown and logged, and the wizard
	 * stays on this page.
	 */
	public boolean allowMoveNext() {
		IDatabase database = selector.getDatabase();
		if (!database.isConnected()) {
			try {
				database.connect();
			}
			catch (DBException e) {
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
				return false;
			}
		}
		return true;
	}

	public void createContent(Composite parent){
		// Passing false hides the none box, so getDatabase depends only on the tree selection.
		selector = new DbSelector(parent, SWT.NONE, false, Messages.DATABASE_CONTEXT_PG_SELECT_MSG.get(newType));
		selector.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		if (database != null)
			selector.setDatabase(database);

		// The listener is added after the preselection, so that selection produces no event; the
		// explicit check after it evaluates the starting state.
		selector.addSelectionChangedListener(this);
		checkDatabase();
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		checkDatabase();
	}
	
	private void checkDatabase() {
		IDatabase database = selector.getDatabase();
		// An empty selection or a non-database node leaves the page incomplete and clears any
		// earlier error message.
		if (database == null) {
			setPageComplete(false);
			setErrorMessage(null);
			return;
		}
		
		boolean isComplete = true;
		String errorMessage = null;
		
		try {
			// With onlySecureDatabases false the short circuit skips isSecurityEnabled, so no
			// DBException can come from it; with true and security off, the page is incomplete and
			// shows the secure-database message.
			if (onlySecureDatabases && !database.isSecurityEnabled()) {
				isComplete = false;
				errorMessage = Messages.DATABASE_CONTEXT_PG_SECURE_MSG.get();
			}

		} catch (DBException e) {
			isComplete = false;
			errorMessage = e.getMessage();
		}
		
		// Both are always set together, so a valid selection clears the message left by an earlier
		// invalid one.
		setPageComplete(isComplete);
		setErrorMessage(errorMessage);
	}
}
