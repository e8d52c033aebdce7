package com.altevio.core.facets;

/**
 * The top of a facet tree. Every change event of the tree is passed to the listeners of its root.
 */
public interface IFacetRoot extends IFacetSet
{
	/**
	 * Adds a listener. With a filter facet the listener hears only events of that facet, of the
	 * facets above it and of the facets below it; with null it hears every event.
	 */
	public void addFacetChangeListener(IFacet filter, IFacetChangeListener listener);

	public void removeFacetChangeListener(IFacetChangeListener listener);
}
