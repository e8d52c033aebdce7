package com.altevio.psql.utilities.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Activator of the database core plug-in. Its preferences hold the "engines" list of
 * ServerManager.
 */
public class DbcorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.altevio.psql.utilities.core";

	private static DbcorePlugin plugin;

	public DbcorePlugin()
	{
		plugin = this;
	}

	public static DbcorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Writes the error to the log of this plug-in.
	 */
	public void log(Throwable e)
	{
		IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, 0, String.valueOf(e.getMessage()), e);
		getLog().log(status);
	}
}
