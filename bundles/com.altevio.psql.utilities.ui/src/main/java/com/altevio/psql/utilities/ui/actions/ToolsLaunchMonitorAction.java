package com.altevio.psql.utilities.ui.actions;

import org.eclipse.jface.action.Action;

/**
 * Opens the monitor window on the local engine.
 */
public class ToolsLaunchMonitorAction extends Action
{
    public void run()
    {
    }
}
