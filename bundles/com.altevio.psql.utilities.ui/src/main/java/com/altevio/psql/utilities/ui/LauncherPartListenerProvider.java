package com.altevio.psql.utilities.ui;

import com.altevio.ui.IPartListenerProvider;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Part listener provider of the launcher window (the perspective from which the tool windows are
 * launched). The launcher's own parts need no listener: the tool windows it launches keep their
 * state through the providers of their own perspectives.
 */
public class LauncherPartListenerProvider implements IPartListenerProvider
{
    public IPartListener getPartListener(IWorkbenchWindow window)
    {
        return null;
    }
}
