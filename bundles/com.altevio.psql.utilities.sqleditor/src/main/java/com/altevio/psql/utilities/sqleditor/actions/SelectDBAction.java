/*
 * Action that lets the user pick the database for the attached SQL editor through a SelectDbDialog
 * preset with the editor's current database.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class controlling the "Select Database" action logic.
 */
public class SelectDBAction extends BaseAction {

    public SelectDBAction() {
	    super();
	}

	public SelectDBAction(SQLEditor sqlEditor) {
        super(sqlEditor);
	}

	/*
     * (non Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
    	if (sqlEditor != null) {
	        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			SelectDbDialog dlg = new SelectDbDialog(shell);
			dlg.setDatabase(sqlEditor.getDatabase());
			dlg.open();
	
			// Runs after the dialog closes, however it was closed, so the editor takes whatever
			// database the dialog then holds.
			sqlEditor.setDatabase(dlg.getDatabase());
    	}
    }
}
