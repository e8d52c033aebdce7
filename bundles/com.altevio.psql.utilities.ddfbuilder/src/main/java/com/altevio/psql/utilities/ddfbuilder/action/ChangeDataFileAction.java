/*
 * For a single selected table, opens the change-data-file dialog and, when it is confirmed with
 * OK, removes the table from the tree, has the table manager fire a refresh event for the table's
 * database, and refreshes the table's parent.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTableMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ChangeDataFileDlg;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ChangeDataFileAction extends ViewBaseAction
{	
	public ChangeDataFileAction()
	{
	};

	public void run(IAction action)
	{
		IStructuredSelection selTbl =  getStructuredSelection();
		// Acts only when the selection is exactly one DDFTable; any other selection does nothing.
		if (selTbl.size() == 1 &&
			selTbl.getFirstElement() instanceof DDFTable)
		{
			DDFTable table = (DDFTable)selTbl.getFirstElement();
			ChangeDataFileDlg dialog = new ChangeDataFileDlg(getShell(), table);
			if (dialog.open() ==  dialog.OK)
			{
				try
				{
					table.removeFromParent();
					table.setParent(null);
					DDFTableMgr mgr = DDFTableMgr.getInstance();
					// The refresh event identifies the database by its name, not by object.
					mgr.fireDatabaseRefreshEvent(table.getDatabase().getName());
					
					table.getParent().refresh();
				}
				catch (CoreException e)
				{
					// Errors here are only logged, with no dialog shown.
					DDFBuilderPlugin.getDefault().log(e);
				}
			}
		}
	}
}
