/*
 * Declares a group set that creates a group by name, throwing CoreException, and lists user names
 * as strings.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface IGroupSet extends IFacetSet, IDatabaseMember
{
  public abstract IGroup create(String name) throws CoreException;
  
  public abstract String[] getUsers() throws DBException;
}
