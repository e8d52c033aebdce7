/*
 * Provides the workbench Properties action for a selection whose pages come from the dynamic
 * contributor manager instead of the standard property page registry. selectionChanged keeps the
 * action enabled only for a single non-null element. run asks the shared manager to fill a fresh
 * PropertyPageManager for that element. It then shows an information message when nothing was
 * contributed, or otherwise opens a PropertyDialog titled with the element's label.
 */
package com.altevio.open.eclipse.dynamicproperties;

import com.altevio.open.eclipse.dynamicproperties.internal.DynamicPropertyPageContributorManager;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class DynamicPropertyDialogAction extends SelectionProviderAction 
{
	private Shell shell;
	
	/**
	 * shell must be non-null because run uses it as the parent of both the message box and the
	 * property dialog.
	 */
	public DynamicPropertyDialogAction(Shell shell, ISelectionProvider sel)
	{
		super(sel, WorkbenchMessages.PropertyDialog_text);
		Assert.isNotNull(shell); 

		this.shell = shell; 
		 
		setToolTipText(WorkbenchMessages.PropertyDialog_toolTip);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "org.eclipse.ui.property_dialog_action_context"); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.project.properties"); //$NON-NLS-1$
	}

	/**
	 * Uses the element's IWorkbenchAdapter label when the element adapts to one, and otherwise the
	 * empty string, so the messages still format with a blank name.
	 */
	private String getName(IAdaptable element) {
		IWorkbenchAdapter adapter = (IWorkbenchAdapter)element.getAdapter(IWorkbenchAdapter.class);
		if (adapter != null)
			return adapter.getLabel(element);
		return ""; //$NON-NLS-1$
	}
	
	private boolean hasPropertyPagesFor(Object element) {
		return DynamicPropertyPageContributorManager.getDynamicManager().hasContributorsFor(element);
	}
	

	public boolean isApplicableForSelection() {
		if (!isEnabled())
			return false;
		return isApplicableForSelection(getStructuredSelection());
	}

	/**
	 * True only for a one-element selection whose element has contributors registered with the
	 * shared manager; a two-element selection returns false without consulting the manager.
	 */
	public boolean isApplicableForSelection(IStructuredSelection selection) {
		return selection.size() == 1 && hasPropertyPagesFor(selection.getFirstElement());
	}

	public void run() {
		PropertyPageManager pageManager = new PropertyPageManager();
		String title = ""; //$NON-NLS-1$
		Iterator nodes;

		// The element must be IAdaptable because both contribution and getName work through
		// adapters; an empty selection gives null and the action does nothing.
		IAdaptable element = (IAdaptable) getStructuredSelection().getFirstElement();
		if (element == null) {
			return;
		}
		
		DynamicPropertyPageContributorManager.getDynamicManager().contribute(pageManager, element);
		
		// The pre-order iterator is used only to test whether any node at all was contributed.
		nodes = pageManager.getElements(PreferenceManager.PRE_ORDER).iterator();
		String elementName = getName(element);
		if (!nodes.hasNext()) {
			MessageDialog.openInformation(shell, WorkbenchMessages.PropertyDialog_messageTitle, FormattedMsg(WorkbenchMessages.PropertyDialog_noPropertyMessage, new Object[] { elementName }));
			return;
		}

		title = FormattedMsg(WorkbenchMessages.PropertyDialog_propertyMessage, new Object[] { elementName });
		
		// Create the dialog.
		PropertyDialog dialog = new PropertyDialog(shell, pageManager, getStructuredSelection());
		// create() must come before getShell(), since the shell exists only after creation; the
		// title and help context are set on it before open.
		dialog.create();
		dialog.getShell().setText(title);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), "org.eclipse.ui.property_dialog_context"); //$NON-NLS-1$

		dialog.open();
	}
	
	/**
	 * Fills {0}-style placeholders: with args {"Foo"}, the pattern "Properties for {0}" becomes
	 * "Properties for Foo".
	 */
	private String FormattedMsg(String msg, Object[] args) {
		return MessageFormat.format(msg, args);
	}

	/**
	 * Enables the action only when exactly one non-null element is selected.
	 *
	 * @param sel The new selection; must not be null
	 */
	public void selectionChanged(IStructuredSelection sel) {
		setEnabled(sel.size() == 1 && sel.getFirstElement() != null);
	}

}
