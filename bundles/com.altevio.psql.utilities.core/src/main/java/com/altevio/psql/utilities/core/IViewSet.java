/*
 * A database's set of views, with lookup of one by name.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

public interface IViewSet extends IFacetSet, IDatabaseMember
{
	public IView getView(String name) throws CoreException;
}
