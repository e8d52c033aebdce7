package com.altevio.psql.utilities.pcclite;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This code starts up PCC. It checks the JRE version and the workspace
 * location before creating and running the workbench.
 * 
 */
public class PCCLiteApplication extends AbstractApplication {
	
	public PCCLiteApplication( ) {
		// Empty, nothing to process 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		// Parent for the startup error dialogs; this shell is never opened itself.
		Shell shell = new Shell(display, SWT.ON_TOP);

		// The JRE is checked before the workspace. Each failure closes the splash and exits with
		// EXIT_OK after its dialog.
		if ( !checkJREVersion(shell) ) {
            Platform.endSplash();
			display.dispose();
			return IApplication.EXIT_OK;
		}
		
		if ( !checkInstanceLocation(shell) ) {
            Platform.endSplash();
			display.dispose();
			return IApplication.EXIT_OK;
		}
	
		// The advisor configures the workbench created by PlatformUI.createAndRunWorkbench() below.
		final PCCLiteAdvisor advisor = new PCCLiteAdvisor();
		Dialog.getImage("");
        try {
 			// Blocks until the workbench closes. A restart request is passed on as EXIT_RESTART.
 			int ret = PlatformUI.createAndRunWorkbench(display, advisor);
			if (ret == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
 		} finally {
			 // The display is always disposed, even if the workbench threw. A disposal error is
			 // only printed, so it does not replace the original outcome.
			 try {
				if (display != null)
					 display.dispose();
			} catch (Throwable t) {
				t.printStackTrace();
			}
 		}		
	}

	public void stop() {
		
	}
}
