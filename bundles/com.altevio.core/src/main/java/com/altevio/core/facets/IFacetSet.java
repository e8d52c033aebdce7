package com.altevio.core.facets;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * A facet holding child facets. Children are loaded on first use and reloaded by refresh(). Names
 * are looked up regardless of case.
 */
public interface IFacetSet extends IFacet
{
	public int getSize() throws CoreException;

	public IFacet getItem(String name);

	public Iterator getIterator() throws CoreException;

	public void insert(IFacet facet);

	public IFacet[] toArray() throws CoreException;

	/**
	 * As toArray(), in an array of the runtime type of the given one.
	 */
	public IFacet[] toArray(IFacet[] array) throws CoreException;

	public boolean isEmpty() throws CoreException;

	public void refresh() throws CoreException;

	public String[] getNames() throws CoreException;

	public void close() throws CoreException;
}
