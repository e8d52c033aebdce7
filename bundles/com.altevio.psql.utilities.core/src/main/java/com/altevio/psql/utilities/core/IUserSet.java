/*
 * A database's set of users: creates a user, optionally in a group, and looks one up by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface IUserSet extends IFacetSet, IDatabaseMember
{
	public IUser create(String userName, String password) throws CoreException;

	public IUser create(String userName, String password, String groupName) throws CoreException;

	public IUser getUser(String name) throws CoreException;
}
