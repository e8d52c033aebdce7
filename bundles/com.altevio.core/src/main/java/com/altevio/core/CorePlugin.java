package com.altevio.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

/**
 * Activator of the core plug-in.
 */
public class CorePlugin extends Plugin
{
	private static CorePlugin plugin;

	public CorePlugin()
	{
		plugin = this;
	}

	public static CorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * The version of this plug-in, e.g. "1.0.0"; "" when it does not run as a bundle.
	 */
	public String getVersion()
	{
		Bundle bundle = getBundle();
		return bundle == null ? "" : bundle.getVersion().toString();
	}
}
