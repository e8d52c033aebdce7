package com.altevio.psql.utilities.sqleditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * The context help of one SQL editor: the hover text of the statement at the caret (SqlTextHover)
 * on request, and the hover turned off for that editor alone.
 */
public class SqlHoverManager {

	private SQLEditor editor;
	private ITextViewer viewer;

	SqlHoverManager(SQLEditor editor, ITextViewer viewer) {
		this.editor = editor;
		this.viewer = viewer;
	}

	/**
	 * Shows the hover of the caret position in a popup, as the editor's show information action
	 * does.
	 */
	public void displayContextHelp() {
		IAction action = editor.getAction(ITextEditorActionConstants.SHOW_INFORMATION);
		if (action != null && action.isEnabled())
			action.run();
	}

	public void disableHoverHelpForInstance() {
		viewer.setTextHover(null, IDocument.DEFAULT_CONTENT_TYPE);
		for (String type : SqlEditorDocumentProvider.TYPES)
			viewer.setTextHover(null, type);
	}
}
