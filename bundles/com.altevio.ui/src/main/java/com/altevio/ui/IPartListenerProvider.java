package com.altevio.ui;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Supplies the part listener of a perspective. The Advisor adds it to a page while the page shows
 * the perspective the provider is registered for, and removes it when the page shows another.
 */
public interface IPartListenerProvider
{
    public IPartListener getPartListener(IWorkbenchWindow window);
}
