package com.altevio.psql.utilities.sqleditor.dm;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionListener;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * One run of SQL commands: who listens to it, the editor and input it belongs to (either may be
 * null), the database, and the window and page it was started in (the active ones unless given).
 */
public class SQLExecutionContext {

	private IWorkbenchWindow window;
	private IWorkbenchPage page;
	private SQLExecutionListener listener;
	private ISQLSource editor;
	private IEditorInput input;
	private IDatabase database;
	private boolean fromOpenAction = false;

	public SQLExecutionContext(SQLExecutionListener listener, ISQLSource editor, IEditorInput input, IDatabase database) {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), null, listener, editor, input, database);
		this.page = window != null ? window.getActivePage() : null;
	}

	public SQLExecutionContext(IWorkbenchWindow window, IWorkbenchPage page, SQLExecutionListener listener,
			ISQLSource editor, IEditorInput input, IDatabase database) {
		this.window = window;
		this.page = page;
		this.listener = listener;
		this.editor = editor;
		this.input = input;
		this.database = database;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public IWorkbenchPage getPage() {
		return page;
	}

	public SQLExecutionListener getExecutionListener() {
		return listener;
	}

	public ISQLSource getEditor() {
		return editor;
	}

	public IEditorInput getInput() {
		return input;
	}

	public IDatabase getDatabase() {
		return database;
	}

	public void setFromOpenAction(boolean fromOpenAction) {
		this.fromOpenAction = fromOpenAction;
	}
}
