/*
 * Export wizard that assembles its three pages in a fixed order: definition, progress, summary.
 * Each page is registered both with the wizard and with a SequentialPageController that drives
 * navigation. init builds the shared ExportSchemaWizardModel from the first selected element.
 * Finish is allowed only on the summary page, and finish itself does nothing.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.dbeditors.schema.model.ExportSchemaWizardModel;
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

/**
 * Export Database Schema Wizard
 * 
 */
public class ExportSchemaWizard extends WizardExt implements INewWizard
{
  private Display display;

  /**
   * The Display is kept so that init, which receives none, can hand it to the model.
   */
  public ExportSchemaWizard(Display display)
  {
    super("Export Database Schema");
    this.display = display;
    setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_db.gif"));
    TrayDialog.setDialogHelpAvailable(true);
    setHelpContextId("com.altevio.psql.utilities.ui.exportData"); //$NON-NLS-1$

  }


  @Override
  public void addPages()
  {
    // create the pages
    List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
    // The pages are added to the wizard and to the controller in this same list order, so the two
    // sequences always agree.
    pages.add(new ExportDefWizardPage("DefPage", "Export Database Schema", "Export database schema to a SQL scripts file."));
    pages.add(new ExportProgressWizardPage("ProgressPage", "Export Database Schema", ""));
    pages.add(new ExportSummaryWizardPage("SummaryPage", "Export Database Schema", "Database Schema exported"));

    final SequentialPageController controller = new SequentialPageController();

    // Add the pages to the wizard
    for (int i = 0; i < pages.size(); i++)
    {
      final WizardPageExt page = pages.get(i);
      addPage(page);
      controller.addPage(page);
    }

    setController(controller);

  }


  @Override
  public void finish() throws Exception
  {

  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // The cast requires the first selected element to be an IDatabase; any other type throws
    // ClassCastException, and an empty selection yields null.
    IDatabase db = (IDatabase) selection.getFirstElement();
    setModel(new ExportSchemaWizardModel(display, db));

  }

  @Override
  public boolean canFinish()
  {
    // Because of this check, the user cannot finish from the definition or progress pages.
    return getCurrentPage() instanceof ExportSummaryWizardPage;
  }
}
