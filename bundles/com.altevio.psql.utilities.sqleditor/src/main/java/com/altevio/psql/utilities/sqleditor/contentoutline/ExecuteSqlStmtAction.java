/*
 * Outline-view action that runs the SQL statements behind the selected outline nodes in the active
 * SQL editor and shows the results as text. For each selected SqlNode, SqlStringParser recovers
 * the statement text from the current editor contents by its offset. The collected strings go to
 * the execution controller in one call. A lone selected node with offset -1 expands to every
 * statement in the document. setExecuteAllProperty switches the label, tooltip and icons between
 * the execute-all and execute-to-text forms, using URLs built once for the class.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ExecuteSqlStmtAction extends Action {
	private static Logger logger = 
		Logger.getLogger("com.altevio.psql.utilities.sqleditor.contentoutline"); //$NON-NLS-1$

	/**
	 * Static fields initialize in textual order, so these values must stay above the static block
	 * that builds the icon URLs from them.
	 */
	protected static URL installURL =
	    SqlEditorPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
	protected static String iconPath = "icons/etool16/"; //$NON-NLS-1$
	protected static String diconPath = "icons/dtool16/"; //$NON-NLS-1$
	
	private Viewer viewer;
	
	private static URL allIcon = null;
	private static URL singleIcon = null;
	private static URL d_allIcon = null;
	private static URL d_singleIcon = null;
	
	static {
		// If a URL is malformed, the ones after it stay null, because the block stops at the first
		// exception.
		try {
			allIcon = new URL(installURL, 
				(new StringBuffer(iconPath)).append("executeall").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
			singleIcon = new URL(installURL, 
				(new StringBuffer(iconPath)).append("executetotext").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
			d_allIcon = new URL(installURL, 
				(new StringBuffer(diconPath)).append("executeall").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
			d_singleIcon = new URL(installURL, 
				(new StringBuffer(diconPath)).append("executetotext").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
		
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "Error creating action image", e); //$NON-NLS-1$
			SqlEditorPlugin.getDefault().log(e);			
		}
	}
	
	public ExecuteSqlStmtAction(Viewer aViewer) {
		super();
		
		viewer = aViewer;
		
		// The action starts in the execute-to-text form until setExecuteAllProperty(true) is
		// called.
		setExecuteAllProperty(false);
		
	}
	
	public void setExecuteAllProperty(boolean exec_all) {
		
		if (exec_all) {
			
			setText(Messages.SQLEDITOR_ACTION_EXECUTEALL.get());
			setToolTipText(Messages.SQLEDITOR_ACTION_EXECUTEALL_TT.get());
			
			setImageDescriptor(ImageDescriptor.createFromURL(allIcon));
			setDisabledImageDescriptor(ImageDescriptor.createFromURL(d_allIcon));
			
		} else {
			setText(Messages.SQLEDITOR_ACTION_EXECUTETEXT.get());
			setToolTipText(Messages.SQLEDITOR_ACTION_EXECUTETEXT_TT.get());
		
			setImageDescriptor(ImageDescriptor.createFromURL(singleIcon));
			setDisabledImageDescriptor(ImageDescriptor.createFromURL(d_singleIcon));
		}
	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		logger.finer("ENTRY");
		if (viewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
			// The iterator is created before the editor check but is consumed only when the active
			// editor is an SQLEditor; any other editor makes the action do nothing.
			Iterator iter = sel.iterator();
			
			// Execute the query in the active SQL editor.
			IWorkbenchWindow window = SqlEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			IEditorPart editor = 
				page.getActiveEditor();
			SqlNode node = null;
			if (editor instanceof SQLEditor) {
				SQLEditor sqlEditor = (SQLEditor)editor;
				String editorContents = sqlEditor.getEditorContents();
				ArrayList sqlStmtList = new ArrayList();
				while (iter.hasNext()) {
					// After the loop, node holds the last selected element, and the single-node
					// test below relies on that.
					node = (SqlNode)iter.next();
					String sqlStr = 
						SqlStringParser.getSqlStringAtOffset(editorContents,node.getOffset());
					logger.finer("Selected Sql Stmt: " + sqlStr); //$NON-NLS-1$
					
					sqlStmtList.add(sqlStr);
				}
				
				// With an empty selection node stays null, but the size test in the condition
				// below fails first, so node is never dereferenced. With one node at offset 2,
				// only that statement runs.
				String stmtList[] ;
				
				// A single selected node without an offset stands for the whole
				// document, so all of its SQL statements are executed.
				if (sqlStmtList.size() == 1 && node.getOffset() == -1) {
					stmtList= SqlStringParser.getAllSqlStrings(editorContents);
				} else {
					// execute only the selected statements
					stmtList= new String[sqlStmtList.size()];
					sqlStmtList.toArray(stmtList);
					
				}
				for (int i = 0; i < stmtList.length; i++) {
					logger.finer("Execute: " + stmtList[i]);
				}
				// An empty list, from an empty selection or a document with no statements, sends
				// nothing to the controller.
				if (stmtList.length > 0) {
					SqlEditorPlugin.getExecutionController().executeSQLInText(sqlEditor, stmtList);
				}

			}
		}
	}
}
