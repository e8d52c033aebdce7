package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface ITableSet extends IFacetSet, IDatabaseMember
{
	/**
	 * A model of a new table of the given name; it is created in the engine, and inserted here,
	 * when the model is saved.
	 */
	public ITable create(String name) throws CoreException;

	/**
	 * The table of the given name, or null.
	 */
	public ITable getTable(String name) throws CoreException;
}
