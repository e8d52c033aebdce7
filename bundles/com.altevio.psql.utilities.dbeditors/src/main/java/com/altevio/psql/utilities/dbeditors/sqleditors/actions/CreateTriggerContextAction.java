/*
 * Context-bound trigger action: uses the selected member's database, does nothing without one, and
 * keeps its own editor-name counter starting at 1.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateTriggerContextAction extends BaseDbObjectAction{
	private static int newNum = 1;
	public CreateTriggerContextAction() {
		super(true, "CREATE TRIGGER <triggername> ", Messages.OBJECT_TYPE_TRIGGER.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_TRIGGER.get() + newNum++;
	}
}
