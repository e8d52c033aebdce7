/*
 * Wizard that asks for a database, unless one is preselected and connected, and for a table name,
 * then creates the table and opens it in the table editor. addPages builds the page sequence, and
 * the pages write into the shared CreateTableWizardModel. finish runs FinishTask, which reads that
 * model, creates the table, stores it in m_table and schedules the editor to open on the UI
 * thread. The task runs either as a background SQL job that finish waits on briefly, or directly
 * on the calling thread.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.wizards;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextPage;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CreateTableWizard extends WizardExt implements INewWizard
{
	/**
	 * Set by FinishTask once the database creates the table; null before that or when creation
	 * fails.
	 */
	private ITable m_table;
	
	private boolean useContext;
	private boolean runAsync;
	
	public CreateTableWizard()
	{
		this( null, false );
	}
	
	/**
	 * Runs asynchronously by default; the no-argument constructor passes no database and not
	 * preselected.
	 */
	public CreateTableWizard( IServerDatabase database, boolean isPreselected )
	{
		this( database, isPreselected, true );
	}
	
	public CreateTableWizard( IServerDatabase database, boolean isPreselected, boolean runAsync )
	{
		super( Messages.NEW_TABLE_WIZARD_WINDOW_TITLE.get() );
		
		this.runAsync = runAsync;
		useContext = isPreselected;
		
		// create the wizard's model and set initial values
		CreateTableWizardModel model = new CreateTableWizardModel();
		model.setDatabase( database );

		// wizard properties
		setDefaultPageImageDescriptor(DBEditorsPlugin.getWizImageDescriptor("table_element.gif")); //$NON-NLS-1$
		setModel( model );
		setHelpContextId("com.altevio.psql.utilities.ui.newTableWizard"); //$NON-NLS-1$
	}
			

	@Override
	public void finish() throws Exception
	{
		// Relies on being called on the UI thread, since Display.getCurrent() returns null
		// elsewhere. The cursor is reset and disposed in finally even when the task fails.
		Cursor waitCursor = new Cursor(null, SWT.CURSOR_WAIT);
		Display.getCurrent().getActiveShell().setCursor(waitCursor);
		
		try
		{
			CreateTableWizardModel model = (CreateTableWizardModel)getModel();
			
			FinishTask finishTask = new FinishTask();
			
			if( runAsync ) 
			{
				final String groupName = JobDescUtil.getWizardFinishDesc( getWindowTitle() );
				
				final PCCJobExecutor.JobContext context = new PCCJobExecutor.JobContext( model.getDatabase(), this, true, false, groupName );
				
				PCCJobExecutor.INSTANCE.executeSQLJob( finishTask, context );
				
				// Waits at most 4 seconds on the task's monitor; an interrupt ends the wait early
				// and is ignored. If the task is still running after that, the user gets the async
				// completion dialog rather than finish blocking.
				synchronized( finishTask )
				{
					try { if( !finishTask.hasCompleted() ) finishTask.wait( 4000 ); } catch( InterruptedException e ) {}
				}
				
				if( !finishTask.hasCompleted() )
					showAsyncCompletionDialog();
			}
			else
			{
				// Runs on this thread with no monitor. FinishTask reports its own CoreException;
				// any other exception is discarded.
				try { finishTask.run( null ); } catch( Exception e ) { }
			}
		}
		finally
		{
			Display.getCurrent().getActiveShell().setCursor(null);
			waitCursor.dispose();
		}
		
	}

	
	/**
	 * Gets the table created by this wizard.
	 * @return
	 */
	public ITable getTable()
	{
		return m_table;
	}

	@Override
	public void addPages()
	{
		List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
		
                IDatabase database = ((CreateTableWizardModel)getModel()).getDatabase();

                // The database context page is skipped only when a database was preselected and is
                // connected. Otherwise the user picks one, with the given database, possibly null,
                // passed to the page.
                if(!useContext || database == null || !database.isConnected()) {
                    pages.add(new DatabaseContextPage(
                        "DatabaseContextPage", //$NON-NLS-1$
                        Messages.NEW_TABLE_WIZARD_CREATE_PG_TYPE.get(),
                        false, (IServerDatabase)database));
                }
		pages.add(new CreateTableWizardPage("CreatePage", runAsync)); //$NON-NLS-1$
		
		// add pages to this wizard and create and set the page controller for it
		SequentialPageController controller = new SequentialPageController();
		for( Iterator i = pages.iterator(); i.hasNext(); )
		{
			WizardPageExt page = (WizardPageExt)i.next();
			addPage( page );
			controller.addPage( page );
		}
		
		setController( controller );
	}

	/**
	 * In the async path this runs on a job thread, so opening the editor is handed to the
	 * workbench display through asyncExec. completed is set in finally, so a failed creation also
	 * ends finish's wait.
	 */
	class FinishTask  implements IRunnableWithProgress
	{
		private AtomicBoolean completed = new AtomicBoolean();
		
		public void run( final IProgressMonitor monitor )
		{
			CreateTableWizardModel model = (CreateTableWizardModel)getModel();
			
			IDatabase database = model.getDatabase();
			String m_tableName = model.getTableName();
			
			try
			{
				m_table = database.createTable( m_tableName );
				
				// The editor input is built before asyncExec, so the posted Runnable only captures
				// the finished input.
				final TableEditorModel taskInput =  new TableEditorModel( m_table.getTableModel() );
				taskInput.setIsNewTable( true );
				taskInput.setDatabase( database );
	
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	                public void run() {
	                    try
		                {
		                    DBEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
		                            .getActivePage()
		                            .openEditor( taskInput, TableEditor.EDITOR_ID );
		                }
		                catch( PartInitException e )
		                {
		                    DBEditorsPlugin.getDefault().showDialogAndLog( e );
		                }
	                }
	            });
			}
			catch( CoreException e )
			{
				DBEditorsPlugin.getDefault().showDialogAndLog( e );
			}
			finally
			{
				completed.set( true );
			}
			
		}
		
		boolean hasCompleted()
		{
			return completed.get();
		}
	}

	/**
	 * Does nothing; the database comes only from the constructor.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

}
