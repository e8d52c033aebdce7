package com.altevio.psql.utilities.core;

public interface IUserDefinedFunction extends IDatabaseMember
{
	/**
	 * The SQL text that defines it.
	 */
	public String asString() throws DBException, LoginException, NotFoundException;
}
