/*
 * Models a database user group as a security model with an empty privilege map, asking the
 * connection for the group's member users by the group's name.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IGroup;

import java.util.HashMap;

/**
 * A group of users of a database with its rights.
 */
class GroupSecurityModel extends BaseSecurityModel implements IGroup
{
	GroupSecurityModel(Database connection, String name)
	{
		super(connection, name);
		allPrivileges = new HashMap();
	}

	public String[] getAllUsers() throws DBException
	{
		return connection.getUsersByGroup(getName());
	}

	protected boolean belongsToGroup()
	{
		return false;
	}
}
