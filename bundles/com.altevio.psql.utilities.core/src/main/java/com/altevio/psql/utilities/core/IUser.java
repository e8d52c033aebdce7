package com.altevio.psql.utilities.core;

/**
 * A user of a database with its rights.
 */
public interface IUser extends IPrivileged
{
	/**
	 * The group the user belongs to, or null.
	 */
	public String getGroupMembership() throws DBException, LoginException, NotFoundException;

	/**
	 * Moves the user into the given group; null or "" takes the user out of its group.
	 */
	public void alterUserGroup(String groupName) throws DBException;
}
