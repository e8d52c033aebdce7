package com.altevio.psql.utilities.core;

/**
 * An object that logs in with credentials: [0] user name, [1] password.
 */
public interface IAuthenticator
{
	/**
	 * @throws LoginException when the credentials are refused
	 */
	public void authenticate(Object[] credentials) throws DBException;

	/**
	 * Names of the credentials asked for, or null for user name and password.
	 */
	public String[] getCredentialIds();

	/**
	 * The name of the object to log in to, shown to the user.
	 */
	public String getObjectName();
}
