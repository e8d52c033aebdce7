package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.BusyIndicatableEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecutionContext;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Routes SQL execution results from editors to the data grid or the text output, and keeps each
 * window's grid in step with editor activation and background SQL task counts.
 */
public class SQLDMExecutionController extends PartAndWindowListenerAdapter 
	implements PCCJobExecutor.SQLTaskCountChangedListener
{
	
	private ControllerModel model;
	
	/**
	 * Constructor for default SQL editor controller.
	 */
	public SQLDMExecutionController()
	{
		// The model is built before the listener registration below, so a count change can never
		// reach a null model.
		model = new ControllerModel(this);
	    // Register to listen to Background SQL job changes.
	    PCCJobExecutor.INSTANCE.addSQLTaskCountChangedListener(this);
	}
	
	public void executeSQLInText(ISQLSource source, String sqlCommand)
	{
		executeSQLInText(source, new String[] {sqlCommand});		
	}
	
	public void executeSQLInText(ISQLSource source, String[] sqlCommands)
	{
		// Check if database was set.
		if (source.getDatabase() == null)
		{
			throw new IllegalArgumentException("Database object on ISQLSource is null");
		}
		
		IEditorInput input = (source != null) ? source.getEditorInput() : null;
		// DDL detection decides whether the database is refreshed once all commands have
		// completed.
		boolean refreshMetadata = SqlStringParser.containsDDLCall(sqlCommands);
		SQLExecutionContext ctx = new SQLExecutionContext(new TextExecutionHandler(source, refreshMetadata), source, input, source.getDatabase());
		executeSQLCommands(ctx, sqlCommands);
	}
	
	public void disposeEditorsGridModel(ISQLSource source)
	{
		// Editors with no stored info have nothing to dispose.
		ControllerModel.EditorInfo editorInfo = model.getEditorInfo(source);
		if (editorInfo == null)
		{
			return;
		}
		// Dispose grid model.
		editorInfo.setGridModel(null);
		// Dispose grid view model if it was used.
		DataGrid dataGrid = model.getDataGrid(source.getSite().getWorkbenchWindow(), false);
		if (dataGrid != null)
		{
			// The grid is looked up without being created, so a grid that was never opened is left
			// alone.
			dataGrid.setModel(null);
		}
	}
	
	public String createDefaultSQLCommand(String tableName)
	{
		return ControllerSupport.createDefaultSQL(tableName);
	}
	
	/**
	 * Executes this SQL statement on the specified editor and shows it in the data grid.
	 * @param source Database source
	 * @param sqlCommand sql command
	 */
	public void executeSQLInGrid(ISQLSource source, String sqlCommand)
	{
		executeSQLInGrid(source, sqlCommand, true);
	}
	
	public void executeSQLInGrid(ISQLSource source, String sqlCommand, boolean showGrid)
	{
		// Check if database was set.
		if (source.getDatabase() == null)
		{
			throw new IllegalArgumentException("Database object on ISQLSource is null");
		}
		
		GridExecutionHandler listener = new GridExecutionHandler(null, showGrid);
		IEditorInput input = (source != null) ? source.getEditorInput() : null;
		SQLExecutionContext ctx = new SQLExecutionContext(listener, source, input, source.getDatabase());
		// The editor needs to release the reference to it's grid model so that it can 
		// be collected.
		model.removeEditorGridModel(source);
		
		executeSQLCommands(ctx, new String[] {sqlCommand});
	}
	
	public void executeSQLInGrid(ISQLSource source, IDatabase database, String sqlCommand)
	{
		
		if (source == null) {
			 // A null source falls back to the active editor, which must be an ISQLSource for this
			 // cast to succeed.
			 source = (ISQLSource) PlatformUI
				  .getWorkbench()
				  .getActiveWorkbenchWindow()
				  .getActivePage().getActiveEditor();
		}
		
	
		String tableName = null;
		
		//if source still doesn't exist then try to get tableName from DataGrid.
		if (source == null) {
		    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		    IWorkbenchPart part = window.getActivePage().getActivePart();
		    // With no editor at all, the data grid's title becomes the table name for the editor
		    // that OpenEditorOp opens.
		    if (part instanceof DataGrid)
		    	tableName = ((DataGrid) part).getModel().getTitle();
		}
			
		GridExecutionHandler listener = new GridExecutionHandler(tableName, true);
		IEditorInput input = (source != null) ? source.getEditorInput() : null;
		SQLExecutionContext ctx = new SQLExecutionContext(listener, source, input, database);
		// The editor needs to release the reference to it's grid model so that it can 
		// be collected.
		model.removeEditorGridModel(source);
		executeSQLCommands(ctx, new String[] {sqlCommand});
	}
	
	/**
	 * Registers the window in model.
	 * @param window
	 */
	public void registerWindow(IWorkbenchWindow window)
	{
		// Called for its effect; the returned info is discarded.
		model.getWindowInfo(window);
	}
	   
	/**
	 * Executes the default query for the table and shows the result in the data grid.
	 * @param source the editor to show data.
	 * @param input editor's input.
	 * @param tableName the table name.
	 */
	public void showTableData(ISQLSource source, IEditorInput input, String tableName, IDatabase database)
	{
		ShowTableDataHandler handler = new ShowTableDataHandler();
		SQLExecutionContext ctx = new SQLExecutionContext(handler, source, input, database);
		// Marks the context as started by an open action rather than by typed SQL.
		ctx.setFromOpenAction(true);
		executeSQLCommands(ctx, new String[] {ControllerSupport.createDefaultSQL(tableName)});
	}

	/**
	 * Opens a new window in the SQLEditor perspective.
	 */
	public void openEditorOtherWindow(String tableName, IDatabase database)
	{
		try
		{
			// open a new window using our custom perspective.
	          IWorkbench workbench = PlatformUI.getWorkbench();
	          // The new window opens with this perspective id as written and no input. Any failure
	          // opening it or running the query is logged, not rethrown.
	          IWorkbenchWindow window = 
	        	  workbench.openWorkbenchWindow("com.altevio.psql.utlitites.sqleditor.dm.SQLEditorPerspective",null);
			openEditor(window, tableName, database);
		} 
		catch (Exception e)
		{
			ControllerSupport.logError(e);
		}
	}
	
	public void openEditor(IWorkbenchWindow window, String tableName, IDatabase database)
	{
		GridExecutionHandler listener = new GridExecutionHandler(tableName, true);
		// No editor or input is given, so the grid handler takes its OpenEditorOp branch and opens
		// an editor for tableName.
		SQLExecutionContext ctx = new SQLExecutionContext(window, (window != null) ? window.getActivePage() : null,
              listener, null, null, database);
		ctx.setFromOpenAction(true);
		executeSQLCommands(ctx, new String[] {ControllerSupport.createDefaultSQL(tableName)});
	}	
	
	/* Interface methods */
	
	public void sqlTaskCountChanged(final IDatabase database, final int runningCount, final Object source)
	{		
		// Waits until the read-only state has been updated on the UI thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                // Any running task makes the grid read-only: a count of 2 or 1 locks it, and only
                // 0 unlocks it.
                model.setDataGridReadonly(database, runningCount > 0, source);
            }
        });
	}
	
	/*  Part and Window listeners */
	
	public void partOpened(IWorkbenchPart part)
	{
		if (part instanceof ISQLSource) 
		{
			final ISQLSource source = (ISQLSource) part;
			// Without stored editor info yet, retry once the UI queue has been processed.
			final ControllerModel.EditorInfo info = model.getEditorInfo(source);
			if (info != null) 
			{
				setEditorDatabase(source, info);
			}
			else
			{
				Display.getCurrent().asyncExec(new Runnable() {
					public void run()
					{
						// The info may still be missing after the deferral; setEditorDatabase
						// ignores a null info.
						setEditorDatabase(source, model.getEditorInfo(source));
					}				});
			}
		}
		else if (part instanceof DataGrid) 
		{
		}
	}
	
	public void partActivated(final IWorkbenchPart part)
	{
		if (part instanceof ISQLSource) 
		{
			ControllerModel.EditorInfo info = model.getEditorInfo((ISQLSource) part);
			if (info != null)
			{
				populateDataGrid(null, (IEditorPart) part);
			}
			else
			{
				Display.getCurrent().asyncExec(new Runnable() {
					public void run()
					{
						// Deferred so the editor info can be stored first. If it is still missing,
						// the grid gets a null model.
						populateDataGrid(null, (IEditorPart) part);
					}				});
				
			}
		}
		else if ((part instanceof IEditorPart)) 
		{
			// Non-SQL editors always give the grid a null model, clearing it.
			populateDataGrid(null, (IEditorPart) part);
		}
	}
	
	public void partClosed(IWorkbenchPart part)
	{
		if (part instanceof DataGrid) 
		{
			model.dataGridClosed(part);
		}
		else if (part instanceof TextOutput)
		{
			// Only the reference to the window's text output view is dropped; the view itself is
			// not touched.
			model.setTextOutputView(part.getSite().getWorkbenchWindow(), null);		
		}
		else if (part instanceof ISQLSource)
		{
			ISQLSource isqlsource = (ISQLSource) part;
			model.removeEditorInfo(isqlsource);
			
            // If this is the last one with dataGrid data in the window.
			// Clear out the data grid if possible.
            // Lookup datagrid, don't instantiate it.
            DataGrid datagrid = model.getDataGrid(isqlsource.getSite().getWorkbenchWindow(), false);
            // The shared grid is cleared only when no other editor in the page still has grid
            // data, so a sibling's results stay visible.
            if (datagrid != null &&
        		isLastEditor((IEditorPart) part))
			{
				datagrid.setModel(null);
			}
		}
	}
	
	/* Non-interface methods */
	
	private void setEditorDatabase(ISQLSource source, ControllerModel.EditorInfo info)
	{
		// Restore the database of an editor with grid data that has none set.
		if (info != null && 
			source.hasGridData() &&
			source.getDatabase() == null)
		{
			// Only editors that hold grid data and have lost their database get it back from the
			// stored info.
			source.setDatabase(info.getDatabase());
		}
	}
	
	/**
	 * is part the last editor with grid data in the window.
	 * @param part the editor being checked
	 * @return true if no other editor in the page has grid data
	 */
	private boolean isLastEditor(IEditorPart part)
	{
		IWorkbenchPage page = part.getEditorSite().getPage();
		// With no page or no active editor, the closing editor is treated as the last one.
		if (page == null || page.getActiveEditor() == null)
		{
			return true;
		}
		
	    IEditorReference editors[] = page.getEditorReferences();

	     for (IEditorReference editorRef : editors)
	     {
	             // getEditor(false) does not restore editors that have not been materialized. Such
	             // references yield null and never count as holding grid data.
	             IEditorPart otherEditor = editorRef.getEditor(false);
	     	     if (otherEditor != part && 
	     	    	(otherEditor instanceof ISQLSource) && 
	     	    	((ISQLSource) otherEditor).hasGridData())
	     	     {
	     	    	 return false;
	     	     }
	     }
	     return true;
	}
	
	public void windowClosed(IWorkbenchWindow window)
	{
		model.removeWindow(window);
	}
	
	/**
	 * Populates the data grid based on whether the activePart is an ISQLSource with grid data.
	 * @param datagridView the dataGrid - it can be null, then it is looked up from the model.
	 * @param activePart the active editor part.
	 */
	private void populateDataGrid(DataGrid datagridView, IEditorPart activePart)
	{
		IDataGridModel dataModel = null;
		// If this is an SQL Editor. get the associated data grid.
		if (activePart != null && activePart instanceof ISQLSource)
		{
			ISQLSource source = (ISQLSource) activePart;
			ControllerModel.EditorInfo editorInfo = model.getEditorInfo(source);
			if (source.hasGridData() && editorInfo != null)
			{
				dataModel = editorInfo.getGridModel();
			}
		}
		
		if (datagridView == null)
		{
			// activePart is dereferenced here, so callers must pass a non-null part whenever
			// datagridView is null.
			boolean isDataGrid = model.isDataGridShowing(activePart.getSite().getWorkbenchWindow());
			// If the DataGrid is not currently being shown, then dont show it.
			if (isDataGrid)
			{
				datagridView = model.getDataGrid(activePart.getSite().getWorkbenchWindow());
			}
		}

		if (datagridView != null) 
		{
			datagridView.setModel(dataModel);

			// Keep the grid read-only while an SQL task runs on its database.
			if (dataModel != null)
			{
				// Every stored grid model is assumed to be a ResultSetTableModel. Any other type
				// fails this cast.
				ResultSetTableModel resultModel = (ResultSetTableModel) dataModel;
				IDatabase database = resultModel.getModel().getDatabase();
				// Models that are read-only stay so, and only editable ones follow the database's
				// running-task state.
				if (!resultModel.isReadOnly()) 
				{
					datagridView.setReadonly(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database));
				}
			}
			
			// When switching tabs, if background call is still executing, then show fetching Data message.
			if (activePart instanceof BusyIndicatableEditor &&
				((BusyIndicatableEditor) activePart).isBackgroundTaskRunning())
			{
				 datagridView.showFetchingDataMsg();
			}
			
		}
	}
	
	private void executeSQLCommands(SQLExecutionContext context, String[] sqls) 
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				  .getActiveWorkbenchWindow();
        // Make sure there is an entry for this window in the controller.
		model.getWindowInfo(window);
				
		if (context.getEditor() != null)
		{
			// Any editor set on the context must be a BusyIndicatableEditor. The handlers clear
			// the flag only after an instanceof check.
			BusyIndicatableEditor busyEditor = (BusyIndicatableEditor) context.getEditor();
			busyEditor.setBackgroundTaskRunning(true);
		}
        // Start a new thread on the job.
		SQLExecuter executer = new SQLExecuter(context, sqls);
		
		executer.addExecutionListener(context.getExecutionListener());
		
		String jobDesc = getJobDescription(context, executer);
		PCCJobExecutor.JobContext jobAttributes = new PCCJobExecutor.JobContext(context.getDatabase(), null, false, false, jobDesc);
		// The job is tied to the context's database. Task-count changes arrive per database and
		// drive the grid's read-only state.
		PCCJobExecutor.INSTANCE.executeSQLJob(executer, jobAttributes);   
		
		
		// Grid and show-table handlers return true. The fetching message appears only when the
		// context carries a window, and only after the job is submitted.
		if (context.getExecutionListener().requiresDataGrid() &&
	        context.getWindow() != null) 
		{
			showDataGridFetching(context.getWindow());
        } 		
	}
	
	/**
	 * Builds the job description from the editor input name, or from the SQL commands if there is no input.
	 * @param context
	 * @param executer
	 * @return the job description
	 */
	private String getJobDescription(SQLExecutionContext context, SQLExecuter executer) 
	{
		String jobDesc;
		// The editor input name is preferred. openEditor passes no input, so its description is
		// built from the SQL text.
		if (context.getInput() != null) 
		{
			jobDesc = JobDescUtil.getExecutingSQLDesc(context.getInput().getName());
		} 
		else 
		{
			jobDesc = JobDescUtil.getExecutingSQLCommandsDesc(executer.getSQLCommandsAsString());
		}
		return jobDesc;
	}
	
	private void showDataGridFetching(IWorkbenchWindow window) 
	{
		DataGrid datagrid = model.getDataGrid(window);
		if (datagrid != null) {
			datagrid.showFetchingDataMsg();
		}
	}
	
	    
	/**
	 *  The handler for the execution of a statement shown in the data grid.
	 *
	 */
	class GridExecutionHandler extends SQLExecutionAdapter
	{
		private String tableName;
		private boolean showGrid;
	
		/**
		 * Constructor that takes params that could be null if we have them.
		 * @param tableName only required when this is an execution from show table data action.
		 * @param showGrid
		 */
		GridExecutionHandler(String tableName, boolean showGrid)
		{
			this.tableName = tableName;
			this.showGrid = showGrid;
		}
		
		public boolean requiresDataGrid()
		{
			return true;
		}

		
		/* (non-Javadoc)
		 * @see com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter#sqlCommandExecutionFinished(com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent)
		 */
		public synchronized void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			Runnable asyncOp = null;
			SQLExecutionContext context = e.getSource().getExecutionContext();
			// Errors win first. With no editor a new one is opened for tableName, a statement with
			// a result set goes to the grid, and any other statement goes to the text view.
			if ( e.getException() != null) 
			{
				asyncOp = new AsyncUIOps.ErrorNotifier(e.getException());
			} 
			else if (context.getEditor() == null)
			{
				asyncOp = new AsyncUIOps.OpenEditorOp(model, e, tableName);
			}
			else
			{
				// If there is no result set add it to a text view.
				if (ControllerSupport.getResultSet(e.getStatement()) != null)
				{
					asyncOp = new AsyncUIOps.UpdateGridViewOp(model, e, context.getEditor(), showGrid);
				}
				else
				{
					asyncOp = new AsyncUIOps.UpdateTextViewOp(context, null, model, e.getDatabase(), e.getStatement(), e.getSQLCommand());
				}
			}
			// The UI work is only queued here. The busy flag below is cleared on this background
			// thread, possibly before the queued op has run.
			PlatformUI.getWorkbench().getDisplay().asyncExec(asyncOp);	  
			if (context.getEditor() instanceof BusyIndicatableEditor)
			{
				BusyIndicatableEditor busyEditor = (BusyIndicatableEditor) context.getEditor();
				busyEditor.setBackgroundTaskRunning(false);
			}
		}
		

		/* (non-Javadoc)
		 * @see com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter#sqlCommandsExecutionErrored(com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent)
		 */
		public synchronized void sqlCommandsExecutionErrored(ExecutionFinishedEvent e)
		{

			SQLExecutionContext context = e.getSource().getExecutionContext();
			if (e.getException() != null) 
			{
				AsyncUIOps.UpdateTextViewOp op = new AsyncUIOps.UpdateTextViewOp(context, null, model, e.getDatabase(), e.getStatement(), e.getSQLCommand(), e.getException());
				// Unlike the finished path, this op runs directly on the calling thread instead of
				// being posted to the display.
				op.run();
			}
		}
	}
	
	/**
	 *  The handler for the execution of a show table data query.
	 *
	 */
	class ShowTableDataHandler extends SQLExecutionAdapter
	{

		/**
		 * No args constructor.
		 */
		ShowTableDataHandler()
		{	
		}
		
		public boolean requiresDataGrid()
		{
			return true;
		}

		
		/*
		 * (non-Javadoc)
		 * @see com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter#sqlCommandExecutionFinished(com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent)
		 */
		public void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			SQLExecutionContext context = e.getSource().getExecutionContext();
			Runnable asyncOp = null;
			if ( e.getException() != null) 
			{
				asyncOp = new AsyncUIOps.ErrorNotifier(e.getException());
			} 
			else 
			{
				asyncOp = new AsyncUIOps.ShowDataOp(model, e, context.getInput());
			}
			PlatformUI.getWorkbench().getDisplay().asyncExec(asyncOp);
			ISQLSource source = e.getSource().getExecutionContext().getEditor();
			if (source instanceof BusyIndicatableEditor)
			{
				BusyIndicatableEditor activeEditor = (BusyIndicatableEditor) source;
				activeEditor.setBackgroundTaskRunning(false);
			}	
		}
	}

	
	/**
	 *  The handler for the execution of a text statement..
	 *
	 */
	class TextExecutionHandler extends SQLExecutionAdapter
	{
		private ISQLSource editor;
		// Used in sqlCommandsExecutionCompleted after the whole SQL Statement has been executed.
		private boolean refreshDatabaseFacets;

		TextExecutionHandler(ISQLSource editor, boolean refreshDatabaseFacets)
		{
			this.editor = editor;
			this.refreshDatabaseFacets = refreshDatabaseFacets;
		}
		
		public synchronized void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			SQLExecutionContext context = e.getSource().getExecutionContext();
			if ( e.getException() != null) 
			{
				AsyncUIOps.ErrorNotifier op = new AsyncUIOps.ErrorNotifier(e.getException());
				PlatformUI.getWorkbench().getDisplay().asyncExec(op);
			} 
			else 
			{
				AsyncUIOps.UpdateTextViewOp op;
				Object sync = new Object();
				// A new lock per command keeps concurrent commands from waking each other's waits.
				synchronized (sync) {
					// This is running on a background thread, so call it and synchronize it.
					op = new AsyncUIOps.UpdateTextViewOp(context, sync, model, e.getDatabase(), e.getStatement(), e.getSQLCommand());
					PlatformUI.getWorkbench().getDisplay().asyncExec(op);
					try {
						// The background thread holds sync while posting the op, so a notify on
						// sync from the UI thread cannot run before this wait releases the monitor
						// and cannot be lost. An interrupt ends the wait and the handler returns
						// without rethrowing.
						sync.wait();
					} catch (InterruptedException ie)
					{
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter#sqlCommandsExecutionErrored(com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent)
		 */
		public void sqlCommandsExecutionErrored(ExecutionFinishedEvent e)
		{
			SQLExecuter executer = e.getSource();
			if (e.getException() != null) 
			{
				AsyncUIOps.UpdateTextViewOp op = new AsyncUIOps.UpdateTextViewOp(executer.getExecutionContext(), 
						                                            null, model, e.getDatabase(), 
		                                                                 e.getStatement(), e.getSQLCommand(), e.getException());
				// Runs on the calling thread, like the grid handler's error path.
				op.run();
			}
		}

		/*
		 * Now that the sqls have been executed, mark the editor as no longer busy and
		 * refresh the database if DDL was executed.
		 * 
		 * (non-Javadoc)
		 * @see com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter#sqlCommandsExecutionCompleted(com.altevio.psql.utilities.sqleditor.dm.events.ExecutionEvent)
		 */
		public void sqlCommandsExecutionCompleted(ExecutionEvent e)
		{
			if (editor instanceof BusyIndicatableEditor)
			{
				BusyIndicatableEditor activeEditor = (BusyIndicatableEditor) editor;
				activeEditor.setBackgroundTaskRunning(false);
			}
			// The refresh runs once after the whole batch, not after each command.
			if (refreshDatabaseFacets)
			{
				try
				{
					IDatabase theDB = e.getDatabase();
					// Refresh failures are shown and logged but not rethrown, so the busy flag
					// above is already cleared.
					theDB.refresh();
					
				}
				catch (Exception ex)
				{
					SqlEditorPlugin.getDefault().showDialogAndLog(ex);
				}
			}
		}
	}
}
