/*
 * Restarts the single service selected in the view. selectionChanged caches the first selected
 * element as the service and enables the action only while that service is running. run passes it
 * to restartService under a busy cursor, then writes a plain or error status message and asks the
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
 * Restarts a Service
 *
 */
public class RestartServiceAction extends AbstractObjectAction {
	private IService currentService = null;

	public void run(IAction action) {
		
	    // Lets the anonymous runnable report success; it stays false on failure or exception,
	    // which selects the error message.
	    final boolean[] success = new boolean[1];
		try {
			PlatformUI.getWorkbench().getProgressService().
				busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// 50 units leave room for the up to 20 poll steps that restartService
						// reports, plus the final unit.
						monitor.beginTask(Messages.SERVICES_STATUS_RESTART_PROGRESS.get(), 50);
						// A false result marks the monitor canceled and returns before success is
						// set.
						if (!restartService(currentService, monitor)) {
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
			setStatusText(Messages.SERVICES_STATUS_RESTART_OK.get());
		} else {
			setErrorStatusText(Messages.SERVICES_STATUS_RESTART_ERR.get());
		}
		ServicesDecorator.fireServicesChanged();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null) {
			// The cast expects a service. An empty selection sets the cached service to null but
			// leaves the enabled state unchanged.
			currentService = (IService)((IStructuredSelection)selection).getFirstElement();
			if (currentService!=null) {
				action.setEnabled(currentService.isServiceRunning());
			}
		}
	}
}
