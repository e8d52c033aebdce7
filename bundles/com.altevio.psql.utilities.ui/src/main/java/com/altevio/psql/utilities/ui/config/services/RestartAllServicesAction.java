/*
 * Restarts every service of the selected service set in two passes: it stops each service in turn,
 * then starts each one, and it quits at the first failure. selectionChanged takes the set from the
 * first selected element and caches its services. It enables the action only when at least one of
 * them is running. run works on that cached array under a busy cursor, reports the outcome on the
 * status line and asks the services decorator to refresh either way.
 */
package com.altevio.psql.utilities.ui.config.services;

import com.altevio.core.products.IService;
import com.altevio.psql.utilities.core.IServiceSet;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Restarts all Services
 *
 */
public class RestartAllServicesAction extends AbstractObjectAction {
	private Object element = null;
	/**
	 * Set by the constructor or by selectionChanged; run reads it directly, so one of them must
	 * come first.
	 */
	private IService[] services;

	public RestartAllServicesAction() {
	}

	public RestartAllServicesAction(IService[] services) {
		this.services = services;
	}
	
	public void run(IAction action) {
		
	    // A one-element array lets the anonymous runnable report back, since it can only capture
	    // final locals. It stays false after a failure or an exception.
	    final boolean[] success = new boolean[1];
		try {
			PlatformUI.getWorkbench().getProgressService().
				busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// Budgets 50 units per service for the poll steps (up to 20 per start)
						// plus one unit per service in each pass; 3 services make a 150-unit task.
						monitor.beginTask(Messages.SERVICES_STATUS_RESTART_ALL_PROGRESS.get(), services.length * 50);
						for(int i = 0 ; i < services.length ; i++){
							// A failed stop marks the monitor canceled and returns, so the start
							// pass never runs.
							if (!stopService(services[i])) {
								monitor.setCanceled(true);
								return;
							}
							monitor.worked(1);
						}
						for(int i = 0 ; i < services.length ; i++){
							// A failed start leaves services already started in this pass running
							// and the rest stopped.
							if (!startService(services[i], monitor)) {
								monitor.setCanceled(true);
								return;
							}
							monitor.worked(1);
						}
						monitor.done();
						success[0] = true;
					}
				}
			);
		} catch (Exception e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		if (success[0]) {
			setStatusText(Messages.SERVICES_STATUS_RESTART_ALL_OK.get());
		} else {
			setErrorStatusText(Messages.SERVICES_STATUS_RESTART_ALL_ERR.get());
		}
		ServicesDecorator.fireServicesChanged();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null) {
			IServiceSet currentServiceSet = (IServiceSet)((IStructuredSelection)selection).getFirstElement();
			try {
				if (currentServiceSet != null) {
					// The action is disabled first and re-enabled at the first running service
					// found; an empty set leaves it disabled.
					services = (IService[]) currentServiceSet.toArray(new IService[currentServiceSet.getSize()]);
					action.setEnabled(false);
					for(int i = 0 ; i < services.length ; i++){
						if(services[i].isServiceRunning()){
							action.setEnabled(true);
							return;
						}
					}
				}
			} catch (Exception e) {
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			}
		}
	}
}
