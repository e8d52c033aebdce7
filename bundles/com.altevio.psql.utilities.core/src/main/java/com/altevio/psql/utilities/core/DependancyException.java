package com.altevio.psql.utilities.core;

/**
 * Other objects depend on the object to be dropped.
 */
public class DependancyException extends DBException
{
	private static final long serialVersionUID = 1L;

	public DependancyException(String message)
	{
		super(message);
	}
}
