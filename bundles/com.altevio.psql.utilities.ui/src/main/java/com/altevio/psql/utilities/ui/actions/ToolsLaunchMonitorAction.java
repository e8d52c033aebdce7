/*
 * Opens the monitor window through LaunchHelper. A CoreException from the launch is shown in a
 * dialog and logged, and is not passed out of run.
 */
package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

/**
 * Opens the monitor window on the local engine.
 */
public class ToolsLaunchMonitorAction extends Action
{
    public void run()
    {
        try
        {
            LaunchHelper.createMonitorLaunchHelper().launchWindow();
        }
        catch (CoreException e)
        {
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
    }
}
