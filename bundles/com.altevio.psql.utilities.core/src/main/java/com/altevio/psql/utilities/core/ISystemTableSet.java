/*
 * A database's set of data dictionary tables, looked up by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface ISystemTableSet extends IFacetSet, IDatabaseMember
{
	public ITable getTable(String name) throws CoreException;
}
