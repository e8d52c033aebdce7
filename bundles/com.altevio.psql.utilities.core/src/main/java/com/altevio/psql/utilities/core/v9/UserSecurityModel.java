package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;

import java.util.HashMap;

/**
 * A user of a database. A user in a group has the group's rights, not rights of its own; a user
 * in no group belongs to PUBLIC.
 */
class UserSecurityModel extends BaseSecurityModel implements IUser
{
	private static final String PUBLIC = "PUBLIC";

	private String groupMembership;

	UserSecurityModel(Database connection, String name)
	{
		super(connection, name);
		allPrivileges = new HashMap();
	}

	void setGroupMembership(String groupName)
	{
		this.groupMembership = groupName;
	}

	public String getGroupMembership() throws DBException, LoginException, NotFoundException
	{
		load();
		return groupMembership == null ? PUBLIC : groupMembership;
	}

	/**
	 * Takes the user out of its group and puts it into the given one ("" or PUBLIC: none).
	 */
	public void alterUserGroup(String groupName) throws DBException
	{
		try
		{
			load();
		}
		catch (NotFoundException e)
		{
			throw new DBException(e);
		}
		String user = quote(getName());
		StringBuffer sql = new StringBuffer();
		if (groupMembership != null)
			sql.append("ALTER GROUP ").append(quote(groupMembership)).append(" DROP USER ").append(user).append(";\n");
		boolean intoGroup = groupName != null && groupName.trim().length() > 0 && !groupName.trim().equalsIgnoreCase(PUBLIC);
		if (intoGroup)
			sql.append("ALTER GROUP ").append(quote(groupName.trim())).append(" ADD USER ").append(user).append(";\n");
		if (sql.length() == 0)
			return;
		connection.executeSQLCommands(sql.toString());
		groupMembership = intoGroup ? groupName.trim() : null;
	}

	protected boolean belongsToGroup() throws DBException, LoginException, NotFoundException
	{
		load();
		return groupMembership != null;
	}

	private static String quote(String identifier)
	{
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
