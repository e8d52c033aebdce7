package com.altevio.open.eclipse.dynamicproperties.internal;

import com.altevio.open.eclipse.dynamicproperties.IDynamicPropertyPageContributor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * A node of the property dialog whose page is made by a dynamic contributor when the user first
 * selects it.
 */
public class DynamicPropertyPageNode extends PreferenceNode
{
    private IDynamicPropertyPageContributor contributor;
    private IAdaptable element;
    private String label;

    public DynamicPropertyPageNode(IDynamicPropertyPageContributor contributor, IAdaptable element, String pageId,
        String label, ImageDescriptor image)
    {
        super(pageId, label, image, null);
        this.contributor = contributor;
        this.element = element;
        this.label = label;
    }

    public void createPage()
    {
        IWorkbenchPropertyPage page = contributor.createPage(element, getId());
        page.setElement(element);
        // The dialog shows a node by its page's title once the page exists.
        if (page.getTitle() == null || page.getTitle().length() == 0)
            page.setTitle(label);
        setPage(page);
    }
}
