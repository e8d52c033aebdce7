package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacet;

/**
 * A facet that belongs to a server.
 */
public interface IServerMember extends IFacet
{
	public IServer getServer();
}
