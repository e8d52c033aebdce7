/*
 * Opens a DDFEditor on an existing table definition selected in a view. run accepts only a single
 * selected DDFTable and passes it to the public static createModelAndOpenEditor. That method
 * rebuilds a model for the table in one of two ways, depending on whether the table sits under a
 * Btrieve file set or an SQL table set. In both cases the file must open and pass the
 * incompatible-keys check before a temporary DDFTable is built. openEditor then marks the editor
 * as not new and shows the Btrieve types view.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditorInput;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFSQLTableSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action called from view to edit a table definition
 */
public class EditTableDefinitionAction extends ViewBaseAction
{
	public void run(IAction action)
	{
		IStructuredSelection sel = getStructuredSelection();
		// Several elements, or a single element that is not a table, do nothing.
		if (sel.size()==1 && sel.getFirstElement() instanceof DDFTable)
		{
			IFacet element = (IFacet)sel.getFirstElement();
			createModelAndOpenEditor(element);
		}
	}

	/**
	 * Show the Btrieve type view
	 * @throws PartInitException 
	 */
	private static void showBtrieveTypeView() throws PartInitException
	{
		// PartInitException propagates from here to openEditor's handler, where it is logged after
		// the editor has already opened.
		IWorkbench workbench = DDFBuilderPlugin.getDefault().getWorkbench();
		workbench.getActiveWorkbenchWindow().getActivePage().showView(BtrieveTypesView.ID_VIEW);
	}

	public static void createModelAndOpenEditor(IFacet element)
	{
		DDFTable ddfTable = (DDFTable)element;
		
		IFacetSet tableSet = element.getParent();
		
		// A parent that is neither a DDFBtrieveFileSet nor a DDFSQLTableSet ends the method with
		// nothing done.
		if (tableSet instanceof DDFBtrieveFileSet)
		{
			// create model
			DDFBtrieveFileSet fileSet = (DDFBtrieveFileSet)tableSet;
			
			// Under a file set, a new file set with the same parent and URI is opened, and the
			// temporary table is built on it; setTreeNode then links that table back to the set
			// shown in the tree.
			DDFBtrieveFileSet tmpFileSet = new DDFBtrieveFileSet(fileSet.getParent(), fileSet.getURI());
			if (!canOpenFile(tmpFileSet))
				return;
			if (tmpFileSet.getFile().checkForIncompatibleKeys())
			{
				return;
			}									
			// Failures while building the temporary table go only to the plugin log, with no
			// dialog for the user.
			try
			{
				DDFTable tmpTable = new DDFTable(tmpFileSet, ddfTable.getTable());
				tmpTable.setTreeNode(fileSet);
				openEditor(tmpTable);
			}
			catch (NotFoundException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (DBException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (BtrieveException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (CoreException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
		}
		else if (tableSet instanceof DDFSQLTableSet)
		{
			// Under an SQL table set, the table's own Btrieve file set is opened and used in
			// place, not copied.
			DDFBtrieveFileSet fileSet = ddfTable.getBtrieveFileSet();
			
			if (!canOpenFile(fileSet))
				return;
			if (fileSet.getFile().checkForIncompatibleKeys())
			{
				return;
			}									
						
			// re-create model
			fileSet.setSQLColumnList(null);
			try
			{
				// Exceptions in this branch are logged, and no editor opens.
				DDFTable tmpTable = new DDFTable(ddfTable.getBtrieveFileSet(), ddfTable.getTable());
				openEditor(tmpTable);
			}
			catch (NotFoundException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (DBException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (BtrieveException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
			catch (CoreException e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
		}
	}
	
	/**
	 * Open file
	 */
	private static boolean canOpenFile(DDFBtrieveFileSet fileSet)
	{
		// Returns false both when openFile reports failure and after an error dialog for a
		// BtrieveException; only a true openFile result returns true.
		boolean isItOpen;
		try
		{
			isItOpen = fileSet.openFile();
		}
		catch (BtrieveException e)
		{
			MessageDialog msgDialog = new MessageDialog(null,
									Messages.BtrieveMgr_Btrieve_Error,
									null, // accept the default window icon
									e.getMessage(),
									MessageDialog.ERROR, new String[] { Messages.Ok }, 0); 
			msgDialog.open();
			return false;
		}
		
		if (isItOpen)
		{
			return true;
		}
		else
			return false;
	}
	
	
	private static void openEditor(IMetaData table)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		IEditorInput input = new DDFEditorInput(table);
		try
		{
			DDFEditor editor = (DDFEditor)page.openEditor(input, DDFEditor.EDITOR_ID);
			editor.setPartName(Messages.DdfController_Edit + " - " + table.getTableName()); //$NON-NLS-1$
			// Marks the definition as an existing table; dirty state is not touched here.
			editor.setIsNewTable(false);
			showBtrieveTypeView();
		}
		catch (PartInitException e)
		{
			// A failure to open either the editor or the types view is logged without a dialog.
			DDFBuilderPlugin.getDefault().log(e);
		}
	}
}
