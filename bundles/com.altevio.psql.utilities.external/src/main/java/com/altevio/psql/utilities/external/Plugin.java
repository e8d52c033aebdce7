package com.altevio.psql.utilities.external;

import com.altevio.ui.BaseUiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The plug-in class of the external tools. Its preference "listPreference" holds the user tools
 * (ExternalToolsModel gives the format).
 */
public class Plugin extends BaseUiPlugin
{
    public static final String PLUGIN_ID = "com.altevio.psql.utilities.external"; //$NON-NLS-1$

    private static Plugin plugin;

    public Plugin()
    {
        plugin = this;
    }

    public static Plugin getDefault()
    {
        return plugin;
    }

    /**
     * An image of this plug-in's icons folder.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
    }
}
