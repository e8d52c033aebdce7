package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

/**
 * Class controlling the "Execute Selected Statement and Display Results to Grid" action logic.
 */
public class ExecInGridAction extends BaseAction {

    public ExecInGridAction() {
        super();
    }

    public ExecInGridAction(SQLEditor sqlEditor) {
        super(sqlEditor);
    }

    /*
     * (non Javadoc)
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        // Does nothing without an attached editor; only the statement at the current position
        // runs, with its results shown in the grid.
        if (sqlEditor != null) {
			String s = sqlEditor.getCurrentSqlString();
			SqlEditorPlugin.getExecutionController().executeSQLInGrid(sqlEditor, s);
        }
    }
}
