package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPathSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFSQLTableSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This class handles the editing of a COBOL Table Definition.
 */
public class EditCOBOLTableDefinitionAction extends ViewBaseAction {

	/**
	 * Run the action.
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		
		//  Make sure exactly one table is selected.
		IStructuredSelection selection = getStructuredSelection();
		// Returns silently unless the selection is exactly one table.
		if(selection.size()!=1) {
			return;
		}
		if(!(selection.getFirstElement() instanceof DDFTable)) {
			return;
		}
		
		DdfController controller = DdfController.getController();
		
		final DDFTable ddfTable = (DDFTable)selection.getFirstElement();
		
		DDFBtrieveFileSet ddftbf = null;		
		
		//  Find the Btrieve file set that holds the table's data file.
		IFacet parent = ddfTable.getParent();
		// A table under an SQL table set is matched to its file set by file name in the data
		// paths. Otherwise the parent itself is the file set.
		if(parent instanceof DDFSQLTableSet) {
			DDFDatabase database = (DDFDatabase)parent.getParent();
			boolean found = false;
			String dataPaths[] = null;
			
			//  Get the data file directory paths for the data base
			//  associated with the DDF selected.
			try {
				dataPaths =	database.getDatabase().getDataFileDirectories();
			} catch (RuntimeException e) {
				DdfController.showError(new DBException(e));
				// If the data paths cannot be read, the error is shown and no editor is opened.
				return;
			}
			
			// The search stops at the first data path that holds the table name plus ".mkd" in
			// upper case, e.g. table "Orders" looks for "ORDERS.MKD". If no path matches, ddftbf
			// stays null.
			for(int i=0;!found && i<dataPaths.length; i++) {
				String path = dataPaths[i];
				// The data path set and the entry for each path must exist, or a
				// NullPointerException follows.
				DDFDataPathSet pathSet =
						(DDFDataPathSet)database.getItem(Messages.DataPaths);
				DDFDataPath dataPath = 
						(DDFDataPath)pathSet.getItem(path);
				ddftbf = (DDFBtrieveFileSet)dataPath.getItem(
						(ddfTable.getName() + ".mkd"). //$NON-NLS-1$
						toUpperCase());
				if(ddftbf!=null) {
					found = true;
				}
			}
		} else {
			ddftbf = (DDFBtrieveFileSet)parent;
		}
		
		//  Create the table editor.
		controller.showCOBOLTableDefinitionEditor(ddfTable.getName());
		
		//  Fire a table selection event.
		try {
			// A runtime error while publishing the selection is shown to the user; any other
			// error is printed. The editor stays open.
			MetaDataSelectionMgr.getInstance().fireSelectionChangedEvent(ddfTable);
		} catch(RuntimeException e) {
			DdfController.showError(new DBException(e));
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
