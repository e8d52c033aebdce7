/*
 * Opens a new SQL editor, preloaded with a CREATE statement template, for a chosen database.
 * selectionChanged records the first selected database member as context. run then gets the
 * database either from that member, when the action is context-bound, or from a selection dialog
 * prefilled with it. Subclasses pass in the template and the type name shown in the dialog, and
 * they supply a name for each new editor.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.sqleditors.SqlEditorModel;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a new editor with the content assistant dynamic template for creating the 
 * appropriate object assigned
 *
 */
public abstract class BaseDbObjectAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * When true, run uses only the selected member's database and shows no dialog.
	 */
	private boolean useContext;
	private String createStmt;
	private Object contextObject;
	private String typeName;
	private String partId;
	protected abstract String getInitialDocumentName();

	public BaseDbObjectAction(boolean useContext, String createStmt, String typeName) {
		this.useContext = useContext;
		this.createStmt = createStmt;
		this.typeName = typeName;
	}

	public void run(IAction action) {
		IServerDatabase db = null;

		if (useContext) {

			if (contextObject != null && contextObject instanceof IDatabaseMember) {
				db = (IServerDatabase) ((IDatabaseMember) contextObject).getDatabase();
			} else {
				// No database member is selected, so nothing opens.
				return;
			}
		} else {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			SelectDbDialog dialog = new SelectDbDialog(shell, false,  Messages.DATABASE_CONTEXT_PG_SELECT_MSG.get(typeName));

			if (contextObject != null && contextObject instanceof IDatabaseMember) {
				dialog.setDatabase((IServerDatabase) ((IDatabaseMember) contextObject).getDatabase());
			}
			dialog.open();
			db = (IServerDatabase) dialog.getDatabase();
			// The dialog was closed without choosing a database, so nothing opens.
			if (db == null) {
				return;
			}
		}

		IWorkbenchPage activePage = DBEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The database is passed as both arguments. getInitialDocumentName is called once for each
		// opened editor, which advances the subclass counter.
		SqlEditorModel sqlEditorModel = new SqlEditorModel(db, db, getInitialDocumentName(),true);
		sqlEditorModel.setDocumentProvider(new SqlEditorDocumentProvider(createStmt));
		try {
			activePage.openEditor(sqlEditorModel, "com.altevio.psql.utilities.sqleditor", true); //$NON-NLS-1$
		} catch (PartInitException e) {
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		partId = targetPart.getSite().getId();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection tSel = (IStructuredSelection) selection;
			// Only the first element counts. A facet clears the context, while any other element
			// type keeps the previous context.
			if (tSel.getFirstElement() instanceof IDatabaseMember)
				contextObject = (IDatabaseMember) tSel.getFirstElement();
			else if (tSel.getFirstElement() instanceof IFacet)
				contextObject = null;
		}
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}
