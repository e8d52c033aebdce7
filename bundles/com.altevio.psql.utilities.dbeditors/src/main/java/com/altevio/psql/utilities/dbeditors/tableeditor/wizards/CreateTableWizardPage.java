/*
 * Page where the user enters the new table's name. The name is checked against the database's
 * length and character limits and against the names of existing tables and views. pageVisible
 * disables the field, builds the validator and runs PopulateValidaterTask, either as a background
 * job or inline, to exclude those existing names. The task re-enables the field on the UI thread.
 * checkComplete then uses the validator, and applyPage stores the trimmed text in the wizard's
 * model.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.wizards;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateTableWizardPage extends WizardPageExt
{
	private Text tableNameTF;
	/**
	 * Created in pageVisible, so checkComplete must not run before the page has been shown.
	 */
	private BaseTextInputValidater tableNameValidater;
	
	private boolean runAsync;
	/**
	 * Captured in pageVisible so the task, which may run off the UI thread, can post UI updates.
	 */
	private Display display;
	
	public CreateTableWizardPage(String name, boolean runAsync)
	{
		this( name, Messages.NEW_TABLE_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_TABLE_WIZARD_CREATE_PG_DESC.get(), null, runAsync );
	}
	
	public CreateTableWizardPage( String name, String title, String description, ImageDescriptor titleImageDescriptor, boolean runAsync )
	{
		super( name, title, description, titleImageDescriptor );

		this.runAsync = runAsync;
	}
	
	@Override
	public void applyPage()
	{
		CreateTableWizardModel pageModel = (CreateTableWizardModel)((WizardExt)getWizard()).getModel();
		// Surrounding whitespace is trimmed before storing, so " t1 " is saved as "t1".
		pageModel.setTableName( tableNameTF.getText().trim() );
	}
	
	@Override
	public void pageVisible()
	{
		// The field stays disabled until the existing table and view names have been excluded from
		// the validator.
		tableNameTF.setEnabled( false );
		
		display = tableNameTF.getDisplay();
		
		IDatabase database = ((DatabaseContextModel)getModel()).getDatabase();
		
		// limit kind 5 is used for table names
		DBIdentifierLimits limitsObj = ((IServerDatabase)database).getLimitsObj();
		tableNameValidater = new DBObjectNameValidator(database.getEncoding(),
		                                               tableNameTF, 
		                                               limitsObj.getMaxLenLimit( 5 ), 
		                                               limitsObj.getInvalidCharStr( 5 ), 
		                                               true );
		
		PopulateValidaterTask popuateValidaterTask = new PopulateValidaterTask();
		
		// The async path waits at most 4 seconds. If loading is still going, a warning is shown
		// until the task clears it with setMessage(null).
		if( runAsync ) 
		{
			final String groupName = JobDescUtil.getWizardLoadIntialDataDesc( getWizard().getWindowTitle() );
			final PCCJobExecutor.JobContext context = new PCCJobExecutor.JobContext( database, this, true, false, groupName );
			
			PCCJobExecutor.INSTANCE.executeSQLJob( popuateValidaterTask, context );
			
			synchronized( popuateValidaterTask )
			{
				try { if( !popuateValidaterTask.hasCompleted() ) popuateValidaterTask.wait( 4000 ); } catch( InterruptedException e ) {}
			}
			
			if( !popuateValidaterTask.hasCompleted() )
				setMessage( Messages.NEW_TABLE_WIZARD_CREATE_PG_SQL_PENDING.get(), IMessageProvider.WARNING  );
		}
		else
		{
			// Exceptions from the inline run are ignored here; the task posts its own error
			// dialog.
			try 
			{
				popuateValidaterTask.run( null );
			} catch( Exception e ) 
			{
			}
		}		
		
		// Connects the validator to the page once it exists and loading has started.
		new WizardPageValidateHandler( this, tableNameValidater );
	}
		
	
	
	@Override
	public void createContent(Composite parent)
	{
		Composite comp = new Composite( parent, SWT.NULL );
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		
		comp.setLayout( layout );
		tableNameTF = createLabeledTF( comp, Messages.NEW_TABLE_WIZARD_CREATE_PG_NAME.get(), 30 );
		
		// The page starts incomplete; checkComplete marks it complete once the validator accepts
		// the name.
		setPageComplete( false );
	}
	
	@Override
	public void checkComplete()
	{
		setPageComplete( tableNameValidater.isValid() );
	}
	
	private Text createLabeledTF( Composite parent, String labelText, int maxCharCount )
	{
		final Label nameLabel = new Label( parent, SWT.NULL );
		nameLabel.setText(labelText);
		
		// 30 is passed as the TextField's maxCharCount.
		final Text textField = new TextField( parent, maxCharCount );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		textField.setLayoutData(data);
		
		return textField;
	}

	class PopulateValidaterTask implements IRunnableWithProgress
	{

		private AtomicBoolean completed = new AtomicBoolean();
		
		public void run( IProgressMonitor monitor )
		{
			final IDatabase database = ((DatabaseContextModel)getModel()).getDatabase();

			// Excluding these names makes any existing table or view name fail validation.
			try
			{
				((DBObjectNameValidator)tableNameValidater).excludeFacetStrings( database.getTables() );
				((DBObjectNameValidator)tableNameValidater).excludeFacetStrings( database.getViews() );
				
				display.asyncExec( new Runnable() {
					public void run() {
						
						// check if this wizard has already been disposed
						if( tableNameTF.isDisposed() )
							return;
						
						setMessage( null );
						tableNameTF.setEnabled( true );
						tableNameTF.setFocus();
					}
			    } );
			}
			catch( final Exception ex )
			{
				// On failure, the error is shown and the wizard's shell closed, both on the UI
				// thread.
				display.asyncExec( new Runnable() {
					public void run()
					{
						DBEditorsPlugin.getDefault().showDialogAndLog( ex );
						getShell().close();
					}
				});
			}
			finally
			{
				// Set in finally so pageVisible's wait and pending check see completion whether
				// loading succeeded or failed.
				completed.set( true );
			}
		}
		
		public boolean hasCompleted()
		{
			return completed.get();
		}
	}

	
}
