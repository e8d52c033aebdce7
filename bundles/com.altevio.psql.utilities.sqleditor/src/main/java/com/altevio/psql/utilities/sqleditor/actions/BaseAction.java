package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;

import org.eclipse.jface.action.Action;

/**
 * Base of the SQL editor's actions: each works on the editor it is set to, or does nothing
 * without one.
 */
public abstract class BaseAction extends Action {

	protected SQLEditor sqlEditor;

	public BaseAction() {
		super();
	}

	public BaseAction(SQLEditor sqlEditor) {
		super();
		this.sqlEditor = sqlEditor;
	}

	public void setEditor(SQLEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}

	public SQLEditor getSQLEditor() {
		return sqlEditor;
	}
}
