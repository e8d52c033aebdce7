/*
 * Deletes the selected facets after a yes/no confirmation. Each element has its own try, so one
 * failure shows an error dialog and deletion continues with the rest. isApplicableForSelection
 * reports false when any selected element is a permanent facet or not a facet at all.
 */
package com.altevio.ui.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteAction extends SelectionProviderAction {
	/**
	 * Reassigned from the provider on each run and each applicability check.
	 */
	IStructuredSelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public DeleteAction(Shell shell, ISelectionProvider selectionProvider) {
		super(selectionProvider, "delete");
		setToolTipText(Messages.TOOLTIP_DELETE.get());
		setText(Messages.LABEL_DELETE.get());
		this.setActionDefinitionId("org.eclipse.ui.edit.delete");
		setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("remove"));
	}

	public void run() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		selection = this.getStructuredSelection();
		// Answering no leaves every selected element untouched.
		if (MessageDialog.openQuestion(shell, "Confirm deletion", "Are you sure you want to delete the selected item(s)?")) {
			Iterator<?> iter = selection.iterator();
			while (iter.hasNext()) {
				try {
					IFacet elem = (IFacet) iter.next();
					if (elem instanceof IFacet)
						elem.delete();
				} catch (Exception e) {
					MessageDialog.openError(shell, "Delete item error", e.getMessage());
				}
			}
		}
	}

	/**
	 * A null or empty selection counts as having no permanent items. The scan stops at the first
	 * permanent facet or the first element that is not a facet.
	 */
	private boolean isPermanentSelected() {
		selection = this.getStructuredSelection();
		boolean permanentSelected = false;
		if (selection == null)
			return permanentSelected;
		Iterator<?> iter = selection.iterator();
		while (iter.hasNext()) {
			Object elem = iter.next();
			if (elem instanceof IFacet) {
				if (((IFacet) elem).isPermanent()) {
					permanentSelected = true;
					break;
				}
			} else {
				permanentSelected = true;
				break;
			}
		}
		return permanentSelected;
	}

	public boolean isApplicableForSelection() {
		return !(isPermanentSelected());
	}
}
