/*
 * Application entry point. It creates the SWT display and runs the JRE and workspace checks
 * inherited from AbstractApplication on a temporary shell. Only when both checks pass does it
 * create and run the workbench with DdfWorkbenchAdvisor. A failed check closes the splash,
 * disposes the display and exits normally, and a restart request from the workbench becomes
 * EXIT_RESTART.
 */
package com.altevio.psql.utilities.ddfbuilder;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution.
 */
public class DdfApplication extends AbstractApplication
{
    @Override
    public Object start(IApplicationContext context)
    {
        Display display = PlatformUI.createDisplay();

        // The shell only serves as the parent of the check dialogs; ON_TOP keeps it above other
        // windows.
        Shell shell = new Shell(display, SWT.ON_TOP);

        if (!super.checkJREVersion(shell))
        {
            // The splash is ended here because the workbench is never started on this path.
            Platform.endSplash();
            display.dispose();
            return IApplication.EXIT_OK;
        }
        if (!super.checkInstanceLocation(shell))
        {
            Platform.endSplash();
            display.dispose();
            return IApplication.EXIT_OK;
        }
        
        // Otherwise keep going
        DdfWorkbenchAdvisor workbenchAdvisor = new DdfWorkbenchAdvisor();
        Dialog.getImage(""); //$NON-NLS-1$

        try
        {
            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    workbenchAdvisor);
            if (returnCode == PlatformUI.RETURN_RESTART)
            {
                return IApplication.EXIT_RESTART;
            }

            return IApplication.EXIT_OK;
        }
        finally
        {   
            // Disposal errors are printed rather than thrown, so they cannot replace the value
            // returned from the try block.
            try
            {
                if (display != null)
                    display.dispose();
            }
            catch (Throwable thr)
            {
                thr.printStackTrace();
            }
        }
    }

    @Override
    public void stop()
    {

    }
}
