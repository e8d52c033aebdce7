/*
 * Asks the shared DdfController for the SQL rows of the selected table, using the table's database
 * and name, with false as the last argument.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

import org.eclipse.jface.action.IAction;

/**
 * Edit SQL definition -- brings up SQL editor
 */

public class EditSQLAction extends ViewBaseAction
{
	public void run(IAction action)
	{
	
		// Any exception, including a failed cast when the selection is not a DDFTable, is shown
		// and logged through the SQL editor plugin.
		try
		{
			DDFTable ddfTable = (DDFTable)((IFacet)selection.getFirstElement());
			DdfController.getController().getSQLTableRows(ddfTable.getDatabase(), ddfTable.getName(), false);
		}
		catch(Exception e)
		{
			SqlEditorPlugin.getDefault().showDialogAndLog(e);
		}
	}
}
