package com.altevio.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Decides which pages a WizardExt has and in which order they are shown.
 */
public interface IPageController
{
    public int getPageCount();

    public IWizardPage[] getPages();

    public IWizardPage getStartingPage();

    /**
     * @return the page after the given one, or null when it is the last
     */
    public IWizardPage nextPage(IWizardPage page);

    /**
     * @return the page before the given one, or null when it is the first
     */
    public IWizardPage previousPage(IWizardPage page);
}
