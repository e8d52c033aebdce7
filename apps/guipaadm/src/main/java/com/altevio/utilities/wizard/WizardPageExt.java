package com.altevio.utilities.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A page of a WizardExt. The page fills a composite with a one-column GridLayout in
 * createContent(), refreshes it from the wizard's model in populate() each time it is shown, and
 * copies its input to the model in applyPage() when the user moves on (see WizardDialogExt).
 */
public abstract class WizardPageExt
    extends WizardPage
{
    protected WizardPageExt(String pageName, String title, String description, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
        setDescription(description);
    }

    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        createContent(container);
        setControl(container);
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            populate();
        }
    }

    // Abstract methods

    public abstract void createContent(Composite parent);

    public abstract void populate();

    public abstract void applyPage();

    // Hooks with their defaults

    public void cancelPage()
    {
    }

    public boolean isStartPage()
    {
        return false;
    }

    public boolean isFinishPage()
    {
        return false;
    }

    public boolean canCancel()
    {
        return true;
    }

    public boolean allowBack()
    {
        return true;
    }

    /**
     * A page that returns a label other than null gets it on the Next button.
     */
    public String getNextButtonLabel()
    {
        return null;
    }

    public Object getModel()
    {
        return ((WizardExt) getWizard()).getModel();
    }
}
