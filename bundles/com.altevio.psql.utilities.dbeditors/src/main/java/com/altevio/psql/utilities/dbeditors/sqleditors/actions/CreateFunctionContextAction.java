/*
 * Context-bound function action: uses the selected member's database, does nothing without one,
 * and numbers its editor names with its own counter.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateFunctionContextAction extends BaseDbObjectAction{
	private static int newNum = 1;
	
	public CreateFunctionContextAction() {
		super(true, "CREATE FUNCTION <procname> ", Messages.OBJECT_TYPE_FUNCTION.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_FUNCTION.get() + newNum++;
	}
}
