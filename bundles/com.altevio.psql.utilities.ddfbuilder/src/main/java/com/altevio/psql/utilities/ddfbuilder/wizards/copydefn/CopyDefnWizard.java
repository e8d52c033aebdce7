/*
 * Runs the copy-definition wizard. init turns a selected DDF table into a CopyDefnWizardModel
 * holding the source table, database and server. addPages adds a single CopyDefnPage under a
 * sequential controller, and that page stores the chosen target in the model. finish then reads
 * the target and calls CopySQLColumns inside a busy-cursor runnable. CopySQLColumns builds the
 * target SQL table from the model's column list plus the source table's SQL indexes. Errors from
 * the copy are shown and logged rather than rethrown.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.copydefn;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTableMgr;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard used to connect to SQL and create a table
 */

public class CopyDefnWizard extends WizardExt implements INewWizard
{
	public CopyDefnWizard()
	{
		super( Messages.CopyDefnWizard_Title );
		
		setDefaultPageImageDescriptor( ImageMgr.getImageRegistry().getDescriptor( "CopySQLDefnPage" ) ); //$NON-NLS-1$
		setHelpContextId( "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_copy_sql_def" );
	}
	
	public void finish() throws Exception
	{
		final CopyDefnWizardModel model = (CopyDefnWizardModel)getModel();
		final String targetTable = model.getTargetTable();
		final IDatabase targetDB = model.getTargetDatabase();
		final IDatabase sourceDB = model.getSourceDatabase();
        final SQLColumnList targetColumnList = model.getSQLColumnList();
        
		// With no target name there is nothing to create, so finish returns without showing
		// anything.
		if ( targetTable == null || targetTable.length() == 0 )
			return;

		try
		{
			// Display the busy cursor icon until the SQL is fully loaded
			PlatformUI.getWorkbench().getProgressService().
					busyCursorWhile( new IRunnableWithProgress()
			{
				// The task is started with unknown length, so the single worked(1) only marks
				// completion.
				public void run( IProgressMonitor monitor )
				{
					monitor.beginTask( Messages.CopyDefnWizard_SyncMetaData, IProgressMonitor.UNKNOWN );
					try
					{
						DDFAccess ddf = new DDFAccess( model.getSourceDatabase());
	                    // Index definitions are read from the source database's DDFs by the source
	                    // table's name. They are turned into an array so that the target table
	                    // gets the same SQL indexes.
	                    List list = ddf.getSQLIndexesInfoForTable( model.getSourceTable().getName());
                        CopySQLColumns( targetDB, targetTable, targetColumnList, (SQLIndex[])list.toArray( new SQLIndex[ list.size()] ));
		                // Databases are matched by name. When the copy lands in the source
		                // database, that database is refreshed again after CopySQLColumns and a
		                // second refresh event is fired.
		                if ( sourceDB.getName().equals( targetDB.getName()))
		                {
		                	targetDB.getDatabase().refresh();
		                	DDFTableMgr.getInstance().fireDatabaseRefreshEvent( targetDB.getName());
		                }
		                monitor.worked( 1 );
					}
					catch ( DBException e )
					{
					    showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					catch ( SQLException e )
					{
					    showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					catch ( BtrieveException e )
					{
					    showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					catch ( CoreException e )
					{
					    showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					catch ( Exception e )
					{
					    showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					finally
					{
						// This runs on both success and failure, so the task is always ended.
						monitor.done();
					}
				}
			});
		}
		catch( Exception e )
		{
		    // Only failures that escape the runnable or come from the progress service itself
		    // reach this handler.
		    DDFBuilderPlugin.getDefault().showDialogAndLog( e );
		}
	}

	public void addPages()
	{
		// Pages are collected in a list, then registered with the wizard and with the
		// SequentialPageController in the same order, which fixes the page sequence.
		List pageList = new ArrayList();
	
		WizardPageExt wpe = new CopyDefnPage("CopySQLPage",         //$NON-NLS-1$
											 Messages.CopyDefnWizard_PageTitle,
											 Messages.CopyDefnWizard_Title );
		pageList.add(wpe);
		
		SequentialPageController controller = new SequentialPageController();
		for (int i = 0; i < pageList.size(); i++ )
		{
			wpe = (WizardPageExt) pageList.get(i);
			addPage(wpe);
			controller.addPage(wpe);
		}
		setController(controller);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init( IWorkbench workbench, IStructuredSelection selection )
	{
		Object data = null;
		// Only a DDFTable first element builds a model. An empty selection gives null here, and
		// any other element leaves setModel uncalled.
		Object ifacet = selection.getFirstElement();
		if (ifacet instanceof DDFTable)
		{
 		    DDFTable ddfTable = (DDFTable) ifacet;
		    ITable tbl        = ddfTable.getTable();

	        // Toss any previous selected metadata.
		    ddfTable.setSQLColumnList( null );

		    // We are going to copy meta data from a DDF to a SQL table.
		    CopyDefnWizardModel model = new CopyDefnWizardModel();
		    // The DDFTable becomes the metadata, so the model's column and index lists are read
		    // from it. The source database and server are taken from the table itself.
		    model.setMetadata( ddfTable );
		    model.setSourceTable( tbl );
		    model.setSourceDatabase( tbl.getDatabase());			
		    model.setSourceServer( tbl.getDatabase().getServer() );
		    setModel( model );
		}
	}

	public void CopySQLColumns( IDatabase db, String tblname, SQLColumnList sqlColumnList, SQLIndex indexColumnList[] )
		throws SQLException, DBException, CoreException, BtrieveException
	{
		// The table must be created before its index statements run, because those statements
		// refer to tblname. Any failure throws to the caller before the later steps run.
		DDFAccess ddfa = new DDFAccess( db );
        
        // Create the table                
        ddfa.createSQLTable( tblname, null, sqlColumnList );
        
        // Create the indexes for the SQL Table               
        String[] createIndexStmt = ddfa.getCreateIndexStatements( tblname, indexColumnList, false );
        ddfa.executeStmts( createIndexStmt, true );

        // Listeners are notified and the database is reloaded so that the new table appears in its
        // table list.
        DDFTableMgr.getInstance().fireDatabaseRefreshEvent( db.getName());
        
        db.refresh();
        db.getTables().getTable(tblname);
        
	}
}
