/*
 * Runs SQL for the SQL editor and the Data Manager and sends each result to the grid view, the
 * text output view or a new SQL editor. Each public entry point builds a result handler and passes
 * it with the SQL to executeSQLCommands, which runs an SQLExecuter under a TaskProgressManager.
 * When a command finishes, the handler picks an AsyncOps operation that updates the views through
 * the shared ControllerModel. Because the controller is also the part and window listener, it
 * keeps the data grid in step with the active editor, and it drops cached views and editor info
 * when their parts or windows close.
 */
package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionListener;
import com.altevio.ui.task.TaskProgressManager;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class's main purpose is to track command executions for SQL. Also, to perform operations related to those
 * executions of commands for the Data Manager. All commands executed in the SQLEditor should be executed by the
 * calls found in this class.
 */
public class SQLDMExecutionController extends PartAndWindowListenerAdapter
{
	/** Local Constants */
	private static final int MILLIS_TO_OPEN_PROGRESS = 1000;

	/** Local Variables */
	private ControllerModel	model	= new ControllerModel(this);

	private int				index;

	/** Public Methods */

	public void executeSQLInText(ISQLSource editor, String sql)
	{
		executeSQLInText(editor, new String[] { sql });
	}

	public void executeSQLInText(ISQLSource editor, String[] sql)
	{
		// The check runs before anything is executed, so a source without a database fails at once
		// with IllegalArgumentException instead of inside the task.
		if (editor.getDatabase() == null)
			throw new IllegalArgumentException("Database object on ISQLSource is null");
		// TextExecutionHandler sends every command's outcome to the text output view, and none of
		// it to the grid.
		executeSQLCommands(model.getEditorDatabase(editor), sql, new TextExecutionHandler());
	}

	public void disposeEditorsGridModel(ISQLSource editor)
	{
		ControllerModel.EditorInfo info = model.getEditorInfo(editor);
		if (info == null)
			return;
		// setGridModel disposes the current non-null model before storing null, so the editor's
		// grid data is released here.
		info.setGridModel(null);
		// And set the model to null on the datagridview.
		DataGrid gridView = model.getDataGrid(false);
		if (gridView != null)
			gridView.setModel(null);
	}

	public String createDefaultSQLCommand(String tableName)
	{
		return ControllerSupport.createDefaultSQL(tableName);
	}

	public void executeSQLInGrid(ISQLSource editor, String sql)
	{
		executeSQLInGrid(editor, sql, true);
	}

	public void executeSQLInGrid(ISQLSource editor, String sql, boolean showGrid)
	{
		if (editor.getDatabase() == null)
			throw new IllegalArgumentException("Database object on ISQLSource is null");
		// A showGrid of false travels to UpdateGridViewOp with the result.
		GridExecutionHandler handler = new GridExecutionHandler(editor, null, showGrid);
		executeSQLCommands(model.getEditorDatabase(editor), new String[] { sql }, handler);
	}

	public void executeSQLInGrid(IDatabase database, String sql)
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart activeEditor = page.getActiveEditor();
		ISQLSource editor = activeEditor instanceof ISQLSource ? (ISQLSource) activeEditor : null;
		String tableName = null;
		// With no active SQL source editor, the table name is taken from the active grid's model title. The
		// null editor then makes the handler open a new SQL editor for the result.
		if (editor == null)
		{
			IWorkbenchPart activePart = page.getActivePart();
			if (activePart instanceof DataGrid)
			{
				DataGrid gridView = (DataGrid) activePart;
				tableName = gridView.getModel().getTitle();
			}
		}
		// When the active editor is an ISQLSource, tableName stays null and the result goes to
		// that editor.
		GridExecutionHandler handler = new GridExecutionHandler(editor, tableName, true);
		executeSQLCommands(database, new String[] { sql }, handler);
	}

	public void openEditorOtherWindow(String tableName, IDatabase database)
	{
		try
		{
			// Open the window with the SQL perspective
			PlatformUI.getWorkbench().openWorkbenchWindow("com.altevio.psql.utlitites.sqleditor.dm.perspective",
					null);
			// This runs once the new window has been requested; openEditor's null editor makes the
			// result open in a new SQL editor.
			openEditor(tableName, database);
		}
		catch (Exception e)
		{
			ControllerSupport.logError(e);
		}
	}

	public void showTableData(IEditorInput input, String tableName, IDatabase database)
	{
		// The result is shown for an editor input the caller already has, using the default SQL
		// for the table.
		ShowTableDataHandler handler = new ShowTableDataHandler(input);
		executeSQLCommands(database, new String[] { ControllerSupport.createDefaultSQL(tableName) }, handler);
	}

	public IEditorInput showTableData(String tableName, IDatabase database)
	{
		SqlEditorDocumentProvider documentProvider = new SqlEditorDocumentProvider();
		String sql = ControllerSupport.createDefaultSQL(tableName);
		// The editor input's document holds the same default SQL that is executed below, so the
		// editor shows the query behind the data.
		documentProvider.setSqlString(sql);

		// Create an editor input.
		SQLDMEditorInput editorInput = new SQLDMEditorInput(tableName, database, documentProvider);

		ShowTableDataHandler handler = new ShowTableDataHandler(editorInput);
		executeSQLCommands(database, new String[] { ControllerSupport.createDefaultSQL(tableName) }, handler);
		// The input is returned at once, while the query may still be running under the progress
		// manager.
		return editorInput;
	}

	public void openEditor(String tableName, IDatabase database)
	{
		// With a null editor, GridExecutionHandler chooses OpenSQLEditorOp, so the result opens a
		// new SQL editor titled by tableName.
		GridExecutionHandler handler = new GridExecutionHandler(null, tableName, true);
		executeSQLCommands(database, new String[] { ControllerSupport.createDefaultSQL(tableName) }, handler);
	}

	/** Override Methods */
	public void partOpened(IWorkbenchPart part)
	{
		if (part instanceof ISQLSource)
		{
			ISQLSource editor = (ISQLSource) part;
			ControllerModel.EditorInfo info = (ControllerModel.EditorInfo) model.getEditorInfo(editor);
			// A reopened SQL source that has grid data but no database gets back the database
			// stored in its EditorInfo.
			if (editor.hasGridData() && info != null && editor.getDatabase() == null)
			{
				editor.setDatabase(info.getDatabase());
			}
		}
		else if (part instanceof DataGrid && !model.getShowGrid())
		{
			// populate the grid view with the active editor contents.
			populateDataGrid((DataGrid) part, (IEditorPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().getActiveEditor());
			// The flag is set only after the first fill; from then on partActivated keeps the grid
			// matched to whichever editor is activated.
			model.setShowGrid(true);
		}
	}

	public void partActivated(IWorkbenchPart part)
	{
		// Nothing happens here until a grid has been opened and the flag set.
		if (part instanceof IEditorPart && model.getShowGrid())
		{
			populateDataGrid(null, (IEditorPart) part);
		}
	}

	/** A part that is closed has a reference to it removed */
	public void partClosed(IWorkbenchPart part)
	{
		if (part instanceof DataGrid)
		{
			// Closing the grid clears the show flag, so activating editors no longer repopulates a
			// grid.
			model.dataGridClosed();
		}
		else if (part instanceof TextOutput)
		{
			// Forgetting the closed view makes the next text output request find or open a fresh
			// one.
			model.setTextOutputView(null);
		}
		else if (part instanceof ISQLSource)
		{
			ISQLSource editor = (ISQLSource) part;
			// removeEditorInfo disposes the editor's grid model, so the grid must not keep showing
			// it once no editor is left.
			model.removeEditorInfo(editor);
			DataGrid gridView = model.getDataGrid(false);
			if (gridView != null && isLastEditor((IEditorPart) part))
				gridView.setModel(null);
		}
	}

	/**
	 * A DMEditor just closed. If this is the last SqlEditor, to be closed, then this returns true
	 */
	private boolean isLastEditor(IEditorPart part)
	{
		// Returns true when the active page is null or has no active editor, which is taken to
		// mean no editor remains open.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null && page.getActiveEditor() != null)
			return false;
		return true;
	}

	public void windowClosed(IWorkbenchWindow window)
	{
		// The window's cached views and editor infos are dropped with it.
		model.removeWindow(window);
	}

	/** Populates the grid with a model of the passed in ISQLSource part */
	private void populateDataGrid(DataGrid gridView, IEditorPart part)
	{
		// gridModel stays null unless the part is an ISQLSource with grid data and recorded info,
		// so switching to any other editor clears the grid.
		IDataGridModel gridModel = null;
		if (part != null && part instanceof ISQLSource)
		{
			ISQLSource editor = (ISQLSource) part;
			ControllerModel.EditorInfo info = (ControllerModel.EditorInfo) model.getEditorInfo(editor);
			if (editor.hasGridData() && info != null)
			{
				gridModel = info.getGridModel();
			}
		}
		// When no grid is passed in, the grid already showing is used; if none is showing, nothing
		// is set.
		if (gridView == null && model.isDataGridShowing())
		{
			gridView = (DataGrid) model.getDataGrid();
		}
		if (gridView != null)
			gridView.setModel(gridModel);
	}

	/** Private Methods */

	private void executeSQLCommands(IDatabase database, String[] sqls, SQLExecutionListener handler)
	{
		try
		{
			TaskProgressManager manager = new TaskProgressManager();
			// The handler is added before the task starts so that no finish event is missed.
			SQLExecuter exec = new SQLExecuter(manager, database, sqls);
			exec.addExecutionListener(handler);
			// The task runs under the active window's shell, with MILLIS_TO_OPEN_PROGRESS (1000)
			// as the last argument.
			manager.runWithProgress(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), exec,
					MILLIS_TO_OPEN_PROGRESS);
		}
		catch (Exception e)
		{
			// Failures in setting up or starting the task are shown to the user; failures of the
			// SQL itself come back through the handler's events.
			ControllerSupport.showError(e);
		}
	}

	/** Private Classes */

	class GridExecutionHandler extends SQLExecutionAdapter
	{
		/**
		 * A null editor means the result opens in a new SQL editor; tableName is used only in that
		 * case.
		 */
		private ISQLSource	editor;
		private String		tableName;
		private boolean		showGrid;

		GridExecutionHandler(ISQLSource editor, String tableName, boolean showGrid)
		{
			this.editor = editor;
			this.tableName = tableName;
			this.showGrid = showGrid;
		}

		public void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			SQLExecuter exec = (SQLExecuter) e.getSource();
			Display display = PlatformUI.getWorkbench().getDisplay();
			Runnable runnable = null;
			// The checks run in order: an exception wins, then a missing editor, then whether the
			// statement has a result set. For example, a query run from an editor goes to the
			// grid, while an update from the same editor goes to the text view.
			if (e.getException() != null)
				runnable = new AsyncOps.ErrorNotifier(e.getException());
			else if (editor == null)
				runnable = new AsyncOps.OpenSQLEditorOp(model, e, tableName);
			else if (ControllerSupport.getResultSet(e.getStatement()) != null)
				runnable = new AsyncOps.UpdateGridViewOp(model, e, editor, showGrid);
			else
				runnable = new AsyncOps.UpdateTextViewOp(exec.getTaskManager(), model, e.getDatabase(), e
						.getStatement(), e.getSQLCommand());

			// asyncExec runs the chosen operation later on the SWT UI thread, which owns the
			// views.
			PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
		}

		public void sqlCommandsExecutionErrored(ExecutionFinishedEvent e)
		{
			SQLExecuter exec = (SQLExecuter) e.getSource();
			if (e.getException() != null)
			{
				AsyncOps.UpdateTextViewOp updateTextView = new AsyncOps.UpdateTextViewOp(exec.getTaskManager(), model,
						e.getDatabase(), e.getStatement(), e.getSQLCommand(), e.getException());
				// Unlike the finished case, this text update runs at once on the thread that
				// delivered the event.
				updateTextView.run();
			}
		}
	}

	class ShowTableDataHandler extends SQLExecutionAdapter
	{
		private IEditorInput	input;

		ShowTableDataHandler(IEditorInput input)
		{
			this.input = input;
		}

		public void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			SQLExecuter exec = (SQLExecuter) e.getSource();
			Display display = PlatformUI.getWorkbench().getDisplay();
			Runnable runnable = null;
			if (e.getException() != null)
				runnable = new AsyncOps.ErrorNotifier(e.getException());
			else
				runnable = new AsyncOps.ShowDataOp(model, e, input);
			PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
		}
	}

	class TextExecutionHandler extends SQLExecutionAdapter
	{
		public void sqlCommandExecutionFinished(ExecutionFinishedEvent e)
		{
			SQLExecuter exec = (SQLExecuter) e.getSource();
			if (e.getException() != null)
			{
				final AsyncOps.ErrorNotifier notifier = new AsyncOps.ErrorNotifier(e.getException());
				// Only the error notice is posted to the UI thread; a successful result updates
				// the text view directly on the calling thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(notifier);
			}
			else
			{
				AsyncOps.UpdateTextViewOp updateTextView = new AsyncOps.UpdateTextViewOp(exec.getTaskManager(), model,
						e.getDatabase(), e.getStatement(), e.getSQLCommand());
				updateTextView.run();
			}
		}

		public void sqlCommandsExecutionErrored(ExecutionFinishedEvent e)
		{
			SQLExecuter exec = (SQLExecuter) e.getSource();
			if (e.getException() != null)
			{
				AsyncOps.UpdateTextViewOp updateTextView = new AsyncOps.UpdateTextViewOp(exec.getTaskManager(), model,
						e.getDatabase(), e.getStatement(), e.getSQLCommand(), e.getException());
				updateTextView.run();
			}
		}
	}
}
