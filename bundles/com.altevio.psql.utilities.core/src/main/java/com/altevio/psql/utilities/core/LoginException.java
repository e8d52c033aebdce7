package com.altevio.psql.utilities.core;

/**
 * The engine refused the credentials, or the user cancelled the login.
 */
public class LoginException extends DBException
{
	private static final long serialVersionUID = 1L;

	public LoginException()
	{
		super("Login failed");
	}

	public LoginException(Throwable cause)
	{
		super(cause);
	}
}
