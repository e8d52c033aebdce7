/*
 * Reads the com.altevio.open.eclipse dynamicPropertyPages extension point and registers one
 * DynamicPageContributor, keyed by its objectClass, for each dynamicpages element that has the
 * required attributes. readElement routes page elements to processPageElement. That method checks
 * the required attributes and then gathers the filter children into the shared filterProperties
 * map before building the contributor.
 */
package com.altevio.open.eclipse.dynamicproperties.internal;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.ui.internal.dialogs.IPropertyPageContributor;
import org.eclipse.ui.internal.registry.RegistryReader;

/**
 * Places the contributions to the extension point
 * into the property page contributor manager.
 */
public class DynamicPropertyPagesRegistryReader extends RegistryReader
{
	public static final String ATT_NAME_FILTER= "nameFilter";//$NON-NLS-1$
	public static final String ATT_FILTER_NAME= "name";//$NON-NLS-1$
	public static final String ATT_FILTER_VALUE= "value";//$NON-NLS-1$
	public static final String ATT_CLASS = "class"; //$NON-NLS-1$
	
	private static final String TAG_PAGE = "dynamicpages"; //$NON-NLS-1$

	private static final String TAG_FILTER= "filter"; //$NON-NLS-1$

	private static final String ATT_NAME = "name"; //$NON-NLS-1$

	private static final String ATT_ID = "id"; //$NON-NLS-1$

	private static final String ATT_ICON = "icon"; //$NON-NLS-1$

	private static final String ATT_OBJECTCLASS = "objectClass"; //$NON-NLS-1$

	private static final String ATT_ADAPTABLE = "adaptable"; //$NON-NLS-1$

	private static final String P_TRUE = "true";//$NON-NLS-1$

	/**
	 * Rebuilt for each page element; it stays null when the page has no filter child with both
	 * name and value.
	 */
	private HashMap filterProperties;

	private DynamicPropertyPageContributorManager manager;

	public DynamicPropertyPagesRegistryReader(DynamicPropertyPageContributorManager newManager) {
		super();
		this.manager = newManager;
	}
	
	/**
	 * Only filter children with both a name and a value count, and a repeated name keeps the last
	 * value: two filters named "kind" with values "x" then "y" leave "y".
	 */
	private void processChildElement(IConfigurationElement element) {
		if (element.getName().equals(TAG_FILTER)) {
			String name = element.getAttribute(ATT_FILTER_NAME);
			String value = element.getAttribute(ATT_FILTER_VALUE);
			if (name == null || value == null)
				return;
			if (filterProperties == null)
				filterProperties = new HashMap();
			filterProperties.put(name, value);
		}
	}

	/**
	 * id, objectClass and class are all required; the first missing one, checked in that order, is
	 * logged and the page is skipped without registration.
	 */
	private void processPageElement(IConfigurationElement element) {
		String namespace = element.getDeclaringExtension().getNamespace();
		String pageId = element.getAttribute(ATT_ID);
		String originalClass = element.getAttribute(ATT_CLASS);
		String classId = element.getAttribute(ATT_OBJECTCLASS);
	
		if (pageId == null) {
			logMissingAttribute(element, ATT_ID);
			return;
		}
		if (classId == null) {
			logMissingAttribute(element, ATT_OBJECTCLASS);
			return;
		}

		if (originalClass == null) {
			logMissingAttribute(element, ATT_CLASS);
			return;
		}
		
		// process any children
		filterProperties = null;
		IConfigurationElement[] children = element.getChildren();
		for (int i = 0; i < children.length; i++) {
			processChildElement(children[i]);
		}

		// The contributor is registered under the objectClass string, which the manager uses to
		// look up contributors for a selected element's type.
		registerContributor(classId, new DynamicPageContributor(namespace, pageId, filterProperties, classId, element));
	}

	/**
	 * Read the element.
	 * 
	 * @return <code>true</code> if the element was recognized,
	 *		<code>false</code> if not
	 */
	public boolean readElement(IConfigurationElement element) {
		// Page elements return true after their own children are also passed back through
		// readElement, even when the page itself was skipped.
		if (element.getName().equals(TAG_PAGE)) {
			processPageElement(element);
			readElementChildren(element);
			return true;
		}
		// Filter elements are accepted here only so that they count as recognized; their content
		// was already taken in processPageElement.
		if (element.getName().equals(TAG_FILTER)) {
			// these are processed in processPageElement
			return true;
		}
		return false;
	}

	private void registerContributor(String objectClass, IPropertyPageContributor contributor) {
		manager.registerContributor(contributor, objectClass);
	}

	/**
	 * Registers the property page contributions in the plugin registry.
	 */
	public void registerPropertyPages(IExtensionRegistry registry) {
		// Gives the namespace and the extension point id that are read.
		readRegistry(registry, "com.altevio.open.eclipse", "dynamicPropertyPages"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
