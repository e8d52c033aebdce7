/*
 * Receives the arguments passed to a later launch through the exe4j controller and runs them on
 * the UI thread. "-stop" closes the app, "-tray" does nothing, and any other value shows the
 * window.
 */
package com.altevio.utilities.notificationviewer;

import com.exe4j.Controller;
import com.altevio.utilities.notificationviewer.utils.MiscUtils;

public class Exe4JStartupListener implements Controller.StartupListener, Runnable {

	private NotificationViewerApp app;
	private String args;
	
	public Exe4JStartupListener(NotificationViewerApp app) {
		this.app = app;
	}
	
	public void register() {
		Controller.registerStartupListener(this);		
	}

	public void run() {
		String argsStr = MiscUtils.removeQuotes(args);
		
    	if (argsStr.equalsIgnoreCase("-stop")) {
    		app.close();
    	}
    	else if (!argsStr.equalsIgnoreCase("-tray")){ //any other argument shows the window
    		app.show();
    	} 
	}

	public void startupPerformed(String args) {
		this.args = args;
		// Startup callbacks may come from outside the UI thread, so the arguments are kept in a
		// field and run() is queued with asyncExec.
		app.getShell().getDisplay().asyncExec(this);
	}

}
