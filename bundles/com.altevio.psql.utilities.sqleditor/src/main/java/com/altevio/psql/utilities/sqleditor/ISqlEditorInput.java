package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.core.IDatabase;

import org.eclipse.ui.IEditorInput;

/**
 * An input of the SQL editor that brings its own document provider and database, and saves
 * itself (doSave and doSaveAs return false when nothing was saved).
 */
public interface ISqlEditorInput extends IEditorInput {

	public ISqlDocumentProvider getDocumentProvider();

	public IDatabase getDatabase();

	public boolean doSave();

	public boolean doSaveAs();
}
