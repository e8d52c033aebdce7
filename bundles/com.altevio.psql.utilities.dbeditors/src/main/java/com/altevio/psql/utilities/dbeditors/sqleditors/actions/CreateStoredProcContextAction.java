/*
 * Context-bound stored procedure action: needs a selected database member and numbers its editor
 * names with a counter separate from the dialog action's.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateStoredProcContextAction extends BaseDbObjectAction{
	private static int newNum = 1;
	public CreateStoredProcContextAction() {
		super(true, "CREATE PROCEDURE <procname> ", Messages.OBJECT_TYPE_PROCEDURE.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_STOREDPROC.get() + newNum++;
	}
}
