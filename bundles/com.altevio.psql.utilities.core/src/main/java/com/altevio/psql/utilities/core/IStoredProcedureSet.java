/*
 * A database's set of stored procedures, with lookup of one by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface IStoredProcedureSet extends IFacetSet, IDatabaseMember
{
	public IStoredProcedure getStoredProcedure(String name) throws CoreException;
}
