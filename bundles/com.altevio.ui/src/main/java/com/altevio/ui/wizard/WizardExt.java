package com.altevio.ui.wizard;

import com.altevio.ui.BaseUiPlugin;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.MessageDialogs;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard whose pages, page order and navigation come from an IPageController, and whose pages
 * share one model object. The controller must be set before the dialog asks for pages, usually in
 * addPages(). Finish applies the current page and then calls finish().
 */
public abstract class WizardExt extends Wizard
{
    private Object model;
    private IPageController controller;
    private String contextId;

    // Constructors

    public WizardExt()
    {
    }

    public WizardExt(String title)
    {
        setWindowTitle(title);
    }

    // Setters and getters

    public int getPageCount()
    {
        return controller.getPageCount();
    }

    public IWizardPage[] getPages()
    {
        return controller.getPages();
    }

    public IWizardPage getStartingPage()
    {
        return controller.getStartingPage();
    }

    /**
     * Finish is enabled when every page of the controller is complete.
     */
    public boolean canFinish()
    {
        IWizardPage[] pages = controller.getPages();
        for (int i = 0; i < pages.length; i++)
        {
            if (!pages[i].isPageComplete())
                return false;
        }
        return true;
    }

    public void setController(IPageController controller)
    {
        this.controller = controller;
    }

    public IPageController getController()
    {
        return controller;
    }

    /**
     * The help context shown by the Help button of every page.
     */
    public void setHelpContextId(String contextId)
    {
        this.contextId = contextId;
    }

    public String getHelpContextId()
    {
        return contextId;
    }

    public void setModel(Object model)
    {
        this.model = model;
    }

    public Object getModel()
    {
        return model;
    }

    // Abstract methods

    /**
     * Does the work of the wizard with the model the pages filled in. An exception is shown to
     * the user and keeps the dialog open.
     */
    public abstract void finish() throws Exception;

    // Base Wizard method overrides

    /**
     * The current page may discard its own state. Returning true always lets the dialog close.
     */
    public boolean performCancel()
    {
        IWizardPage page = getCurrentPage();
        if (page instanceof WizardPageExt)
            ((WizardPageExt) page).cancelPage();
        return true;
    }

    /**
     * The current page's input is applied before finish() so that it is part of what gets
     * finished. A wait cursor is shown on the wizard's shell while finish() runs.
     */
    public boolean performFinish()
    {
        IWizardPage page = getCurrentPage();
        if (page instanceof WizardPageExt)
            ((WizardPageExt) page).applyPage();

        Shell shell = getShell();
        Cursor waitCursor = null;
        if (shell != null)
        {
            waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(waitCursor);
        }
        try
        {
            finish();
            return true;
        }
        catch (Exception e)
        {
            Plugin.getDefault().showDialogAndLog(e);
            return false;
        }
        finally
        {
            if (shell != null && !shell.isDisposed())
                shell.setCursor(null);
            if (waitCursor != null)
                waitCursor.dispose();
        }
    }

    /**
     * Shows and logs an error of the given plug-in on the UI thread; callable from any thread.
     */
    public void showDialogAndLog(final BaseUiPlugin plugin, final Exception ex)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                plugin.showDialogAndLog(ex);
            }
        });
    }

    /**
     * Tells the user that the work of the wizard goes on in the background.
     */
    public void showAsyncCompletionDialog()
    {
        MessageDialogs.showWizardAsyncFinishMessage(getShell());
    }

    // Convenience Wizard methods

    public IWizardPage getCurrentPage()
    {
        return getContainer() == null ? null : getContainer().getCurrentPage();
    }

    public IWizardPage getNextPage(IWizardPage page)
    {
        return controller.nextPage(page);
    }

    public IWizardPage getPreviousPage(IWizardPage page)
    {
        return controller.previousPage(page);
    }
}
