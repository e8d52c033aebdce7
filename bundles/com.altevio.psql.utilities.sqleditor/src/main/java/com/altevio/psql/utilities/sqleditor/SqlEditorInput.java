package com.altevio.psql.utilities.sqleditor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Base of the SQL editor's inputs: the document provider, whether the input shows grid data and
 * allows SQL execution, its dirty flag, and the listeners that a subclass tells of a new title
 * (SQLEditor.UPDATE_TITLE).
 */
public abstract class SqlEditorInput implements ISqlEditorInput {

	private ISqlDocumentProvider documentProvider;
	private boolean hasGridData = false;
	protected boolean isDirty = false;
	protected ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	public SqlEditorInput() {
		super();
	}

	public void setDocumentProvider(ISqlDocumentProvider documentProvider) {
		this.documentProvider = documentProvider;
	}

	public ISqlDocumentProvider getDocumentProvider() {
		return documentProvider;
	}

	public boolean hasGridData() {
		return hasGridData;
	}

	public void setHasGridData(boolean hasGridData) {
		this.hasGridData = hasGridData;
	}

	public boolean allowsSQLExecution() {
		return true;
	}

	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}
}
