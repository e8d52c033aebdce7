/*
 * Adapts an SQLEditor to IContentOutlinePage. Every request builds a new outline page from the
 * input's name and the editor's current contents, and any other object or adapter type gets null.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import com.altevio.psql.utilities.sqleditor.SQLEditor;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Gives an SQL editor its outline page: the statements of the editor's text.
 */
public class OutlineAdapterFactory implements IAdapterFactory {

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IContentOutlinePage.class && adaptableObject instanceof SQLEditor) {
			SQLEditor editor = (SQLEditor) adaptableObject;
			return adapterType.cast(new SqlEditorContentOutlinePage(editor.getEditorInput().getName(), editor.getEditorContents()));
		}
		return null;
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IContentOutlinePage.class };
	}
}
