/*
 * View action that asks for a database in a dialog; its template ends with "AS ", and editor names
 * are numbered from 1.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.psql.utilities.dbeditors.Messages;

public class CreateViewAction extends BaseDbObjectAction{
	private static int newNum = 1;

	public CreateViewAction() {
		super(false, "CREATE VIEW <viewname> AS ", Messages.OBJECT_TYPE_VIEW.get());
	}

	@Override
	protected String getInitialDocumentName() {
		return Messages.LABEL_VIEW.get() + newNum++;
	}
}
