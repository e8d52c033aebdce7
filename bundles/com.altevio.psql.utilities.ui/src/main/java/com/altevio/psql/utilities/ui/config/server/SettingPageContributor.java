/*
 * Serves a dynamic property dialog. getPropertyPages fetches the element's configuration
 * categories and records each one under its page id, and getLabel and createPage look the
 * categories up by that id, so getPropertyPages must run first. Every page created receives the
 * same thisLevel set.
 */
package com.altevio.psql.utilities.ui.config.server;

import com.altevio.open.eclipse.dynamicproperties.IDynamicPropertyPageContributor;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.ILocalClient;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPropertyPage;

/**
 * The configuration pages of a server (its engine's settings) or of the local client (the
 * client's settings): one SettingPropertyPage per configuration category, all on the first level.
 */
public class SettingPageContributor implements IDynamicPropertyPageContributor
{
	/**
	 * Insertion order keeps the pages in category order. A repeated page id replaces the category
	 * but keeps its first position.
	 */
	private Map<String, IConfigurationCategory> categories = new LinkedHashMap<String, IConfigurationCategory>();
	/** the settings the pages of the dialog show */
	private Set thisLevel = new HashSet();

	public String[] getPropertyPages(IAdaptable element, String parentPath)
	{
		// Only the top level gets pages. Any nonnull parent path gets null, so no page has
		// sub-pages.
		if (parentPath != null)
			return null;
		try
		{
			// Any element that is not an IServer is cast to ILocalClient.
			IConfigurationCategory[] found = element instanceof IServer
					? ((IServer) element).getServerConfigCategories()
					: ((ILocalClient) element).getClientConfigCategories();
			for (int i = 0; i < found.length; i++)
				categories.put(SettingPropertyPage.createPageId(found[i]), found[i]);
		}
		catch (DBException e)
		{
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		// The map is never cleared, so after a failure this returns the ids gathered so far,
		// including those from earlier calls.
		return categories.keySet().toArray(new String[categories.size()]);
	}

	public String getLabel(String pageId)
	{
		return categories.get(pageId).getName();
	}

	public ImageDescriptor getImage(String pageId)
	{
		return null;
	}

	public IWorkbenchPropertyPage createPage(IAdaptable element, String pageId)
	{
		// Null for the local client, whose pages have no server.
		IServer server = element instanceof IServer ? (IServer) element : null;
		return new SettingPropertyPage(server, categories.get(pageId), thisLevel);
	}
}
