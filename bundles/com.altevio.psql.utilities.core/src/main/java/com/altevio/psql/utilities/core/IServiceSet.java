package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

/**
 * The operating system services of the installed product.
 */
public interface IServiceSet extends IFacetSet
{
	/**
	 * The decorator refreshes the state of the services on refresh().
	 */
	public void setServiceDecorator(IServiceDecorator decorator);
}
