/*
 * Shared base for the service actions. It keeps the workbench part the action runs in and writes
 * plain or error text to that part's status line. It also drives a service to a target state:
 * startService, restartService and stopService each ask the service to change state, then poll its
 * running or stopped flag every 500 ms. They give up after MAX_RETRY tries and return the flag as
 * it then stands.
 */
package com.altevio.psql.utilities.ui.config.services;

import com.altevio.core.products.IService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Methods and field common to Services action classes
 *
 */
public abstract class AbstractObjectAction implements IObjectActionDelegate {
	protected IWorkbenchPart	targetPart = null;
	/**
	 * Caps each polling loop at 20 tries of 500 ms, so a helper waits about 10 seconds at most
	 * before giving up.
	 */
	private	static final int MAX_RETRY		= 20;

	protected final static String ALL_SERVICES = "PSQL.ALL"; //$NON-NLS-1$
	
	/**
	 * Stores the part so the status setters can reach its site; until this has been called they do
	 * nothing.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
	
	public void setStatusText(String text) {
		if (targetPart == null)
			return;
		IWorkbenchPartSite site = targetPart.getSite();
		// Only a view site offers action bars with a status line; on any other site the text is
		// dropped. The error message is cleared first because JFace shows it in preference to the
		// plain message.
		if (site instanceof IViewSite) {
			((IViewSite)site).getActionBars().getStatusLineManager().setErrorMessage(null);
			((IViewSite)site).getActionBars().getStatusLineManager().setMessage(text);
		}
	}
	
	public void setErrorStatusText(String text) {
		if (targetPart == null)
			return;
		IWorkbenchPartSite site = targetPart.getSite();
		// Clears the plain message so that only the error text remains on the line.
		if (site instanceof IViewSite) {
			((IViewSite)site).getActionBars().getStatusLineManager().setMessage(null);
			((IViewSite)site).getActionBars().getStatusLineManager().setErrorMessage(text);
		}
	}
	
	/**
	 * If the service is not reported stopped, nothing is requested and the current running flag is
	 * returned. A refused start request returns false without waiting. Otherwise each poll adds
	 * one unit to the monitor, so a slow start reports up to 20 units.
	 */
	protected boolean startService(IService service, IProgressMonitor monitor) {
		if (service.isServiceStopped()) {
			if(!service.startService())
				return false;
			int retryCount = 0;
			do {
				// An interrupt only cuts one sleep short; the retry count still rises, so the loop
				// stays bounded.
				try {
					monitor.worked(1);
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Swallow
				}
				retryCount++;
			} while (!service.isServiceRunning() && retryCount < MAX_RETRY);
		}
		return service.isServiceRunning();
	}
	
	/**
	 * A stopped service goes through startService, and a running one is asked to restart and is
	 * polled the same way. In any other state nothing is requested. The result is always the
	 * running flag read at the end.
	 */
	protected boolean restartService(IService service, IProgressMonitor monitor) {
		if (service.isServiceStopped()) {
			startService(service, monitor);
		} else {
			if (service.isServiceRunning()) {
				if(!service.restartService())
					return false;
				int retryCount = 0;
				do {
					try {
						monitor.worked(1);
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// Swallow
					}
					retryCount++;
				} while (!service.isServiceRunning() && retryCount < MAX_RETRY);
			}
		}
		return service.isServiceRunning();
	}

	/**
	 * Takes no monitor, so its waiting reports no progress; callers add their own unit per
	 * service.
	 */
	protected boolean stopService(IService service) {
		if (service.isServiceRunning()) {
			if(!service.stopService())
				return false;
			int retryCount = 0;
			do {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Swallow
				}
				retryCount++;
			} while (!service.isServiceStopped() && retryCount < MAX_RETRY);
		}
		return service.isServiceStopped();
	}
}
