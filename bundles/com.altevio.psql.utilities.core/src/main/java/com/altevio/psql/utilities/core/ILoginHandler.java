package com.altevio.psql.utilities.core;

/**
 * Asks the user for credentials and hands them to the authenticator until it accepts them.
 */
public interface ILoginHandler
{
	/**
	 * @return false when the user cancelled
	 */
	public boolean login(IAuthenticator authenticator);
}
