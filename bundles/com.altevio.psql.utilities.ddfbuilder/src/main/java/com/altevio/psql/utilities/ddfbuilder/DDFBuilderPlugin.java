/*
 * Plug-in activator that records itself as the shared instance when it is constructed. When the
 * bundle stops, it closes DDFEngineSet and disconnects BtrieveMgr before the base class stops.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveMgr;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFEngineSet;
import com.altevio.ui.BaseUiPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * This is the main class which controls our UI plug-in.
 */
public class DDFBuilderPlugin extends BaseUiPlugin
{
    /**
     * Set by the constructor, so getDefault returns null until the framework has created the
     * activator.
     */
    private static DDFBuilderPlugin plugin;

    public DDFBuilderPlugin()
    {
        plugin = this;
    }

    /**
     * Returns the shared instance of this plugin
     */
    public static DDFBuilderPlugin getDefault()
    {
        return plugin;
    }

    public synchronized void logWarning(final String msg)
    {
        // Builds a warning status tagged with the bundle's symbolic name and carrying no
        // exception.
        Status status = new Status(IStatus.WARNING, getBundle()
                .getSymbolicName(), IStatus.WARNING, msg, null);
        getLog().log(status);
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        try
        {
            DDFEngineSet.getInstance().close();
            BtrieveMgr.getInstance().disconnect();
        }
        finally
        {
            // Placed in finally so the base class stops even if closing the engines or
            // disconnecting throws.
            super.stop(context);
        }
    }
}
