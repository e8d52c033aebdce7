/*
 * Function action that asks for a database in a dialog; editor names are the function label plus a
 * class-wide counter starting at 1.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateFunctionAction extends BaseDbObjectAction{
	private static int newNum = 1;
	
	public CreateFunctionAction() {
		super(false, "CREATE FUNCTION <procname> ", Messages.OBJECT_TYPE_FUNCTION.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_FUNCTION.get() + newNum++;
	}
}
