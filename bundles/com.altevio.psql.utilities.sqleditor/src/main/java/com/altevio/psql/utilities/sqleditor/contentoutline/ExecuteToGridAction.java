/*
 * Outline-view action that runs the statement behind the first selected outline node in the active
 * SQL editor and shows its result in a grid. The constructor sets the label, the tooltip and the
 * enabled and disabled icons for each instance, rather than once per class. run looks up the
 * active editor, maps the node's offset back to statement text through SqlStringParser, and hands
 * a non-empty statement to the execution controller.
 */
package com.altevio.psql.utilities.sqleditor.contentoutline;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ExecuteToGridAction extends Action {
	
	private Logger logger = 
		Logger.getLogger("com.altevio.psql.utilities.sqleditor.contentoutline"); //$NON-NLS-1$

	protected URL installURL =
	    SqlEditorPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
	protected String iconPath = "icons/etool16/"; //$NON-NLS-1$
	protected String diconPath = "icons/dtool16/"; //$NON-NLS-1$
	
	private Viewer viewer;
	
	public ExecuteToGridAction(Viewer aViewer) {
		super();
		
		viewer = aViewer;
		
		setText(Messages.SQLEDITOR_ACTION_EXECUTEGRID.get());
		setToolTipText(Messages.SQLEDITOR_ACTION_EXECUTEGRID_TT.get());
		URL url = null;
	    // A malformed URL is logged, and any icon after it in this block is not set.
	    try {
	      url =
	        new URL( installURL,
	            (new StringBuffer(iconPath)).append("executetogrid").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
	      setImageDescriptor(ImageDescriptor.createFromURL(url));
	      
		    //Hook in disabled image descriptor
			url =
			 new URL( installURL,					
					  (new StringBuffer(diconPath)).append("executetogrid").append(".gif").toString()); //$NON-NLS-2$ //$NON-NLS-1$
			setDisabledImageDescriptor(ImageDescriptor.createFromURL(url));
	     }catch(MalformedURLException e) {
	    	 logger.log(Level.WARNING, "Error creating action image", e); //$NON-NLS-1$
	    	 SqlEditorPlugin.getDefault().log(e);
	     }	    
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */

	public void run() {
		logger.finer("ENTRY");
		// A selection that is not structured, or an active editor that is not an SQLEditor, makes
		// the action do nothing.
		if (viewer.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
			
			// Execute the query in the active SQL editor.
			IWorkbenchWindow window = SqlEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			IEditorPart editor = 
				page.getActiveEditor();
			SqlNode node = null;
			if (editor instanceof SQLEditor) {
				// Only the first selected node runs, even when several are selected; an empty
				// selection gives null here and ends the action.
				node = (SqlNode)sel.getFirstElement();
				if (node == null) {
					return;
				}
				SQLEditor sqleditor = (SQLEditor)editor;
				String editorContents = sqleditor.getEditorContents();
				String sqlStr = 
					SqlStringParser.getSqlStringAtOffset(editorContents,node.getOffset());
				logger.finer("Selected Sql Stmt: " + sqlStr); //$NON-NLS-1$
				// A null or empty statement is not executed, so nothing is sent to the controller
				// for it.
				if (sqlStr != null && sqlStr.length() > 0) {
					SqlEditorPlugin.getExecutionController().executeSQLInGrid(sqleditor, sqlStr);
				}
			}
		}
	}
}
