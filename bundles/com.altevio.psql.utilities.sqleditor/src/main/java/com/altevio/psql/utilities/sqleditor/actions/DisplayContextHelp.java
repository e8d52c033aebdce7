/*
 * Binds the workbench show-information command to this editor, so running it makes the editor's
 * hover manager display context help.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;

public class DisplayContextHelp extends BaseAction {
	public DisplayContextHelp(final SQLEditor pSqlEditor) {
		super(pSqlEditor);
		setActionDefinitionId("org.eclipse.ui.edit.text.showInformation");
	}

	public void run() {
		sqlEditor.getHoverManager().displayContextHelp();
	}
}
