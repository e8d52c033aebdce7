/*
 * Casts the first selected element to DDFDataPath and passes it to the shared DdfController, which
 * shows the Btrieve definition editor for it.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action called from view to edit a Btrieve definition
 */

public class EditBtrieveDefinitionAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		IStructuredSelection sel = getStructuredSelection();
		
		// Assumes the first selected element is a DDFDataPath; any other element fails the cast.
		DDFDataPath ddp = (DDFDataPath)sel.getFirstElement();
		DdfController.getController().showBtrieveDefinitionEditor(ddp);
	}
}
