/*
 * Receives the change events a facet root passes to its matching listeners.
 */
package com.altevio.core.facets;

public interface IFacetChangeListener
{
	public void facetChanged(IFacetChangeEvent event);
}
