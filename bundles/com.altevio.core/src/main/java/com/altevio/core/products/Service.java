package com.altevio.core.products;

import com.altevio.core.facets.Facet;

/**
 * A service registered with the host's service manager under a service name, shown under its
 * label. The service manager is reached through the native library "enginehost".
 */
public class Service extends Facet implements IService
{
	// the commands and the states of the service manager
	private static final int QUERY = 0;
	private static final int START = 1;
	private static final int STOP = 2;
	private static final int STOPPED = 1;
	private static final int RUNNING = 4;

	private static UnsatisfiedLinkError missing;

	static
	{
		try
		{
			System.loadLibrary("enginehost");
		}
		catch (UnsatisfiedLinkError e)
		{
			missing = e;
		}
	}

	private final String id;
	private final String serviceName;

	public Service(String id, String label, String serviceName)
	{
		super(label);
		this.id = id;
		this.serviceName = serviceName;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The start type the service manager keeps for the service ("auto", "manual"), or null if no
	 * such service is registered.
	 */
	public Object getStartupPolicy()
	{
		check();
		return startType(serviceName);
	}

	public boolean isServiceRunning()
	{
		return control(QUERY) == RUNNING;
	}

	public boolean isServiceStopped()
	{
		return control(QUERY) == STOPPED;
	}

	public boolean startService()
	{
		return control(START) == RUNNING;
	}

	public boolean stopService()
	{
		return control(STOP) == STOPPED;
	}

	public boolean restartService()
	{
		return stopService() && startService();
	}

	private int control(int command)
	{
		check();
		return control(serviceName, command);
	}

	private static void check()
	{
		if (missing != null)
			throw new IllegalStateException("No service manager on this machine", missing);
	}

	/**
	 * Asks (0), starts (1) or stops (2) the service; returns its state then: 0 not registered,
	 * 1 stopped, 4 running, -1 when the service manager failed.
	 */
	private static native int control(String serviceName, int command);

	private static native String startType(String serviceName);
}
