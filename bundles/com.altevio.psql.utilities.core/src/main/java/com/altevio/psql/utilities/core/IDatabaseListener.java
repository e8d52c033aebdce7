package com.altevio.psql.utilities.core;

/**
 * Hears of a database being disconnected, and may refuse it.
 */
public interface IDatabaseListener
{
	public boolean confirmDisconnectionEvent(IDatabase database);

	public void disconnectEvent(IDatabase database);
}
