/*
 * Builds a three-page import wizard made of a definition page, the progress page that runs the
 * import and a summary page, visited in order through a SequentialPageController. init takes the
 * first selected element as the target database and wraps it, together with the Display, in the
 * model the pages share. Finish is offered only on the summary page, and finish itself does
 * nothing.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.dbeditors.schema.model.ImportSchemaWizardModel;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ImportSchemaWizard extends WizardExt implements INewWizard {
    /**
     * Kept from the constructor because init needs it to build the model.
     */
    private Display display;

    public ImportSchemaWizard(Display display) {
	super("Import Database Schema");
	this.display = display;
	setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_db.gif"));
	TrayDialog.setDialogHelpAvailable(true);
	setHelpContextId("com.altevio.psql.utilities.ui.exportData");
    }

    public void addPages() {
	List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
	pages.add(new ImportDefWizardPage("DefPage", "Import Database Schema", "Import the "));
	pages.add(new ImportProgressWizardPage("ProgressPage", "Export Database Schema", ""));
	pages.add(new ImportSummaryWizardPage("SummaryPage", "Export Database Schema",
		"Database Schema exported"));

	SequentialPageController controller = new SequentialPageController();
	// Each page is added to the wizard and to the controller in the same order, and that list
	// order is the order the controller is given.
	for (int i = 0; i < pages.size(); i++) {
	    WizardPageExt page = pages.get(i);
	    addPage(page);
	    controller.addPage(page);
	}
	setController(controller);
    }

    /**
     * @see com.altevio.ui.wizard.WizardExt#finish()
     */
    public void finish() throws Exception {
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     * org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
	// The cast requires the first selected element to be an IDatabase, or it throws
	// ClassCastException; an empty selection yields a null database.
	IDatabase database = (IDatabase) selection.getFirstElement();
	setModel(new ImportSchemaWizardModel(display, database));
    }

    public boolean canFinish() {
    	WizardPageExt currentPage = (WizardPageExt)getCurrentPage();
    	// On every page except the summary page canFinish returns false.
    	if (currentPage instanceof ImportSummaryWizardPage) {
    		return true;
    	}
    	return false;
    }
}
