/*
 * Runs the data export wizard for a table selected in the workbench. init builds an
 * ImpExpWizardModel from that table and must run before the page is created, because ExportPage
 * reads the table name from the model. addPages registers a single ExportPage with a
 * SequentialPageController. finish reads the values the page stored in the model and runs the
 * export helper under a busy cursor. It reports failures in a dialog and otherwise shows the
 * exported row count.
 */
package com.altevio.psql.utilities.ui.wizards.exportdata;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.ImpExpWizardModel;
import com.altevio.psql.utilities.ui.wizards.ImportExportHelper;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Export Database Wizard  
 */
public class ExportWizard extends WizardExt implements INewWizard {

	/**
	 * Row count returned by the last export; shown in the completion box.
	 */
	private int count;

	/**
	 * Set when the export fails or is interrupted.
	 */
	private boolean failed;


	public ExportWizard() {
		super(Messages.EXP_WIZARD_TITLE.get());

		//Set wizard images
		setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_db.gif"));//$NON-NLS-1$
		//Set help page id
		setHelpContextId("com.altevio.psql.utilities.ui.exportData");
	}

	@Override
	public void finish() throws Exception {
		ImpExpWizardModel model = (ImpExpWizardModel) getModel();
		// Despite its name, targetTable holds the output file path.
		final String targetTable = model.getFile();
		final char delim = model.getDelim();
		final IDatabase sourceDB = model.getDatabase();
		final String sqlString = model.getSqlExportStr();
		final String encoding = model.getEncoding();
		final boolean isFirstRowHeader = model.isFirstRowHeader(); 		
		// Without a file path, nothing is exported and no message is shown.
		if( targetTable == null || targetTable.length() == 0)
			return;
		// Reset so that a failure in an earlier run does not suppress this run's completion box.
		failed = false;

		try {

			// busyCursorWhile runs the runnable outside the UI thread and blocks until it ends.
			// count and failed are written there and read after it returns.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) {
							monitor.beginTask("Export records from table", IProgressMonitor.UNKNOWN);
							// Export errors are reported here and not rethrown. They set failed,
							// so the completion box below does not open.
							try {
								// The helper's return value becomes the row count shown in the
								// completion box.
								count = ImportExportHelper.
								exportSQLColumnsDelimitedText(sourceDB, sqlString, targetTable,
										delim, isFirstRowHeader, encoding, monitor, Messages.EXP_WIZARD_TITLE.get());
								monitor.worked(1);
							} catch (DBException e) {
								failed = true;
								showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
								return;
							} catch (SQLException e) {
								failed = true;
								showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
								return;
							} catch (IOException e) {
								failed = true;
								showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
								return;
							} catch (Exception e) {
								failed = true;
								showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
								return;
							} finally{
								// Runs on success and on every caught failure, so the monitor is
								// always closed.
								monitor.done();
							}
						}
					});
		} catch (Exception e) {
			// Catches what busyCursorWhile itself throws, such as an interruption, since errors
			// inside run are handled there.
			failed = true;
			DBNavigatorPlugin.getDefault().showDialog(e);
		}
		if (failed)
			return;
		MessageBox mb = new MessageBox(getShell(), SWT.OK);
		// Parameters for the completion text: 42 rows from table orders give {"42", "orders"}.
		String[] param = {String.valueOf(count), ((ImpExpWizardModel) getModel()).getTable().getName() };
		mb.setMessage(Messages.EXP_WIZARD_COMPLETE_MSG.get(param));
		mb.setText(Messages.EXP_WIZARD_TITLE.get());
		mb.open();		
	}

	@Override
	public void addPages() {

		List<WizardPageExt> allPages = new ArrayList<WizardPageExt>();
		// The only page, with no description.
		allPages.add(new ExportPage( "ExportPage", Messages.EXP_WIZARD_TITLE.get(), null));

		SequentialPageController controller = new SequentialPageController();
		for (int i = 0; i < allPages.size(); i++) {
			WizardPageExt page = allPages.get(i);
			addPage(page);
			controller.addPage(page);
		}
		// Set after all pages have been added to both the wizard and the controller.
		setController(controller);

	}

	// exporter object init
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IDatabase database = null;
		
		// A model is set only when the first selected element is an ITable; any other selection
		// leaves the wizard without one.
		Object obj = (IFacet) selection.getFirstElement();
		if (obj instanceof ITable) {
			ITable table = (ITable) obj;
			ImpExpWizardModel model = new ImpExpWizardModel();
			model.setMetadata(table);
			model.setTable(table);
			database = table.getDatabase();
			model.setDatabase(database);
			// The server is taken from the table's database.
			model.setServer(database.getServer());
			setModel(model);
		}
	}

}
