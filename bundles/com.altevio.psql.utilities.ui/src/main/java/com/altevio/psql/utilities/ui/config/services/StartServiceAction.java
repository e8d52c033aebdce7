/*
 * Starts the single service selected in the view. selectionChanged caches the first selected
 * element as the service and enables the action only while that service is not running. run passes
 * it to startService under a busy cursor, then shows a plain or error status message and asks the
 * services decorator to refresh.
 */
package com.altevio.psql.utilities.ui.config.services;

import com.altevio.core.products.IService;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Start a service.
 *
 */
public class StartServiceAction extends AbstractObjectAction {
	private Object element = null;
	/**
	 * Set by selectionChanged; an empty selection sets it to null.
	 */
	protected IService currentService = null;

	public void run(IAction action) {
		
	    // Lets the runnable report back through a final local; it stays false on failure or
	    // exception, which selects the error message.
	    final boolean[] success = new boolean[1];
		try {
			PlatformUI.getWorkbench().getProgressService().
				busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// 50 units cover the up to 20 poll steps that startService reports plus
						// the final unit.
						monitor.beginTask(Messages.SERVICES_STATUS_START_PROGRESS.get(), 50);
						// A false result marks the monitor canceled and returns before success is
						// set.
						if (!startService(currentService, monitor)) {
							monitor.setCanceled(true);
							return;
						}
						monitor.worked(1);
						monitor.done();
						success[0] = true;
					}
				}
			);
		} catch (Exception e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		if (success[0]) {
			setStatusText(Messages.SERVICES_STATUS_START_OK.get());
		} else {
			setErrorStatusText(Messages.SERVICES_STATUS_START_ERR.get());
		}
		ServicesDecorator.fireServicesChanged();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null) {
			currentService = (IService)((IStructuredSelection)selection).getFirstElement();
			if (currentService!=null) {
				// Enabled only while the service is not running; an empty selection leaves the
				// enabled state unchanged.
				action.setEnabled(!currentService.isServiceRunning());
			}
		}
	}
}
