package com.altevio.psql.utilities.ui.wizards.importdata;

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
 * Single-page wizard that imports a delimited text file into the table selected when it was
 * launched.
 */
public class ImportWizard extends WizardExt implements INewWizard {
	/**
	 * Set inside the runnable and read after it returns. If the import fails, it keeps its earlier
	 * value and no completion message is shown.
	 */
	int count = 0;

	/**
	 * Set inside the runnable when the import fails, so the completion dialog is not shown.
	 */
	boolean importFailed = false;
	
	/**
	 * Creates a new importWizard instance to import data into database.
	 */
	public ImportWizard() {
		super(Messages.IMP_WIZARD_TITLE.get());
		setDefaultPageImageDescriptor(DBNavigatorPlugin
				.getImageDescriptor("wizban/new_db.gif")); //$NON-NLS-1$
		setHelpContextId("com.altevio.psql.utilities.ui.importData"); //$NON-NLS-1$
	}

	/**
	 * This method will be called when user responds to Finish button on the
	 * last page of the wizard
	 * 
	 * @throws Exception
	 */
	public void finish() throws Exception {
		ImpExpWizardModel expModel = (ImpExpWizardModel)getModel();
		final ITable table = expModel.getTable();
		final IDatabase database = expModel.getDatabase();
		final String filename = expModel.getFile();
		final char delim = expModel.getDelim();
		final boolean isFirstRowHeader = expModel.isFirstRowHeader();
		final String encoding = expModel.getEncoding();
		final ITable.Column[] columns = expModel.getSQLColumnList();

		// Returns without importing and without showing the feedback dialog.
		if (table == null || table.equals(""))
			return;

		importFailed = false;
		try {
			// Model values are copied into finals beforehand so the anonymous runnable can capture
			// them.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
				new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// UNKNOWN is used because the helper call reports no progress of its own.
						// One unit of work is logged when it returns.
						monitor.beginTask("Importing records into table", IProgressMonitor.UNKNOWN);
						
						try {
							count = ImportExportHelper.ImportDelimitedTextSQLColumns(
										database,
										table, 
										columns,
										filename, delim, isFirstRowHeader, encoding);
							
							monitor.worked(1);
						} catch (DBException e) {
							// Failures are reported here, inside the runnable, so busyCursorWhile
							// itself returns normally.
							importFailed = true;
							showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
						} catch (Exception e) {
							importFailed = true;
							showDialogAndLog(DBNavigatorPlugin.getDefault(), e);
						} finally{
							monitor.done();
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (importFailed)
			return;

		//Import Feedback dialog
		MessageBox dlg = new MessageBox(this.getShell(), SWT.OK);
		// The message arguments are the imported row count and the table name.
		String[] args = { count + "", expModel.getTable().getName() };
		dlg.setMessage(Messages.IMP_WIZARD_COMPLETE_MSG.get(args));
		dlg.setText(Messages.IMP_WIZARD_TITLE.get());
		dlg.open();
	}

	public void addPages() {
		List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
		pages.add(new ImportPage("ImportWizard",	 Messages.IMP_WIZARD_TITLE.get(), null));
		
		SequentialPageController controller = new SequentialPageController();
		for(int i = 0; i < pages.size(); i++) {
			WizardPageExt page = pages.get(i);
			addPage(page);
			controller.addPage(page);
		}
		
		setController(controller);
	}
	/**
	 * Sets the initial selection for the wizard. Finds the table that
	 * the wizard operates on.
	 * 
	 * @param selection
	 *            the initially selected element in the workbench when the
	 *            wizard is launched
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The first selected element must be an ITable. Anything else, including an empty
		// selection, ends in a ClassCastException.
		IFacet metadata = (IFacet)selection.getFirstElement();
		if (metadata instanceof ITable) {
			ITable table = (ITable)metadata;
			ImpExpWizardModel model = new ImpExpWizardModel();
			model.setMetadata(table);
			model.setTable(table);
			model.setDatabase(table.getDatabase());
			model.setServer(table.getDatabase().getServer());
			setModel(model);
		} else {
			throw new ClassCastException();
		}
	}

}
