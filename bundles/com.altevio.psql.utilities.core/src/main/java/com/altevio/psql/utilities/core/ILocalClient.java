package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacet;

/**
 * The client of the engine installed on this machine, with its configuration.
 */
public interface ILocalClient extends IFacet
{
	public IConfigurationCategory[] getClientConfigCategories() throws DBException;
}
