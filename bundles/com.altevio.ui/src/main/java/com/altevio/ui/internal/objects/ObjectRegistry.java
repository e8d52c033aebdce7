package com.altevio.ui.internal.objects;

import com.altevio.ui.IObjectEditorInputFactory;
import com.altevio.ui.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The "object" elements of the extension point com.altevio.ui.objects: for a class or interface
 * name a label, an icon and an editor input factory. A lookup by class takes the entry of the
 * class itself, else of its nearest superclass or interface that has one.
 */
public class ObjectRegistry
{
    private static final String EXTENSION_POINT = "objects"; //$NON-NLS-1$

    private Map<String, IConfigurationElement> entries = new HashMap<String, IConfigurationElement>();
    private Map<String, ImageDescriptor> images = new HashMap<String, ImageDescriptor>();
    private Map<String, IObjectEditorInputFactory> factories = new HashMap<String, IObjectEditorInputFactory>();

    public ObjectRegistry()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null)
            return;
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(Plugin.PLUGIN_ID, EXTENSION_POINT);
        for (int i = 0; i < elements.length; i++)
        {
            String className = elements[i].getAttribute("class"); //$NON-NLS-1$
            if (className != null)
                entries.put(className, elements[i]);
        }
    }

    public String getLabel(Class type)
    {
        IConfigurationElement element = find(type, "label"); //$NON-NLS-1$
        return element == null ? null : element.getAttribute("label"); //$NON-NLS-1$
    }

    public synchronized ImageDescriptor getImageDescriptor(Class type)
    {
        IConfigurationElement element = find(type, "icon"); //$NON-NLS-1$
        if (element == null)
            return null;
        String key = element.getAttribute("class"); //$NON-NLS-1$
        if (!images.containsKey(key))
            images.put(key, AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(),
                element.getAttribute("icon"))); //$NON-NLS-1$
        return images.get(key);
    }

    /**
     * The factory that opens objects of the class in an editor, or null.
     */
    public synchronized IObjectEditorInputFactory getEditorInputFactory(Class type)
    {
        IConfigurationElement element = find(type, "editorInputFactory"); //$NON-NLS-1$
        if (element == null)
            return null;
        String key = element.getAttribute("class"); //$NON-NLS-1$
        if (!factories.containsKey(key))
        {
            IObjectEditorInputFactory factory = null;
            try
            {
                factory = (IObjectEditorInputFactory) element.createExecutableExtension("editorInputFactory"); //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                Plugin.getDefault().log(e);
            }
            factories.put(key, factory);
        }
        return factories.get(key);
    }

    /**
     * The entry with the attribute for the nearest type: the class, its superclasses, then the
     * interfaces breadth first.
     */
    private IConfigurationElement find(Class type, String attribute)
    {
        if (entries.isEmpty() || type == null)
            return null;
        List<Class> queue = new ArrayList<Class>();
        Set<Class> seen = new LinkedHashSet<Class>();
        for (Class c = type; c != null; c = c.getSuperclass())
            queue.add(c);
        for (int i = 0; i < queue.size(); i++)
        {
            Class c = queue.get(i);
            if (!seen.add(c))
                continue;
            IConfigurationElement element = entries.get(c.getName());
            if (element != null && element.getAttribute(attribute) != null)
                return element;
            Class[] interfaces = c.getInterfaces();
            for (int j = 0; j < interfaces.length; j++)
                queue.add(interfaces[j]);
        }
        return null;
    }
}
