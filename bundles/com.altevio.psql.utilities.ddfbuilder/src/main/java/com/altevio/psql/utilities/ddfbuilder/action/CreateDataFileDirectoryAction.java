/*
 * Adds a data file directory to a database's data path set, selected either directly or through
 * one of its data paths in the tree. The database's existing directories are collected in upper
 * case and passed to the new-path dialog, and a non-empty path chosen there is added to the set.
 * DBExceptions from reading or adding the directories are shown as a message through the
 * controller.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPathSet;
import com.altevio.psql.utilities.ui.config.db.NewDataPathDialog;

import java.util.HashSet;

import org.eclipse.jface.action.IAction;

/**
 *	Action class for adding a data file directory to a database in the tree-view
 */
public class CreateDataFileDirectoryAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		// Multi-selections and empty selections do nothing.
		if (selection.size() == 1)
		{
			DdfController ddfController = DdfController.getController();

			//
			// Use the enclosing data path set when a single data path is selected
			//
			IFacet facet = (IFacet)selection.getFirstElement();
			
			// A selected data path is replaced by its parent, so both selections reach the same
			// set.
			if (facet instanceof DDFDataPath)
				facet = facet.getParent();
			
			DDFDataPathSet dataPathSet = (DDFDataPathSet)facet;
			
			try
			{
				String[] dirs = dataPathSet.getDatabase().getDataFileDirectories();
				HashSet<String> dirSet = new HashSet<String>();
				
				for (int i = 0; i < dirs.length; i++) {
					// Upper-casing merges paths that differ only by case, for example "d:\data"
					// and "D:\Data" both become "D:\DATA".
					dirSet.add(dirs[i].toUpperCase());
				}

				NewDataPathDialog dataPathDlg = new NewDataPathDialog(getShell(), dirSet);
				dataPathDlg.open();
				
				String datadir = null;
				// A null or empty result adds nothing.
				if ((datadir = dataPathDlg.getDataPath()) != null && datadir.length() > 0)
				{
					dataPathSet.addDataFileDirectory(datadir);
				}
			}
			
			catch (DBException e)
			{
				// Only the exception message reaches the user.
				ddfController.showMessage(e.getMessage());
			}
		}	
	}
}
