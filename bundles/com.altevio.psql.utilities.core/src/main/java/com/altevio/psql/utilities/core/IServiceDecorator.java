/*
 * Callback that refreshes the services' state when a service set refreshes.
 */
package com.altevio.psql.utilities.core;

public interface IServiceDecorator
{
	public void refreshServices();
}
