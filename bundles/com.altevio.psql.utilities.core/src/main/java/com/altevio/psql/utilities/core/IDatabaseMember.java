package com.altevio.psql.utilities.core;

/**
 * A facet that belongs to a database.
 */
public interface IDatabaseMember extends IServerMember
{
	public IDatabase getDatabase();

	/**
	 * Drops what the facet keeps from the engine, so that the next use reads it again.
	 */
	public void clearState();
}
