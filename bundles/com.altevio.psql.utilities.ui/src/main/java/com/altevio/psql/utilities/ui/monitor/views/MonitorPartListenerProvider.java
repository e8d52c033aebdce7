package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.ui.IPartListenerProvider;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Part listener provider of the monitor perspective.
 */
public class MonitorPartListenerProvider implements IPartListenerProvider
{
    public IPartListener getPartListener(IWorkbenchWindow window)
    {
        return null;
    }
}
