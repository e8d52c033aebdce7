/*
 * Keeps one controller per workbench window and gives the DDF builder's UI code shared entry
 * points: error dialogs, file and directory choosers, message boxes, and methods that open the
 * Btrieve file-spec view, the COBOL and Btrieve definition editors, and the SQL table editor.
 * getController looks up or creates the instance for the active window. Each instance remembers
 * the last chosen directory and the last editor or view it opened. The static showError overloads
 * post their dialog to the display thread and wait for it, so any thread can call them. The
 * isEditorOpen checks scan the active page so callers can avoid opening a second editor for the
 * same database and table.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.cobol.COBOLTableDefinitionEditor;
import com.altevio.psql.utilities.ddfbuilder.cobol.COBOLTableDefinitionEditorInput;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.btrieve.BtrieveFileDefinitionEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.btrieve.BtrieveFileDefinitionEditorInput;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView;
import com.altevio.psql.utilities.sqleditor.ISqlEditorInput;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetModel;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.ui.views.datagrid.IDataGridModel;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DdfController {
	/**
	 * Maps each workbench window to its controller; HashMap is not thread-safe, so both
	 * getController and the shell dispose listener touch it only while holding the class lock.
	 */
	private static final Map<IWorkbenchWindow, DdfController> controllers = new HashMap<IWorkbenchWindow, DdfController>();

	/**
	 * These three fields hold the part last opened by the matching show method, and that stored
	 * value is returned as-is when a later open fails.
	 */
	BtrieveFileDefinitionEditor btrTableEditor = null;
	COBOLTableDefinitionEditor cblTableEditor = null;
	BtrieveFilespecView specView = null;
	/**
	 * Directory last returned by getFilePath; it starts as null, so the first dialog opens with no
	 * preset folder.
	 */
	String currentPath;
	
	IWorkbenchWindow window;
	private DdfController (IWorkbenchWindow window){
		this.window = window;
	}

	/**
	 * Returns the controller for the active workbench window and creates it on first use; an
	 * active window is expected, since a new instance reads its shell. On creation a dispose
	 * listener is added that drops the map entry when the window's shell goes away, so a closed
	 * window's controller is not kept, and the CTX_MAIN help context is attached to the shell
	 * once.
	 */
	public static final synchronized DdfController getController () {
		final IWorkbenchWindow window = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ();

		DdfController controller = controllers.get (window);
		if (controller == null) {
			controller = new DdfController (window);
			controllers.put (window, controller);
			window.getShell ().addDisposeListener (new DisposeListener () {
				public void widgetDisposed (DisposeEvent e) {
					// Locks on the class, the same monitor a static synchronized method uses, so a
					// removal cannot interleave with getController.
					synchronized (DdfController.class) {
						controllers.remove (window);
					}
				}
			});
			PlatformUI.getWorkbench ().getHelpSystem ().setHelp (window.getShell (), HelpContexts.CTX_MAIN);
		}

		return controller;
	}
	

   /**
    * Each showError overload builds an error Status that carries only the exception message and
    * opens an ErrorDialog on the default display through syncExec, so the calling thread blocks
    * until the dialog is closed. The IO, Btrieve and Core variants show the IO error text; the DB
    * and SQL variants use their own text.
    */
   public static void showError (final IOException ex) {
		Runnable runnable = new Runnable () {
			public void run () {
				Status status = new Status (Status.ERROR, "My stuff", 0, ex.getMessage (), null);
				ErrorDialog.openError ((Shell)null, Messages.DdfController_Error, Messages.DdfController_IO_Error, status);
			}
		};
		Display.getDefault ().syncExec (runnable);
}

	public static void showError (final BtrieveException ex) {
		Runnable runnable = new Runnable () {
			public void run () {
				Status status = new Status (Status.ERROR, "My stuff", 0, ex.getMessage (), null);
				ErrorDialog.openError ((Shell)null, Messages.DdfController_Error, Messages.DdfController_IO_Error, status);
			}
		};
		Display.getDefault ().syncExec (runnable);
	}	
	
	public static void showError (final CoreException ex) {
		Runnable runnable = new Runnable () {
			public void run () {
				Status status = new Status (Status.ERROR, "My stuff", 0, ex.getMessage (), null);
				ErrorDialog.openError ((Shell)null, Messages.DdfController_Error, Messages.DdfController_IO_Error, status);
			}
		};
		Display.getDefault ().syncExec (runnable);
	}

	public static void showError (final DBException ex) {
		Runnable runnable = new Runnable () {
			public void run () {
				Status status = new Status (Status.ERROR, "My stuff", 0, ex.getMessage (), null);
				ErrorDialog.openError ((Shell)null, Messages.DdfController_Error, Messages.DdfController_Database_Error, status);
			}
		};
		Display.getDefault ().syncExec (runnable);
	}

	public static void showError (final SQLException ex) {
		Runnable runnable = new Runnable () {
			public void run () {
				Status status = new Status (Status.ERROR, "My stuff", 0, ex.getMessage (), null);
				ErrorDialog.openError ((Shell)null, Messages.DdfController_Error, Messages.DdfController_SQL_Error, status);
			}
		};
		Display.getDefault ().syncExec (runnable);
	}
	
	/**
	 * Opens a save dialog on this window's shell and returns the chosen file. On cancel or an
	 * empty path it marks the monitor canceled and returns null, so the monitor must be non-null
	 * in that case.
	 */
	public File saveFile (IProgressMonitor monitor, String string) {
		String path = null;

		FileDialog dialog = new FileDialog (window.getShell(), SWT.SAVE);
		dialog.setText(Messages.DdfController_Save_SQL_Syntax);
		path = dialog.open();

		if (path != null && path.length()>0)
			return new File(path);
		else
			monitor.setCanceled(true);

		return null;
	}
	
	/**
	 * Wraps the statement's current result set in a table model that shows title. If the statement
	 * produced no result set, for example after an update, the statement is closed and null is
	 * returned. On SQLException the error goes to the plugin's showDialogAndLog and null is
	 * returned as well.
	 */
	IDataGridModel createDataGridModel(final IDatabase conn, Statement stmt, String query, String title) {
		ResultSetModel resultSetModel = null;
		ResultSetTableModel tableModel = null;
		try {
			ResultSet rs = stmt.getResultSet();
			if (rs == null) {
				stmt.close();
				return null;
			}
			resultSetModel = new ResultSetModel(conn, rs, query);
			tableModel = new ResultSetTableModel(title, resultSetModel, null);
			
		} catch (SQLException e) {
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
		
		return tableModel;
	}

	/**
	 * Hands the work to the SQL editor plugin's execution controller, which opens an editor for
	 * tableName on conn in the active window.
	 */
	public void getSQLTableRows (final IDatabase conn, final String tableName, boolean open) {
		
		SqlEditorPlugin.getExecutionController().openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), tableName, conn);
	}

	/**
	 * Makes the file-spec view visible without activating it, then gets the instance through its
	 * reference without restoring it, and puts the table name in its title. On PartInitException
	 * the error is logged and the view stored earlier, possibly null, is returned.
	 */
	public BtrieveFilespecView showBtrieveFilespecView (String tableName) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.showView(BtrieveFilespecView.ID_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
			specView = (BtrieveFilespecView) page.findViewReference(BtrieveFilespecView.ID_VIEW).getView(false);
			specView.setPartName(Messages.DdfController_FileStatistics + " - " + tableName);
		} catch (PartInitException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
		return specView;
	}	

	public COBOLTableDefinitionEditor showCOBOLTableDefinitionEditor (String title) {
		try {
			// Opens the editor with a fresh, empty input and casts the part. Any failure,
			// including a failed cast, is logged, and the method then returns the editor stored
			// earlier or null.
			cblTableEditor = (COBOLTableDefinitionEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new COBOLTableDefinitionEditorInput(), COBOLTableDefinitionEditor.EDITOR_ID);
			cblTableEditor.setPartName(Messages.DdfController_Edit + " - " + title); //$NON-NLS-1$
		} catch (PartInitException e) {
			DDFBuilderPlugin.getDefault().log(e);
		} catch (Exception e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
		return cblTableEditor;
	}

	public BtrieveFileDefinitionEditor showBtrieveDefinitionEditor (DDFDataPath dataPath) {
		try {
			// Unlike the COBOL editor, this one receives its data path through setInput after it
			// opens, because the input given to openEditor is built with no arguments. Only
			// PartInitException is caught here.
			btrTableEditor = (BtrieveFileDefinitionEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BtrieveFileDefinitionEditorInput(), BtrieveFileDefinitionEditor.EDITOR_ID);
			btrTableEditor.setPartName (Messages.DdfController_Create_Btrieve);
			btrTableEditor.setInput (dataPath);
		} catch (PartInitException e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
		return btrTableEditor;
	}

	/**
	 * Shows a directory chooser that starts at the last chosen directory. On cancel it returns
	 * null and leaves currentPath unchanged. Otherwise the filter path, which holds the choice
	 * after open, becomes the new start folder and is returned.
	 */
	public String getFilePath (String title) {
		DirectoryDialog filerString = new DirectoryDialog(window.getShell());
		filerString.setText(title);
		filerString.setFilterPath(currentPath);
		if (filerString.open()==null)
			return null;

		currentPath = filerString.getFilterPath();
		return currentPath;
	}

	/**
	 * Shows a modal error box that uses msg as both its title and its text, and blocks until the
	 * user closes it.
	 */
	public void showMessage (String msg) {
		MessageBox msgBox = new MessageBox (window.getShell (), SWT.ICON_ERROR|SWT.OK|SWT.APPLICATION_MODAL);
		msgBox.setText (msg);
		msgBox.setMessage (msg);
		msgBox.open ();
	}
	
	/**
	 * True when either a DDF table editor or an SQL editor is open for this data path and name.
	 */
	public boolean isEditorOpen(String dataPath, String name) {
		// check if the same view is already active
		if (isTableEditorOpen(dataPath, name) || isSQLEditorOpen(dataPath, name))
			return true;
		return false;
	}
	
	/**
	 * Scans the editors of the active page; getEditor(false) gives null for editors not yet
	 * restored, so those are skipped. Names compare case-insensitively, so dataPath DEMODATA with
	 * name Person matches an editor on demodata that shows PERSON. An editor whose database name
	 * cannot be read counts as a match. With a null or empty name, the result comes from the first
	 * DDF editor reached: true only if that editor is on dataPath.
	 */
	public boolean isTableEditorOpen(String dataPath, String name) {
		// check if the same view is already active
		boolean sameDataPath = false;
		IEditorReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		if (references != null) {
			for (int i=0; i < references.length; i++) {
				IEditorPart editor;
				editor = references[i].getEditor(false);
				if (editor != null && editor instanceof DDFEditor) {
					String tmpDataPath = ""; //$NON-NLS-1$
					try {
						tmpDataPath = ((DDFEditor)editor).getDatabaseName();
					} catch (DBException e) {
						return true;
					}
					if (tmpDataPath.equalsIgnoreCase(dataPath))
						sameDataPath = true;
					if (name == null || name.length () <= 0)
						return sameDataPath;
					if (tmpDataPath.equalsIgnoreCase(dataPath) && ((DDFEditor)editor).getTableName().equalsIgnoreCase(name))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same scan as isTableEditorOpen, but over editors whose input is an SQL editor input; that
	 * input is read as SQLDMEditorInput to get its database and table names.
	 */
	public boolean isSQLEditorOpen(String dataPath, String name) {
		// check if the same view is already active
		boolean sameDataPath = false;
		IEditorReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		if (references != null) {
			for (int i=0; i < references.length; i++) {
				IEditorPart editor;
				editor = references[i].getEditor(false);
				if (editor != null) {
					IEditorInput editorInput = editor.getEditorInput();
					if (editorInput != null && editorInput instanceof ISqlEditorInput) {
						String dbName = ((SQLDMEditorInput)editorInput).getDBName();
						if (dbName.equalsIgnoreCase(dataPath))
							sameDataPath = true;
						if (name == null || name.length () <= 0)
							return sameDataPath;
						if (dbName.equalsIgnoreCase(dataPath) && ((SQLDMEditorInput)editorInput).getTableName().equalsIgnoreCase(name))
							return true;
					}
				}
			}
		}
		return false;
	}	
}
