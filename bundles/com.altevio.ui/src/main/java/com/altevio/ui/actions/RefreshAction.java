/*
 * Refreshes every facet set in the current selection, as an action with the F5 accelerator and the
 * plugin's "refresh" image; other selected objects are ignored.
 */
package com.altevio.ui.actions;

import com.altevio.core.facets.IFacetSet;
import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

public class RefreshAction extends SelectionProviderAction {

	public RefreshAction(Shell shell, ISelectionProvider selectionProvider) {
		super(selectionProvider, "refresh");
		setToolTipText(Messages.TOOLTIP_REFRESH.get());
		setText(Messages.LABEL_REFRESH.get());
		setAccelerator(SWT.F5);
		setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("refresh"));
	}

	public void run() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IStructuredSelection selection = this.getStructuredSelection();
		// The try surrounds the whole loop, so the first CoreException stops refreshing the
		// remaining items and shows a single error dialog.
		try {
			for (Object o : selection) {
				if (o instanceof IFacetSet) {
					IFacetSet folder = (IFacetSet) o;
					folder.refresh();
				}
			}
		} catch (CoreException e) {
			MessageDialog.openError(shell, "Refresh item error", e.getMessage());
		}
	}
}
