package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.metadata.MetaDataSelectionMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

// Creates a COBOL Table Definition by selecting a file and bringing up
// a new COBOL Table Definition Editor.
// 
public class CreateCOBOLTableDefinitionAction extends ViewBaseAction {

	/**
	 * Run the action.
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		
		//  Make sure only one structured object is selected.
		IStructuredSelection selection = getStructuredSelection();
		// Does nothing unless exactly one element is selected.
		if(selection.size()!=1) {
			return;
		}
		
		DdfController controller = DdfController.getController();
		final IFacet facet = (IFacet)selection.getFirstElement();
		
		//  Allow a table or file to be selected.
		IFacet newFacet = facet;
		// For a selected table its record file is used.
		if(facet instanceof DDFTable) {
			newFacet = ((DDFTable) facet).getBtrieveFileSet();
		}
		
		final DDFBtrieveFileSet ddftbf = (DDFBtrieveFileSet)newFacet;
		
		// The editor is opened before the selection event, so the new composite is already
		// registered when the file set is published.
		controller.showCOBOLTableDefinitionEditor(ddftbf.getFileName());
		
		//  Select this file set. 
		MetaDataSelectionMgr.getInstance().fireSelectionChangedEvent(ddftbf);
	}
}
