package com.altevio.core.facets;

/**
 * A change of a facet. Types: 1 changed, 2 removed from its set, 4 deleted, 8 inserted into its
 * set, 16 refreshed; facets fire further types of their own (e.g. 128 "about to be deleted",
 * which a listener may cancel).
 */
public interface IFacetChangeEvent
{
	/**
	 * The facet the event is about.
	 */
	public IFacet getFacet();

	/**
	 * The object the firing facet named with the event.
	 */
	public Object getSource();

	public int getType();

	/**
	 * Asks the firing facet not to go on; only heard for events fired as cancellable.
	 */
	public void cancel();
}
