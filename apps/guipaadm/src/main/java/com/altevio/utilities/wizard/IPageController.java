package com.altevio.utilities.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Supplies a WizardExt with its pages and decides the order in which they are shown.
 */
public interface IPageController
{
    public int getPageCount();

    public IWizardPage[] getPages();

    public IWizardPage getStartingPage();

    /**
     * Returns the page shown after the given one, or null if there is none.
     */
    public IWizardPage nextPage(IWizardPage page);

    /**
     * Returns the page shown before the given one, or null if there is none.
     */
    public IWizardPage previousPage(IWizardPage page);
}
