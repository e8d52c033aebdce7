package com.altevio.ui;

import com.altevio.core.facets.IFacet;
import com.altevio.ui.internal.objects.FacetWorkbenchAdapterFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of com.altevio.ui. Its preference store holds the settings of the data grid,
 * the text output and the file encodings; its image registry the shared images "remove",
 * "refresh", "checked", "unchecked" and "dcheck".
 */
public class Plugin extends BaseUiPlugin
{
    public static final String PLUGIN_ID = "com.altevio.ui"; //$NON-NLS-1$

    /**
     * The bundle that holds the product documentation.
     */
    private static final String DOC_PLUGIN_ID = "com.altevio.psql.doc"; //$NON-NLS-1$

    private static Plugin plugin;

    private FacetWorkbenchAdapterFactory adapterFactory;

    public Plugin()
    {
        plugin = this;
    }

    public static Plugin getDefault()
    {
        return plugin;
    }

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        adapterFactory = new FacetWorkbenchAdapterFactory();
        Platform.getAdapterManager().registerAdapters(adapterFactory, IFacet.class);
    }

    public void stop(BundleContext context) throws Exception
    {
        if (adapterFactory != null)
            Platform.getAdapterManager().unregisterAdapters(adapterFactory);
        super.stop(context);
    }

    /**
     * An image of this plug-in's icons folder.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
    }

    /**
     * Whether the product documentation is installed.
     */
    public static boolean areDocsAvailable()
    {
        return Platform.getBundle(DOC_PLUGIN_ID) != null;
    }

    protected void initializeImageRegistry(ImageRegistry reg)
    {
        reg.put("remove", getImageDescriptor("remove.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("refresh", getImageDescriptor("refresh.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("checked", getImageDescriptor("checked.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("unchecked", getImageDescriptor("unchecked.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        reg.put("dcheck", getImageDescriptor("dcheck.gif")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
