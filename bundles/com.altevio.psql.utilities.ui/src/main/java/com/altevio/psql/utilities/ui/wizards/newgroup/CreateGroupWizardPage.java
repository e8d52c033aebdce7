/*
 * Page that asks for the name of a new database group and validates it against names that already
 * exist. When the page becomes visible it disables the name field and starts a background job that
 * loads group names, user names and identifier limits. It then waits up to four seconds and shows
 * a pending message if loading is still in progress. The job then builds the validator on the UI
 * thread, applies the limits and re-enables the field; any failure is reported and the wizard
 * shell is closed.
 */
package com.altevio.psql.utilities.ui.wizards.newgroup;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IGroupSet;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IUserSet;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateGroupWizardPage extends WizardPageExt
{
	/**
	 * Captured in pageVisible so the background job can post work to the UI thread.
	 */
	private Display display;
	private Text groupNameTF;
	/**
	 * Assigned only by the UI runnable after loading, so page completeness depends on it existing.
	 */
	private DBObjectNameValidator groupValidater; 

	public CreateGroupWizardPage(String pageName)
	{
		super(pageName, Messages.NEW_GROUP_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_GROUP_WIZARD_CREATE_PG_DESC.get(), null);
	}

	public CreateGroupWizardPage(String pageName, String title, String description, ImageDescriptor imageDesc)
	{
		super(pageName, title, description, imageDesc);
	}
	
	public void applyPage() 
	{
	  CreateGroupWizardModel model = (CreateGroupWizardModel)((WizardExt)getWizard()).getModel();
	  // Stores the trimmed name, so surrounding spaces never reach the model.
	  model.setGroupName(groupNameTF.getText().trim());
	}
	
	public void pageVisible() 
	{					
		// Kept disabled until the validator exists, so no name can be typed before it can be
		// checked.
		groupNameTF.setEnabled(false);
		display = groupNameTF.getDisplay();
		
		IDatabase database = ((DatabaseContextModel)getModel()).getDatabase();
		PopulateValidatersTask task = new PopulateValidatersTask();
		String jobDesc = JobDescUtil.getWizardLoadIntialDataDesc(getWizard().getWindowTitle());
		PCCJobExecutor.JobContext context = new PCCJobExecutor.JobContext(database, this, true, false, jobDesc);

		PCCJobExecutor.INSTANCE.executeSQLJob(task, context);

		synchronized (task)
		{
			try
			{
				if (!task.hasCompleted())
					task.wait(4000);
			}
			catch (InterruptedException e) {}
		}
		
		// The load is still running; the message stays until the UI runnable clears it.
		if (!task.hasCompleted())
			setMessage(Messages.GROUP_AND_USER_FETCH_PENDING.get(), 2);
	}
	
  	public void createContent(Composite parent)
	{
	    Composite container = new Composite(parent, SWT.NULL);
	    GridLayout layout = new GridLayout();
	    layout.verticalSpacing = 10;
	    layout.numColumns = 2;
	    container.setLayout(layout);
	    
		// The initial limit of 20 is replaced by the database's limit once loading finishes.
		groupNameTF = createLabeledTF(container, Messages.NEW_GROUP_WIZARD_CREATE_PG_NAME.get(), 20);
		// Incomplete until a valid name is entered.
		setPageComplete(false);
	}
		
	public void checkComplete()
	{
		setPageComplete(groupValidater.isValid());
	}
	
	private Text createLabeledTF(Composite parent, String label, int textLimit)
	{
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		TextField tf = new TextField(parent, textLimit);
		tf.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return tf;
	}

	//This is a part of the loading initially data for this wizard
	class PopulateValidatersTask implements IRunnableWithProgress
	{
		private AtomicBoolean completed = new AtomicBoolean();
		
		public void run(IProgressMonitor monitor)
		{
			IDatabase database = ((DatabaseContextModel)getModel()).getDatabase();
			try 
			{
				// Requires the database from the context model to be an IServerDatabase for the
				// limits lookup.
				DBIdentifierLimits limits = ((IServerDatabase)database).getLimitsObj();
				IGroupSet groups = database.getGroups();
				IUserSet users = database.getUsers();
				
				// load the names here, off the UI thread
				groups.getNames();
				users.getNames();

				// Widget work must run on the UI thread, so validator setup is queued there rather
				// than done on the job thread.
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{							
							// The wizard may have been closed while names were loading.
							if (groupNameTF.isDisposed())
								return;
							
							// The maximum length and invalid characters both come from limits
							// index 9, and the text field is given the same length.
							groupValidater = new DBObjectNameValidator(groupNameTF, groups, limits.getMaxLenLimit(9), 
									      								   limits.getInvalidCharStr(9), true);
							groupNameTF.setTextLimit(limits.getMaxLenLimit(9));
							//Do not allow the reserved 'Master' group name
					        groupValidater.addExcludeString("MASTER"); //$NON-NLS-1$
					        //Do not allow group names of existing users for consistent internal mapping of management objects
					        groupValidater.excludeFacetStrings(users);

					        new WizardPageValidateHandler(CreateGroupWizardPage.this, groupValidater);
						}
						catch (CoreException e)
						{
							DBNavigatorPlugin.getDefault().showDialogAndLog(e);
							getShell().close();
							return;
						}
						
						// Clears the pending message set by pageVisible.
						setMessage(null);
						groupNameTF.setEnabled(true);
						groupNameTF.setFocus();
					}
				});
			}
			catch (final Exception e)
			{
				// Errors from the job thread are reported on the UI thread, and the wizard closes
				// because the page cannot validate names without this data.
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						DBNavigatorPlugin.getDefault().showDialogAndLog(e);
						getShell().close();
					}
				});
			}
			finally
			{
				// Set even on failure, so pageVisible's wait check reflects that the job ended.
				completed.set(true);
			}
		}
		
		public boolean hasCompleted()
		{
			return completed.get();
		}
	}
}
