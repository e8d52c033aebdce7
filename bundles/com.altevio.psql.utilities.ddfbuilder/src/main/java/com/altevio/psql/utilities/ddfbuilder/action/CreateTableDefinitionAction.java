/*
 * Builds a new SQL table definition for a Btrieve file chosen in a view. run takes the single
 * selected element up to its DDFBtrieveFileSet, stepping up from a DDFTable if needed, and opens a
 * separate copy of that file set. It stops if opening fails or the file has incompatible keys, and
 * otherwise asks for a table name. Only after the name dialog is confirmed does openEditor show a
 * DDFEditor marked as a new, dirty table, followed by the Btrieve types view.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditorInput;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView;
import com.altevio.psql.utilities.ui.dialogs.UtilsInputDialog;
import com.altevio.ui.validaters.FacetSetExcludeNamesValidater;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action called from view to create an SQL table definition from an existing Btrieve file
 */
public class CreateTableDefinitionAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		IStructuredSelection sel = getStructuredSelection();
		
		// Any other selection size, including an empty selection, does nothing.
		if (sel.size()==1)
		{
			IFacet element = (IFacet) sel.getFirstElement();
			
			// Selecting a table acts like selecting its file, because both lead to the parent file
			// set.
			if (element instanceof DDFTable)
				element = element.getParent();
				
			if (element instanceof DDFBtrieveFileSet)
			{
				DDFBtrieveFileSet fileSet = (DDFBtrieveFileSet)element;
				
				// A new DDFBtrieveFileSet with the same parent and URI is built, so opening the
				// file and setting the table name act on this copy and not on the selected set.
				DDFBtrieveFileSet tmpFileSet = new DDFBtrieveFileSet(fileSet.getParent(), fileSet.getURI());
				try
				{
					// A false result ends the action silently, while a BtrieveException is shown
					// in an error dialog with one OK button.
					if (!tmpFileSet.openFile())
					{
						return;
					}
				}
				catch (BtrieveException e)
				{
					MessageDialog msgDialog = new MessageDialog(null,
											Messages.BtrieveMgr_Btrieve_Error,
											null, // accept the default window icon
											e.getMessage(),
											MessageDialog.ERROR, new String[] { Messages.Ok }, 0); 
					msgDialog.open();
					return;
				}					
				
				// When checkForIncompatibleKeys returns true, the action stops before any name is
				// asked for.
				if (tmpFileSet.getFile().checkForIncompatibleKeys())
				{
					return;
				}				
				
				if (getTableName(tmpFileSet))
				{
					openEditor(tmpFileSet);
				}
			}  // if (element instanceof DDFBtrieveFileSet)
		}  // if (sel.size ...)
	}

	/**
	 * Show the Btrieve type view
	 */
	private void showBtrieveTypeView()
	{
		// A PartInitException here is swallowed, so the already opened editor stays open even if
		// the view cannot be shown.
		try
		{
			IWorkbench workbench = DDFBuilderPlugin.getDefault().getWorkbench();
			workbench.getActiveWorkbenchWindow().getActivePage().showView(BtrieveTypesView.ID_VIEW);
		}
		catch (PartInitException e)
		{
		}
	}
	
	/**
	 * An editor opens the file and shows the columns and lets the user edit to match 
	 * SQL data types.
	 * @param bfs
	 */
	private void openEditor(IMetaData bfs)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		IEditorInput input = new DDFEditorInput(bfs);
		try
		{
			DDFEditor editor = (DDFEditor)page.openEditor(input, DDFEditor.EDITOR_ID);
			editor.setPartName(Messages.DdfController_Edit + " - " + bfs.getTableName()); //$NON-NLS-1$
			// New tables start as new and dirty, whereas EditTableDefinitionAction only sets
			// isNewTable to false.
			editor.setIsNewTable(true);
			editor.setDirtyState(true);
			showBtrieveTypeView();
		}
		catch (PartInitException e)
		{
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
	}

	/**
	 * Get table name for new table
	 * @return
	 *     true if OK is pressed
	 */
	private boolean getTableName(IMetaData bfs)
	{
		String dialogTitle = Messages.CreateTableDefinitionAction_NewTable_DlgTitle;
		String inputTitle = Messages.CreateTableDefinitionAction_NewTable_Title;
		String inputText = Messages.CreateTableDefinitionAction_NewTable_Prompt;
		UtilsInputDialog uid = new UtilsInputDialog(
				getShell(),
				dialogTitle,
				dialogTitle,
				inputTitle,
				inputText
				);

		// The default name is the file name without its last extension: data/CUSTOMER.MKD gives
		// CUSTOMER, and archive.tar.gz gives archive.tar.
		File iFile = new File(bfs.getFileName());
		String defaultTableName = iFile.getName();
		
		// get rid of extension
		int lastPeriodPosition = defaultTableName.lastIndexOf("."); //$NON-NLS-1$
		if (lastPeriodPosition>-1)
			defaultTableName = defaultTableName.substring(0, lastPeriodPosition);
			
		// validate it to make sure the name doesn't already exist
		try
		{
			// The validator rejects names of the database's existing tables. If the default
			// already fails it, the field starts empty (null). If getTables throws, no validator
			// is installed and the default stays.
			FacetSetExcludeNamesValidater validater = new FacetSetExcludeNamesValidater(null, bfs.getDatabase().getTables(),true);			
			uid.setValidator(validater);
			String errorMsg = validater.checkTextValid(defaultTableName);
			if (errorMsg!=null)
				defaultTableName = null;
		}
		catch (CoreException e)
		{
		}
		
		uid.setValue(defaultTableName);
		
		// Only OK stores the entered name on the metadata; cancel returns false and run opens no
		// editor.
		if (uid.open()==Window.OK)
		{
			bfs.setTableName(uid.getValue());
			return true;
		}
		return false;
		
	}
}
