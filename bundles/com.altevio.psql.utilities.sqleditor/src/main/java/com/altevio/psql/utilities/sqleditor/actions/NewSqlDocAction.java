/*
 * Workbench-window action delegate that opens a new SQL editor on an empty document named SqlDoc
 * followed by a running number. selectionChanged remembers the last selected database member. run
 * uses that member's database to preset a SelectDbDialog, and only after the dialog closes with OK
 * does it build an SQLDMEditorInput and open it in the editor with id
 * com.altevio.psql.utilities.sqleditor. Cancelling gives the number back, so the next document
 * reuses it.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a new, empty SQL document in the SQL editor.
 */
public class NewSqlDocAction implements IWorkbenchWindowActionDelegate {

	private Object contextObject; // Holds the context of the last selection
	
	/**
	 * Shared by all instances: the first document is SqlDoc1 and the next is SqlDoc2, and a
	 * cancelled dialog decrements the counter so that no number is skipped.
	 */
	private static int docCount = 1;
	
	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		SqlEditorDocumentProvider docProvider = 
			new SqlEditorDocumentProvider("");
		// The post-increment uses the current value for the name before bumping it: with docCount
		// at 3, the name is SqlDoc3 and docCount becomes 4.
		StringBuffer tmp = 
			new StringBuffer("SqlDoc").append(docCount++);
			
		IServerDatabase db = null;

		// Without a remembered database member, the dialog opens with no database preset.
		if (contextObject != null && contextObject instanceof IDatabaseMember) {
			db = (IServerDatabase)((IDatabaseMember)contextObject).getDatabase();
		}
		
		// Open the connection dialog to verify or select a db for the sql statement. 
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		SelectDbDialog dlg = new SelectDbDialog(shell);
		dlg.setDatabase(db);
		if (dlg.open() != Window.OK) {
			docCount--;
			return;
		}

		// Only a dialog closed with OK is used; its database may be null (none selected).
		db = (IServerDatabase)dlg.getDatabase();
		
		IEditorInput input = 
			new SQLDMEditorInput(tmp.toString(), db, docProvider);
		((SQLDMEditorInput)input).setHasGridData(false);
			
		IWorkbenchPage page = 
			SqlEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			page.openEditor(input,
	                "com.altevio.psql.utilities.sqleditor",
	            	true);
		} catch (PartInitException e) {
			  // A failure to open the editor is only logged, and the number already used for the
			  // name is not handed back.
			  SqlEditorPlugin.getDefault().log(e);
		}
	
	}

	public void dispose() { }

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) { }

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A first element that is a facet clears the context, while an element of any other type
		// leaves the previous context in place.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.getFirstElement() instanceof IDatabaseMember) {
				contextObject = (IDatabaseMember)sel.getFirstElement();
			}
			else if (sel.getFirstElement() instanceof IFacet) {
				contextObject = null;
			}
		}
	}
}
