package com.altevio.psql.utilities.core;

public interface IView extends IDatabaseMember
{
	/**
	 * The SQL text that defines it.
	 */
	public String asString() throws DBException, LoginException, NotFoundException;
}
