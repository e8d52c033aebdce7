/*
 * Turns one dynamicpages registry entry into a tree of property pages that is built when pages are
 * contributed. Each call instantiates the entry's class attribute as an
 * IDynamicPropertyPageContributor. It then asks that contributor, level by level, for page ids
 * under a dotted parent path and wraps each id in a DynamicPropertyPageNode.
 */
package com.altevio.open.eclipse.dynamicproperties.internal;

import com.altevio.open.eclipse.dynamicproperties.IDynamicPropertyPageContributor;

import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.internal.dialogs.RegistryPageContributor;

/**
 * DynamicPageContributor. 
 */
public class DynamicPageContributor extends RegistryPageContributor
{
	private IConfigurationElement pageElement;

	public DynamicPageContributor(String namespace, String pageId, HashMap nameFilter, String objectClass, IConfigurationElement pageElement)
	{
		super(namespace, pageElement);
		this.pageElement = pageElement;
	}
	
	/**
	 * Returns the registry entry's name attribute, or a fixed literal when that attribute is
	 * absent.
	 */
	public String getPageName()
	{
		String name = pageElement.getAttribute("name");
		if (name == null)
			name = "xxxx";
		return name;
	}
	
	public boolean contributePropertyPages(PropertyPageManager manager, Object element) {
		
		try {
			Object page = null;
			// A new contributor instance is created on every call, so it keeps no state between
			// dialog openings.
			IDynamicPropertyPageContributor contributor = (IDynamicPropertyPageContributor) WorkbenchPlugin.createExtension(pageElement, "class");
			contributePropertyPages(manager, (IAdaptable)element, contributor, null);
			return true;
		} catch (Exception e) {
			WorkbenchPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0, "Unable to contribute dynamic property pages", e));
			return false;
		}
	}

	/**
	 * Recurses depth-first. Top-level ids, requested with a null parent, go to the root, and each
	 * id's children are requested with the dotted path of its ancestors. For example, for id "a"
	 * with child "b", "b" is added at path "a" and its own children are requested with parent
	 * "a.b". Recursion stops wherever the contributor returns null or an empty array.
	 */
	private void contributePropertyPages(PropertyPageManager manager, IAdaptable element, IDynamicPropertyPageContributor contributor, String parent) {
		String[] pages = contributor.getPropertyPages(element, parent);
		
		if (pages==null)
			return;
		
		for (int i=0; i<pages.length; i++) {
			DynamicPropertyPageNode node = new DynamicPropertyPageNode(contributor, element, pages[i], contributor.getLabel(pages[i]), contributor.getImage(pages[i]));
			if (parent != null) {
				manager.addTo(parent, node);
				contributePropertyPages(manager, element, contributor, parent + '.' + pages[i] );
			} else {
				manager.addToRoot(node);
				contributePropertyPages(manager, element, contributor, pages[i]);
			}
		}
		
	}
}
