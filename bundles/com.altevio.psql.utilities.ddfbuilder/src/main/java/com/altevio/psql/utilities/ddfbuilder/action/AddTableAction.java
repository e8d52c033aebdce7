/*
 * Opens the create-table wizard for the database of the selected table set, then refreshes that
 * set when the wizard reports a created table. The first selected element must be a
 * DDFSQLTableSet, or the cast throws ClassCastException.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import com.altevio.psql.utilities.dbeditors.tableeditor.wizards.CreateTableWizard;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFSQLTableSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 *	Action class for the "Add Table" button in the tree-view
 */
public class AddTableAction extends ViewBaseAction
{
	
	IStructuredSelection selection;
	
	public void run(IAction action)
	{
		selection = getStructuredSelection();
		
		DDFSQLTableSet tableSet = (DDFSQLTableSet)selection.getFirstElement();

		CreateTableWizard wizard = new CreateTableWizard(tableSet.getDatabase(),
										true, false);
		((INewWizard)wizard).init(PlatformUI.getWorkbench(), selection);
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
		
		// A null table means nothing was created, so the tree is left unchanged.
		if (wizard.getTable() != null)
		{
			try
			{
				tableSet.refresh();
			}
			catch (CoreException e)
			{
				// A failed refresh is shown and logged rather than rethrown, so the new table may
				// just not appear yet.
				DDFBuilderPlugin.getDefault().showDialogAndLog(e);
			}
		}
	}
}
