/*
 * Holds property page contributors read from the dynamic pages extension point and adds their
 * pages to a PropertyPageManager for one element. getDynamicManager creates the single instance on
 * first use, and its constructor loads the registry. contribute asks each applicable contributor
 * for pages. Dynamic contributors insert their whole trees directly, while other contributors
 * return one PreferenceNode each. A second pass nests each of those nodes under its category's
 * node when that parent also produced a page.
 */
package com.altevio.open.eclipse.dynamicproperties.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.internal.dialogs.IPropertyPageContributor;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.internal.dialogs.RegistryPageContributor;

/**
 * Contribute Property Pages Dynamically.
 */
public class DynamicPropertyPageContributorManager extends PropertyPageContributorManager {

	private static DynamicPropertyPageContributorManager sharedInstance = null;

	/**
	 * Pairs a contributor with the node of its category, which is resolved in buildList.
	 */
	class PageNode {
		private RegistryPageContributor page;
		private PageNode parent;

		PageNode(RegistryPageContributor p) {
			page = p;
		}

		String getCategory() {
			return page.getCategory();
		}

		/**
		 * A null parent is ignored, so a category that matches no page id leaves the node at root
		 * level.
		 */
		void setParent(PageNode parent) {
			if (parent != null)
				this.parent = parent;
		}
	}
	
	public DynamicPropertyPageContributorManager() {
		loadContributors();
	}
	
	public static DynamicPropertyPageContributorManager getDynamicManager() {
		if (sharedInstance == null)
			sharedInstance = new DynamicPropertyPageContributorManager();
		
		return sharedInstance;
	}

	/**
	 * Initialize the contributors for the receiver.
	 */
	private void loadContributors() {
		DynamicPropertyPagesRegistryReader registryReader = 
			new DynamicPropertyPagesRegistryReader(this);

		registryReader
			.registerPropertyPages(Platform.getExtensionRegistry());
	}

	
	public boolean contribute(PropertyPageManager pageManager, Object element) {
		
		// Looks up the contributors registered for the element's type; when there are none, no
		// pages are added and the method returns false.
		List contributors = getContributors(element);
		
		if (contributors == null || contributors.size() == 0)
			return false;

		List nodes = buildList(contributors);
		
		Iterator filteredNodesIter = nodes.iterator();
		Map pageHash = new HashMap();
		boolean pageAdded = false;
		while (filteredNodesIter.hasNext()) {
			PageNode node = (PageNode) filteredNodesIter.next();
			IPropertyPageContributor contributor = node.page;
			if (!contributor.isApplicableTo(element))
				continue;
			
			if (contributor instanceof DynamicPageContributor)
				pageAdded = ((DynamicPageContributor)contributor).contributePropertyPages(pageManager, element) || pageAdded;
			else {
				PreferenceNode page = contributor.contributePropertyPage(
						pageManager, element);
				if (page != null) {
					pageHash.put(node, page);
					pageAdded = true;
				}
			}
		}

		if (!pageAdded)
			return false;

		// The second pass runs after all pages exist, so a child can find its parent page
		// regardless of node order. A parent that contributed nothing, or a dynamic parent, is
		// absent from pageHash, and the child then goes to the root.
		filteredNodesIter = nodes.iterator();
		while (filteredNodesIter.hasNext()) {
			PageNode node = (PageNode) filteredNodesIter.next();
			
			PreferenceNode page = (PreferenceNode) pageHash.get(node);
			if (page == null)
				continue;
			
			PreferenceNode parentNode = null;
			if (node.parent != null)
				parentNode = (PreferenceNode) pageHash.get(node.parent);
			if (parentNode == null)
				pageManager.addToRoot(page);
			else
				parentNode.add(page);
		}

		return pageAdded;
	}
	

	/**
	 * Build the list of nodes for the given contributors, linking each node
	 * to the node of its category.
	 */
	private List buildList(List dynamicContributors) {

		// Keyed by page id, so when two contributors share an id only the later one is kept;
		// categories are matched against these ids.
		HashMap dynamicContributorNodes = new HashMap();
		
		Iterator iter = dynamicContributors.iterator();
		while (iter.hasNext()) {
			RegistryPageContributor contributor = (RegistryPageContributor) iter.next();
			dynamicContributorNodes.put(contributor.getPageId(), new PageNode(contributor));
		}

		// Node order follows HashMap iteration, not registration order.
		Iterator dynamicNodeList = dynamicContributorNodes.values().iterator();
		List allNodes = new ArrayList();
		while (dynamicNodeList.hasNext()) {
			PageNode node = (PageNode) dynamicNodeList.next();
			allNodes.add(node);
			if (node.getCategory() != null)
				node.setParent((PageNode) dynamicContributorNodes.get(node.getCategory()));
		}
		return allNodes;
	}	
}
