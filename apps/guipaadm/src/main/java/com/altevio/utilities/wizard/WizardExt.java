/*
 * Base class for wizards whose page list and navigation come from a pluggable IPageController,
 * which must be set before the dialog asks for pages. The current page is assumed to be a
 * WizardPageExt. Finish and cancel call its applyPage and cancelPage hooks, and canFinish asks it
 * whether it is complete and whether it is a finish page. Subclasses implement finish(), which
 * performFinish runs under a wait cursor. Any Exception from finish() is reported in an error
 * dialog queued on the UI thread. The model and help context id are plain holders for subclasses
 * and pages to share.
 */
package com.altevio.utilities.wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class WizardExt
    extends Wizard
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
        // Page count, pages and starting page all come from the controller, so calling these
        // before setController throws NullPointerException.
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
    
    public boolean canFinish()
    {
        // Finish is enabled only when the current page is both complete and marked as a finish
        // page. A page that is not a WizardPageExt throws ClassCastException here.
        WizardPageExt page = (WizardPageExt) getCurrentPage();
        if (page.isPageComplete() && page.isFinishPage())
        {
            return true;
        }
        return false;
    }

    public void setController(IPageController controller)
    {
        this.controller = controller;
    }
    
    public IPageController getController()
    {
        return controller;
    }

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
    
    public abstract void finish() throws Exception;
    
    // Base Wizard method overrides
    
    public boolean performCancel()
    {
        WizardPageExt page = (WizardPageExt) getCurrentPage();
        // Returning true lets the dialog close once the page's cancel hook has run.
        page.cancelPage();
        
        return true;
    }

    public boolean performFinish()
    {
        WizardPageExt page = (WizardPageExt) getCurrentPage();
        // The page's values are applied before finish() runs, so the subclass works on the latest
        // input.
        page.applyPage();
        
        boolean ret = true;

        Cursor newCursor = new Cursor(null, SWT.CURSOR_WAIT);
        Display.getCurrent().getActiveShell().setCursor(newCursor);
        
        try
        {
            finish();
        }
        catch (Exception e)
        {
            // Returning false keeps the wizard open after the error is reported.
            ret = false;
            showDialogAndLog(e);
        }
        catch (Throwable t)
        {
            // Errors and other Throwables restore the cursors and dispose the wait cursor in the
            // same way as the normal path, then propagate.
            Shell[] shells = Display.getCurrent().getShells();
            for (int i = 0; i < shells.length; i++)
            {
                if (shells[i] != null)
                {
                    shells[i].setCursor(null);
                }
            }
            newCursor.dispose();

            throw t;
        }
        // The cursor is cleared on every shell, not only on the one that was active, so no shell
        // is left showing the wait cursor.
        Shell[] shells = Display.getCurrent().getShells();
        for (int i = 0; i < shells.length; i++)
        {
            if (shells[i] != null)
            {
                shells[i].setCursor(null);
            }
        }
        newCursor.dispose();
        
        return ret;
    }
    
    public void showDialogAndLog(final Exception ex)
    {
        // asyncExec queues the dialog, so it opens after performFinish returns and the cursors
        // have been reset.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                ex.printStackTrace();
                MessageDialog.openError(getShell(), getWindowTitle(), ex.toString());
            }
        });
    }
    
    // Convenience Wizard methods
    
    public IWizardPage getCurrentPage()
    {
        return getContainer().getCurrentPage();
    }
    
    public IWizardPage getNextPage(IWizardPage page)
    {
        // Both directions are decided by the controller instead of by Wizard's own page order.
        return controller.nextPage(page);
    }
    
    public IWizardPage getPreviousPage(IWizardPage page)
    {
        return controller.previousPage(page);
    }
}
