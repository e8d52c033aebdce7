package com.altevio.core.products;

import com.altevio.core.facets.IFacet;

/**
 * A service of the operating system that runs a part of a product.
 */
public interface IService extends IFacet
{
	public String getId();

	/**
	 * How the service is started by the system, or null if no such service is registered.
	 */
	public Object getStartupPolicy();

	public boolean isServiceRunning();

	public boolean isServiceStopped();

	public boolean startService();

	public boolean stopService();

	public boolean restartService();
}
