package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

/**
 * Class controlling the "Execute Selected Statement and Display Results to Text" action logic.
 */
public class ExecInTextAction extends BaseAction {

    public ExecInTextAction() {
	    super();
	}

	public ExecInTextAction(SQLEditor sqlEditor) {
        super(sqlEditor);
	}

	/*
     * (non Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
    	// Does nothing without an attached editor; only the current statement runs, and its
    	// results go to the text output.
    	if (sqlEditor != null) {
			String s = sqlEditor.getCurrentSqlString();
			SqlEditorPlugin.getExecutionController().executeSQLInText(sqlEditor, s);
    	}
    }
}
