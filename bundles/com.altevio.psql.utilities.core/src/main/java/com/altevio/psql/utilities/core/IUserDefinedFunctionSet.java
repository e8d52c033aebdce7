/*
 * A database's set of user-defined functions, with lookup of one by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface IUserDefinedFunctionSet extends IFacetSet, IDatabaseMember
{
	public IUserDefinedFunction getUserDefinedFunction(String name) throws CoreException;
}
