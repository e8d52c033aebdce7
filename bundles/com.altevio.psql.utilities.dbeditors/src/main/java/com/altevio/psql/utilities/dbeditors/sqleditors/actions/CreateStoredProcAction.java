/*
 * Stored procedure action that asks for a database in a dialog; editor names add a class-wide
 * counter to the label, starting at 1.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateStoredProcAction extends BaseDbObjectAction{
	private static int newNum = 1;
	public CreateStoredProcAction() {
		super(false, "CREATE PROCEDURE <procname> ", Messages.OBJECT_TYPE_PROCEDURE.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_STOREDPROC.get() + newNum++;
	}
}
