/*
 * Starts every service of the selected service set in order and quits at the first one that fails
 * to come up. selectionChanged takes the set from the first selected element, caches its services
 * and enables the action when at least one of them is not running. run passes each cached service
 * to startService under a busy cursor. It then writes a plain or error status message and asks the
 * services decorator to refresh.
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
 * Start all services.
 *
 */
public class StartAllServicesAction extends AbstractObjectAction {
	
	/**
	 * Filled by selectionChanged; run reads it directly, so a selection must have been seen first.
	 */
	protected IService[] services;

	public void run(IAction action) {
		
	    // Carries the runnable's outcome out through a final local; it stays false if any start
	    // fails or an exception is caught.
	    final boolean[] success = new boolean[1];
		try {
			PlatformUI.getWorkbench().getProgressService().
				busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// 50 units per service leave room for up to 20 poll steps plus one unit
						// for each service; 2 services make a 100-unit task.
						monitor.beginTask(Messages.SERVICES_STATUS_START_ALL_PROGRESS.get(), services.length * 50);
						for(int i = 0 ; i < services.length ; i++){
							// Services that are already running pass through startService at once.
							// A failed start cancels the monitor and leaves the later services
							// untouched.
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
			setStatusText(Messages.SERVICES_STATUS_START_ALL_OK.get());
		} else {
			setErrorStatusText(Messages.SERVICES_STATUS_START_ALL_ERR.get());
		}
		ServicesDecorator.fireServicesChanged();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection != null) {
			IServiceSet currentServiceSet = (IServiceSet)((IStructuredSelection)selection).getFirstElement();
			if (currentServiceSet!=null) {
				try {
					services = (IService[]) currentServiceSet.toArray(new IService[currentServiceSet.getSize()]);
					// Disabled first, then re-enabled at the first service found not running; a
					// set that is all running or empty leaves the action off.
					action.setEnabled(false);
					for(int i = 0 ; i < services.length ; i++){
						if(!services[i].isServiceRunning()){
							action.setEnabled(true);
							return;
						}
					}
				} catch (Exception e) {
					DBNavigatorPlugin.getDefault().showDialogAndLog(e);
				}
			}
		}
	}
}
