package com.altevio.psql.utilities.core;

/**
 * A data type the database offers.
 */
public interface IDataType
{
	public String getName();
}
