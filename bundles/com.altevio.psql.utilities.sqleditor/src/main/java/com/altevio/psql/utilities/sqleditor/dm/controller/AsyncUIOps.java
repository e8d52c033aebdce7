package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.psql.utilities.sqleditor.SqlEditorInput;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecutionContext;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The work the execution controller hands to the UI thread (Display.asyncExec) when a command
 * has run: results to the text output or the data grid, a new SQL editor, or an error dialog.
 */
public class AsyncUIOps {

	private AsyncUIOps() {
	}

	/**
	 * Shows a failed command's error with the engine's message, and logs it.
	 */
	public static class ErrorNotifier implements Runnable {
		private Exception e;

		public ErrorNotifier(Exception e) {
			this.e = e;
		}

		public void run() {
			SqlEditorPlugin.getDefault().showDialogAndLog(e, Messages.SQLDM_EXECUTION_ERROR_TITLE.get());
		}
	}

	/**
	 * Writes a command's result to the window's text output: the statement, then its rows or the
	 * number of rows it changed, or its error. The statement is closed afterwards, and a waiting
	 * executer (sync) is woken.
	 */
	public static class UpdateTextViewOp implements Runnable {
		private SQLExecutionContext ctx;
		private Object sync;
		private ControllerModel model;
		private Statement stmt;
		private String sql;
		private Exception ex;
		private boolean clear;

		public UpdateTextViewOp(SQLExecutionContext ctx, Object sync, ControllerModel model, IDatabase db,
				Statement stmt, String sql) {
			this(ctx, sync, model, db, stmt, sql, null, false);
		}

		public UpdateTextViewOp(SQLExecutionContext ctx, Object sync, ControllerModel model, IDatabase db,
				Statement stmt, String sql, Exception ex) {
			this(ctx, sync, model, db, stmt, sql, ex, false);
		}

		/**
		 * @param clear whether the text output is emptied first (a single statement run for the
		 *            grid), instead of appended to (a script run to text)
		 */
		public UpdateTextViewOp(SQLExecutionContext ctx, Object sync, ControllerModel model, IDatabase db,
				Statement stmt, String sql, Exception ex, boolean clear) {
			this.ctx = ctx;
			this.sync = sync;
			this.model = model;
			this.stmt = stmt;
			this.sql = sql;
			this.ex = ex;
			this.clear = clear;
		}

		/**
		 * Runs on the UI thread; called on another thread (an errored run), it waits for it there.
		 */
		public void run() {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display.getThread() != Thread.currentThread()) {
				display.syncExec(this);
				return;
			}
			try {
				IWorkbenchWindow window = ctx.getWindow() != null ? ctx.getWindow()
						: PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				TextOutput tov = model.getTextOutputView(window);
				if (tov == null)
					return;
				if (clear)
					tov.clear();
				if (ex != null) {
					tov.writeError(sql, ex);
				} else {
					tov.writeMessage(sql);
					ResultSet rs = ControllerSupport.getResultSet(stmt);
					if (rs != null)
						tov.writeResultSet(rs);
					else
						tov.writeMessage(Messages.SQLDM_AFFECTED_ROWS.get(Integer.valueOf(Math.max(stmt.getUpdateCount(), 0))));
				}
			} catch (SQLException e) {
				ControllerSupport.showError(e);
			} finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
					ControllerSupport.logError(e);
				}
				if (sync != null) {
					synchronized (sync) {
						sync.notify();
					}
				}
			}
		}
	}

	/**
	 * Shows a query's rows in the data grid of the editor's window and keeps the grid model for
	 * the editor's input, which from then on holds grid data (shown again when the editor is
	 * activated).
	 */
	public static class UpdateGridViewOp implements Runnable {
		private ControllerModel model;
		private ExecutionFinishedEvent e;
		private ISQLSource source;
		private boolean showGrid;

		public UpdateGridViewOp(ControllerModel model, ExecutionFinishedEvent e, ISQLSource source, boolean showGrid) {
			this.model = model;
			this.e = e;
			this.source = source;
			this.showGrid = showGrid;
		}

		public void run() {
			IEditorInput input = source.getEditorInput();
			IDataGridModel gridModel = model.createDataGridModel(e.getDatabase(), e.getStatement(), e.getSQLCommand(),
					input.getName());
			model.addEditorInfo(input, e.getDatabase(), gridModel);
			if (input instanceof SqlEditorInput)
				((SqlEditorInput) input).setHasGridData(true);
			DataGrid dg = model.getDataGrid(source.getSite().getWorkbenchWindow(), showGrid);
			if (dg != null)
				dg.setModel(gridModel);
		}
	}

	/**
	 * Shows a table's rows in the data grid for an editor input that may not be open yet.
	 */
	public static class ShowDataOp implements Runnable {
		private ControllerModel model;
		private ExecutionFinishedEvent e;
		private IEditorInput input;

		public ShowDataOp(ControllerModel model, ExecutionFinishedEvent e, IEditorInput input) {
			this.model = model;
			this.e = e;
			this.input = input;
		}

		public void run() {
			IDataGridModel gridModel = model.createDataGridModel(e.getDatabase(), e.getStatement(), e.getSQLCommand(),
					input.getName());
			model.addEditorInfo(input, e.getDatabase(), gridModel);
			IWorkbenchWindow window = e.getSource().getExecutionContext().getWindow();
			DataGrid dg = model.getDataGrid(window != null ? window : PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			if (dg != null)
				dg.setModel(gridModel);
		}
	}

	/**
	 * Opens the table in a new SQL editor that holds its query and shows its rows in the grid. The
	 * editor runs the query for its grid when it opens, so this run's statement is closed.
	 */
	public static class OpenEditorOp implements Runnable {
		private ControllerModel model;
		private ExecutionFinishedEvent e;
		private String tableName;

		public OpenEditorOp(ControllerModel model, ExecutionFinishedEvent e, String tableName) {
			this.model = model;
			this.e = e;
			this.tableName = tableName;
		}

		public void run() {
			try {
				e.getStatement().close();
			} catch (SQLException ex) {
				ControllerSupport.logError(ex);
			}
			SqlEditorDocumentProvider provider = new SqlEditorDocumentProvider(e.getSQLCommand());
			SQLDMEditorInput input = new SQLDMEditorInput(tableName, e.getDatabase(), provider);
			input.setHasGridData(true);
			SQLExecutionContext ctx = e.getSource().getExecutionContext();
			IWorkbenchPage page = ctx.getPage() != null ? ctx.getPage()
					: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				page.openEditor(input, SQLEditor.EDITOR_ID, true);
			} catch (PartInitException ex) {
				ControllerSupport.showError(ex);
			}
		}
	}
}
