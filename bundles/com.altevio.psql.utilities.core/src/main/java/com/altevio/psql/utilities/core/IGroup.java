package com.altevio.psql.utilities.core;

/**
 * A group of users of a database with its rights.
 */
public interface IGroup extends IPrivileged
{
	public String[] getAllUsers() throws DBException;
}
