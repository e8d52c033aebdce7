/*
 * When run, casts the first element of the current structured selection to IDatabase and keeps it
 * in a local variable.
 */
package com.altevio.psql.utilities.dbeditors.schema.actions;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import org.eclipse.jface.action.IAction;

public class TestSchemaAction extends ViewBaseAction {

	@Override
	public void run(IAction action) {
		IDatabase database = (IDatabase)getStructuredSelection().getFirstElement();
	}
	
}
