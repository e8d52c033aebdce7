package com.altevio.psql.utilities.core;

/**
 * The security settings of the database forbid the operation.
 */
public class DBSecurityException extends DBException
{
	private static final long serialVersionUID = 1L;

	public DBSecurityException(String message)
	{
		super(message);
	}
}
