package com.altevio.ui.wizard;

import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * A page of a WizardExt. Subclasses build their widgets in createContent() and use the hooks:
 * pageVisible() when the page is shown, allowMoveNext() and applyPage() when Next is pressed
 * (applyPage() copies the widgets into the wizard's model), applyPage() also on Finish,
 * cancelPage() on Cancel and checkComplete() after each validation result.
 */
public abstract class WizardPageExt extends WizardPage implements IMessageHandler
{
    public WizardPageExt(String pageName)
    {
        super(pageName);
    }

    public WizardPageExt(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    public WizardPageExt(String pageName, String title, String description, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
        setDescription(description);
    }

    /**
     * Builds the page's widgets in a container of its own.
     */
    public abstract void createContent(Composite parent);

    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        createContent(container);
        setControl(container);
        String contextId = getHelpContextId();
        if (contextId != null && PlatformUI.isWorkbenchRunning())
            PlatformUI.getWorkbench().getHelpSystem().setHelp(container, contextId);
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
            pageVisible();
    }

    // Hooks

    /**
     * Copies the page's input into the wizard's model.
     */
    public void applyPage()
    {
    }

    /**
     * Called each time the page is shown.
     */
    public void pageVisible()
    {
    }

    /**
     * Sets the page complete or not from its current input.
     */
    public void checkComplete()
    {
    }

    /**
     * Called when the wizard is cancelled while this page is shown.
     */
    public void cancelPage()
    {
    }

    /**
     * Called when Next is pressed. Returning false keeps the wizard on this page.
     */
    public boolean allowMoveNext()
    {
        return true;
    }

    public Object getModel()
    {
        IWizard wizard = getWizard();
        return wizard instanceof WizardExt ? ((WizardExt) wizard).getModel() : null;
    }

    // Navigation

    /**
     * Asks the wizard rather than getNextPage(), which pages override with checks and dialogs
     * meant only for the Next button.
     */
    public boolean canFlipToNextPage()
    {
        return isPageComplete() && getWizard() != null && getWizard().getNextPage(this) != null;
    }

    /**
     * Called by the dialog when Next is pressed. A null result keeps the wizard on this page.
     */
    public IWizardPage getNextPage()
    {
        if (!allowMoveNext())
            return null;
        applyPage();
        return super.getNextPage();
    }

    public void performHelp()
    {
        String contextId = getHelpContextId();
        if (contextId != null && PlatformUI.isWorkbenchRunning())
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
    }

    private String getHelpContextId()
    {
        IWizard wizard = getWizard();
        return wizard instanceof WizardExt ? ((WizardExt) wizard).getHelpContextId() : null;
    }

    // IMessageHandler

    public void showVetoResult(boolean vetoed, String reason)
    {
        setErrorMessage(vetoed ? reason : null);
    }

    public void showValidationResult(boolean valid, String reason)
    {
        setErrorMessage(valid ? null : reason);
        checkComplete();
    }

    public void showInfoMessage(String message)
    {
        setMessage(message);
    }

    public void showError(String title, Exception e)
    {
        MessageDialog.openError(getShell(), title, e.getMessage());
    }

    public void showError(Exception e)
    {
        showError(getTitle(), e);
    }
}
