/*
 * Context-bound view action: needs a selected database member, and its counter is separate from
 * CreateViewAction's, so names can repeat.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateViewContextAction extends BaseDbObjectAction{
	private static int newNum = 1;

	public CreateViewContextAction() {
		super(true, "CREATE VIEW <viewname> AS ", Messages.OBJECT_TYPE_VIEW.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_VIEW.get() + newNum++;
	}
}
