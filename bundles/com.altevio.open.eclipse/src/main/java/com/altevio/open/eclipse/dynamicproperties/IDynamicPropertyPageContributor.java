package com.altevio.open.eclipse.dynamicproperties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * The class of a "dynamicpages" element of the extension point
 * com.altevio.open.eclipse.dynamicPropertyPages. It decides at the time the property dialog opens
 * which pages an element has: the pages of the first level are asked for with a null parent, the
 * pages below a page with the page's path, the ids of its ancestors joined by '.'.
 */
public interface IDynamicPropertyPageContributor
{
    /**
     * @param element the element the property dialog is opened on
     * @param parentPath null for the first level, else the path of the parent page
     * @return the ids of the pages at that level; null or empty when there are none
     */
    public String[] getPropertyPages(IAdaptable element, String parentPath);

    /**
     * The label of the page in the dialog's tree.
     */
    public String getLabel(String pageId);

    /**
     * The icon of the page in the dialog's tree, or null.
     */
    public ImageDescriptor getImage(String pageId);

    /**
     * Creates the page with the given id for the element. The caller sets the element on it.
     */
    public IWorkbenchPropertyPage createPage(IAdaptable element, String pageId);
}
