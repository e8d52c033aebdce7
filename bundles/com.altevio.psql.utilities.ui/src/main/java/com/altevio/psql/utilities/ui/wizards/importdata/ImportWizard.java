/*
 * Imports rows from a delimited text file into the database table the wizard was opened on. init
 * builds the shared model from the selected table, addPages registers a single page, and finish
 * runs the import as a database job. finish waits up to four seconds for the job. A quick job ends
 * with a message box showing the row count; a slower one keeps running and reports through a toast
 * when it finishes.
 */
package com.altevio.psql.utilities.ui.wizards.importdata;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.ImpExpWizardModel;
import com.altevio.psql.utilities.ui.wizards.ImportExportHelper;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.util.ToastNotification;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ImportWizard extends WizardExt implements INewWizard
{
	public ImportWizard()
	{
		super(Messages.IMP_WIZARD_TITLE.get());
		
		setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_db.gif")); //$NON-NLS-1$
		TrayDialog.setDialogHelpAvailable(true);
		setHelpContextId("com.altevio.psql.utilities.ui.importData");
	}

	/**
	 * Runs FinishTask through the job executor, then waits on the task for at most 4000 ms. It
	 * branches on the task's completed flag and on its count, which stays -1 unless the import
	 * returned a value.
	 */
	public void finish() throws Exception
	{
		ImpExpWizardModel model = (ImpExpWizardModel)getModel();
		
		FinishTask task = new FinishTask();
		String jobDesc = JobDescUtil.getWizardFinishDesc(getWindowTitle());
		PCCJobExecutor.JobContext context = new PCCJobExecutor.JobContext(model.getDatabase(), this, true, false, jobDesc, true);
		
		PCCJobExecutor.INSTANCE.executeSQLJob(task, context);
		synchronized(task)
		{
			try
			{
				if (!task.hasCompleted())
					task.wait(4000);
			}
			catch (InterruptedException e) {}
		}
		
		// Still running after the wait, so the job is left in the background and asked to announce
		// success itself, since no dialog will follow here.
		if (!task.hasCompleted())//else if job background
		{
			showAsyncCompletionDialog();
			task.showToastOnCompletion();
		}
		else if (task.count != -1)//else if job completed fast
		{
	        // Reached only when the task finished and count was assigned, so an early return or an
	        // exception never shows this box.
	        MessageBox msgBox = new MessageBox(getShell(), 32);
	        msgBox.setMessage(getSuccessMsg(task.count));
	        msgBox.setText(Messages.IMP_WIZARD_TITLE.get());
	        msgBox.open();
		}
	}
	
	public void addPages()
	{
		List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
		// A single page, so the sequential controller has only one step.
		pages.add(new ImportPage("ImportWizard",Messages.IMP_WIZARD_TITLE.get(),null)); //$NON-NLS-1$
		
		SequentialPageController sequentialController = new SequentialPageController();
		
		for (int i = 0; i < pages.size(); i++)
		{
			WizardPageExt page = pages.get(i);
			addPage(page);
			sequentialController.addPage(page);
		}
		
		setController(sequentialController);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Requires the first selected element to be an ITable; the database and server are read
		// from it.
		ITable table = (ITable)selection.getFirstElement();
		
		ImpExpWizardModel model = new ImpExpWizardModel();
		// The same table object serves as both the metadata and the import target.
		model.setMetadata(table);
		model.setTable(table);
		model.setDatabase(table.getDatabase());
		model.setServer(table.getDatabase().getServer());
		setModel(model);
	}
	
	private String getSuccessMsg(int count)
	{
		ImpExpWizardModel model = (ImpExpWizardModel)getModel();
		// Formats the completion text with the row count and the target table's name, for example
		// 120 rows into a named table.
		return Messages.IMP_WIZARD_COMPLETE_MSG.get(new Object[] { count, model.getTable().getName() });
	}
	
	/**
	 * Runs the import on the job's thread and publishes its outcome through fields that finish
	 * reads from the UI thread.
	 */
	class FinishTask implements IRunnableWithProgress
	{
		/**
		 * Set only in run's finally block, so it turns true on success, early return or failure
		 * alike.
		 */
		private AtomicBoolean completed = new AtomicBoolean();
		private AtomicBoolean showToast = new AtomicBoolean();
		/**
		 * Sentinel -1 means no row count was produced; finish skips the success box in that case.
		 */
		private int count = -1;

		public void run(IProgressMonitor monitor)
		{
			ImpExpWizardModel model = (ImpExpWizardModel)getModel();
			
			try
			{
				ITable table = model.getTable();
				
				if (table == null || table.equals("")) //$NON-NLS-1$
					return;
				
				// Assigns the row count returned by the import helper, using the delimiter,
				// header-row flag and encoding chosen on the page.
				count = ImportExportHelper.importDelimitedTextSQLColumns(model.getDatabase(), table, model.getSQLColumnList(), model.getFile(),
						model.getDelim(), model.isFirstRowHeader(), model.getEncoding(), monitor);

				monitor.worked(1);
				
				// The toast appears only if finish switched to background mode before this check
				// and the user did not cancel.
				if (!monitor.isCanceled() && showToast.get())
					ToastNotification.showToast(getSuccessMsg(count));
			}
			catch (Exception e)
			{
				// Failures are shown and logged here, and count keeps whatever value it had,
				// normally -1.
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			}
			finally
			{
				completed.set(true);
			}
		}
		
		boolean hasCompleted()
		{
			return completed.get();
		}
		
		void showToastOnCompletion()
		{
			showToast.set(true);
		}
	}

}
