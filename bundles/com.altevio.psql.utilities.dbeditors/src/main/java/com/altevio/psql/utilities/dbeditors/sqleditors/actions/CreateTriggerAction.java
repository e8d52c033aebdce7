/*
 * Trigger action that asks for a database in a dialog; editor names are the trigger label followed
 * by 1, then 2, and so on.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateTriggerAction extends BaseDbObjectAction{
	private static int newNum = 1;
	public CreateTriggerAction() {
		super(false, "CREATE TRIGGER <triggername> ", Messages.OBJECT_TYPE_TRIGGER.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_TRIGGER.get() + newNum++;
	}
}
