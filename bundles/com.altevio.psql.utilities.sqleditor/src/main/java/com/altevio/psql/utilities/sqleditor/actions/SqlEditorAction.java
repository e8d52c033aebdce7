/*
 * Opens a new, empty SQL editor tied to a chosen database. The no-argument constructor sets the
 * toolbar icon and tooltip. run builds a document provider and a numbered document name, shows a
 * database selection dialog when none is preselected or a preference asks for it, then wraps the
 * name, database and provider in an editor input and opens it in the active workbench page.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class SqlEditorAction extends BaseAction {
	/**
	 * Shared by all instances so each run gets a distinct name: SqlDoc1 first, then SqlDoc2, and
	 * so on.
	 */
	private static int docCount = 1;

	public SqlEditorAction() {
		super();
		Bundle bundle = SqlEditorPlugin.getDefault().getBundle();
		URL baseURL = bundle.getEntry("/");
		try {
			setImageDescriptor(ImageDescriptor
					.createFromURL(new URL(baseURL,
						"icons/etool16/newsqldoc.gif")));
		} catch (MalformedURLException e) {
		}
		setToolTipText(Messages.SQLEDITOR_ACTION_TOOLTIP.get());
	}

	public SqlEditorAction(SQLEditor pSqlEditor) {
		super(pSqlEditor);
	}

	public void run() {
		SqlEditorDocumentProvider sqlEditorDocProvider = 
			new SqlEditorDocumentProvider("");

		String docName = "SqlDoc" + docCount++;

		Object selDb = null;

		// use selectDbDialog
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		SelectDbDialog selectDbDialog = new SelectDbDialog(shell, true);
		// Read before the dialog is opened, so any value here comes from the dialog's initial
		// state.
		Object db = selectDbDialog.getDatabase();

		boolean showDlg = DBNavigatorPlugin.getDefault().getPreferenceStore()
				.getBoolean("pref.sql.show_db_dlg");

		// the dialog is skipped only when a database is preselected and the preference is not set
		if ((db == null) || (showDlg)) {
			int rc = selectDbDialog.open();
			// Closing the dialog (Window.CANCEL) aborts without opening an editor.
			if (rc == Window.CANCEL)
				return;

			db = selectDbDialog.getDatabase();
		}

		// The selection is cast to IServerDatabase, so the dialog must yield that type or null.
		SQLDMEditorInput ei = new SQLDMEditorInput(docName,
				(IServerDatabase) db, sqlEditorDocProvider);
		ei.setHasGridData(false);

		// open the editor
		IWorkbenchWindow w = SqlEditorPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = w.getActivePage();
		try {
			// If the workbench cannot create an editor for this id, openEditor throws
			// PartInitException, which is only logged.
			page.openEditor(ei,
					"com.altevio.psql.utilities.sqleditor", true);
		} catch (PartInitException e) {
			SqlEditorPlugin.getDefault().log(e);
		}
	}

}
