/*
 * Keeps wizard pages in a list in the order they are added and answers navigation by list
 * position: the first page starts, and next and previous are the neighbours of the given page's
 * index, found with equals.
 */
package com.altevio.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Shows the pages one after the other, in the order they were added.
 */
public class SequentialPageController implements IPageController
{
    private List<IWizardPage> pages = new ArrayList<IWizardPage>();

    public SequentialPageController()
    {
    }

    public void addPage(IWizardPage page)
    {
        pages.add(page);
    }

    public int getPageCount()
    {
        return pages.size();
    }

    public IWizardPage[] getPages()
    {
        return pages.toArray(new IWizardPage[pages.size()]);
    }

    public IWizardPage getStartingPage()
    {
        return pages.isEmpty() ? null : pages.get(0);
    }

    public IWizardPage nextPage(IWizardPage page)
    {
        int index = pages.indexOf(page);
        // Index -1 means the page is not in the list; the second test catches the last page, e.g.
        // index 2 of three pages.
        if (index < 0 || index + 1 >= pages.size())
            return null;
        return pages.get(index + 1);
    }

    public IWizardPage previousPage(IWizardPage page)
    {
        int index = pages.indexOf(page);
        if (index <= 0)
            return null;
        return pages.get(index - 1);
    }
}
