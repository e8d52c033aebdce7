package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

/**
 * Class controlling the "Execute All Statements and Display Results to Text" action logic.
 */
public class ExecAllAction extends BaseAction {

    public ExecAllAction() {
	    super();
	}

	public ExecAllAction(SQLEditor sqlEditor) {
        super(sqlEditor);
	}

	/*
     * (non Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
    	// Does nothing without an attached editor; every statement in the editor is sent together
    	// to the text output.
    	if (sqlEditor != null) {
			String[] strings = sqlEditor.getAllSqlStrings();
			SqlEditorPlugin.getExecutionController().executeSQLInText(sqlEditor, strings);
    	}
    }
}
