/*
 * Runs the import wizard on the current selection. If the wizard then yields a Btrieve file set,
 * that set is inserted into the selected data path.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve.ImportBtrieveXMLWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Action to create a new Btrieve file definition via XML file
 */
public class ImportBtrieveXMLAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		ImportBtrieveXMLWizard wizard = new ImportBtrieveXMLWizard();
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), getStructuredSelection());
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		// open blocks until the wizard closes, so the file set is read only after the user has
		// finished or cancelled.
		dialog.open();
		
		DDFBtrieveFileSet fileSet = wizard.getBtrieveFile();		
		// With no file set from the wizard the tree is left unchanged. Otherwise the first
		// selected element must be a DDFDataPath, or the cast fails.
		if (fileSet!=null)
		{
			DDFDataPath ddp = (DDFDataPath)((IFacet)selection.getFirstElement());
			ddp.insert(fileSet);
		}
	}
}
