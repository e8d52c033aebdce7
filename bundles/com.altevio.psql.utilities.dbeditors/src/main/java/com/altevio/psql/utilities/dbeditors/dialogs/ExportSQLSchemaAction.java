package com.altevio.psql.utilities.dbeditors.dialogs;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import org.eclipse.jface.action.IAction;

/**
 * Opens the Export SQL schema dialog on the selected tables or database.
 */
public class ExportSQLSchemaAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		new ExportSQLSchemaDlg(getShell(), getStructuredSelection()).open();
	}
}
