package com.altevio.core.products;

import com.altevio.core.facets.IFacetRoot;

public interface IProduct
{
	public String getId();

	public String getName();

	public String getVersion();

	/**
	 * The installed component of the given id, or null if it is not installed.
	 */
	public IComponent getComponent(String id);

	/**
	 * The installed components.
	 */
	public IComponent[] getComponents();

	/**
	 * The root of the product's model tree.
	 */
	public IFacetRoot getFacetRoot();
}
