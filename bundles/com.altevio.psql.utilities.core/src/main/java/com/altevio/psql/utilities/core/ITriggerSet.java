/*
 * A database's set of triggers, with lookup of one by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface ITriggerSet extends IFacetSet, IDatabaseMember
{
	public ITrigger getTrigger(String name) throws CoreException;
}
