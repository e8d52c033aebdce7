package com.altevio.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of the UI plug-ins: writes errors and notes to the plug-in's log and shows errors to the
 * user. The show methods may be called from any thread; the dialog is opened on the UI thread.
 */
public abstract class BaseUiPlugin extends AbstractUIPlugin
{
    public BaseUiPlugin()
    {
        super();
    }

    /**
     * Outside a running platform (no bundle) the error goes to standard error.
     */
    public void log(Throwable t)
    {
        if (getBundle() == null)
            t.printStackTrace();
        else
            getLog().log(toStatus(t, null));
    }

    public void logInfo(String message)
    {
        if (getBundle() == null)
            System.err.println(message);
        else
            getLog().log(new Status(IStatus.INFO, getPluginId(), message));
    }

    public void showDialog(Throwable t)
    {
        showDialog(t, Messages.ERROR_DIALOG_TITLE.get(), null);
    }

    public void showDialogAndLog(Throwable t)
    {
        log(t);
        showDialog(t);
    }

    public void showDialogAndLog(Throwable t, String title)
    {
        log(t);
        showDialog(t, title, null);
    }

    /**
     * @param message shown above the error's own text; null shows the error's text alone
     */
    public void showDialogAndLog(Throwable t, String title, String message)
    {
        log(t);
        showDialog(t, title, message);
    }

    /**
     * Shows the error's text in the status line of the active part and logs the error.
     */
    public void showStatusAndLog(final Throwable t)
    {
        log(t);
        runInUI(new Runnable()
        {
            public void run()
            {
                IStatusLineManager manager = getActiveStatusLine();
                if (manager != null)
                    manager.setErrorMessage(getText(t));
            }
        });
    }

    protected void showDialog(final Throwable t, final String title, final String message)
    {
        runInUI(new Runnable()
        {
            public void run()
            {
                IStatus status = toStatus(t, null);
                ErrorDialog.openError(getShell(), title, message != null ? message : getText(t), status);
            }
        });
    }

    /**
     * The status of a CoreException, or an error status carrying the throwable.
     */
    protected IStatus toStatus(Throwable t, String message)
    {
        if (t instanceof CoreException && message == null)
            return ((CoreException) t).getStatus();
        return new Status(IStatus.ERROR, getPluginId(), message != null ? message : getText(t), t);
    }

    private String getText(Throwable t)
    {
        String text = t.getLocalizedMessage();
        return text != null ? text : t.getClass().getName();
    }

    private String getPluginId()
    {
        return getBundle() != null ? getBundle().getSymbolicName() : getClass().getName();
    }

    private void runInUI(Runnable runnable)
    {
        Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
        if (display.getThread() == Thread.currentThread())
            runnable.run();
        else
            display.asyncExec(runnable);
    }

    private Shell getShell()
    {
        if (PlatformUI.isWorkbenchRunning())
        {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null)
                return window.getShell();
        }
        return Display.getDefault().getActiveShell();
    }

    private IStatusLineManager getActiveStatusLine()
    {
        if (!PlatformUI.isWorkbenchRunning())
            return null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IWorkbenchPart part = page == null ? null : page.getActivePart();
        IWorkbenchPartSite site = part == null ? null : part.getSite();
        if (site instanceof IViewSite)
            return ((IViewSite) site).getActionBars().getStatusLineManager();
        if (site instanceof IEditorSite)
            return ((IEditorSite) site).getActionBars().getStatusLineManager();
        return null;
    }
}
