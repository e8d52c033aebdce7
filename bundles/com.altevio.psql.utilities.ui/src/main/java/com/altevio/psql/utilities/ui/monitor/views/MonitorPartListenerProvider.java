package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.actions.LaunchHelper;
import com.altevio.ui.IPartListenerProvider;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Part listener provider of the monitor perspective: when a part of a monitor window closes (so
 * also when the window closes or the workbench exits), the window's state is saved for the next
 * launch on its engine.
 */
public class MonitorPartListenerProvider implements IPartListenerProvider
{
    public IPartListener getPartListener(final IWorkbenchWindow window)
    {
        return new IPartListener()
        {
            public void partClosed(IWorkbenchPart part)
            {
                IAdaptable input = part.getSite().getPage().getInput();
                if (input instanceof IServer)
                {
                    try
                    {
                        LaunchHelper.createMonitorLaunchHelper((IServer) input).saveWindowState(window);
                    }
                    catch (Exception e)
                    {
                        DBNavigatorPlugin.getDefault().log(e);
                    }
                }
            }

            public void partActivated(IWorkbenchPart part)
            {
            }

            public void partBroughtToTop(IWorkbenchPart part)
            {
            }

            public void partDeactivated(IWorkbenchPart part)
            {
            }

            public void partOpened(IWorkbenchPart part)
            {
            }
        };
    }
}
