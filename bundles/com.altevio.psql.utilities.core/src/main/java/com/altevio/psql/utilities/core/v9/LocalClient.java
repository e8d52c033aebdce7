/*
 * Exposes the local machine's engine client as the facet "localclient". Each request for its
 * configuration categories opens a new DTI connection to localhost with empty credentials, loads
 * the client categories and turns a DTIException into a DBException.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.Facet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.ILocalClient;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.DTIInfo;

/**
 * The engine client of this machine. Its configuration is read through DTI from the local host.
 */
class LocalClient extends Facet implements ILocalClient
{
	LocalClient()
	{
		super("localclient");
	}

	public IConfigurationCategory[] getClientConfigCategories() throws DBException
	{
		try
		{
			Connection connection = new Connection("localhost", "", "", DTIInfo.getLoggerName());
			IConfigurationCategory[] categories = ConfigurationCategory.loadCategories(connection, true);
			// A null result from the loader becomes an empty array.
			return categories == null ? new IConfigurationCategory[0] : categories;
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
	}
}
