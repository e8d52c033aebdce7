package com.altevio.core.products;

import com.altevio.core.facets.Facet;

/**
 * A service registered with the Windows service manager under a service name, shown under its
 * label. Off Windows there is no service manager: no such service is registered, it never runs and
 * cannot be started or stopped.
 */
public class Service extends Facet implements IService
{
	private final String id;

	public Service(String id, String label, String serviceName)
	{
		super(label);
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public Object getStartupPolicy()
	{
		return null;
	}

	public boolean isServiceRunning()
	{
		return false;
	}

	public boolean isServiceStopped()
	{
		return true;
	}

	public boolean startService()
	{
		return false;
	}

	public boolean stopService()
	{
		return false;
	}

	public boolean restartService()
	{
		return false;
	}
}
