package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacet;

/**
 * A facet that stands for a server database.
 */
public interface IDatabaseFacet extends IFacet
{
	public IServerDatabase getDatabase();
}
