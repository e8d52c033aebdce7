package com.altevio.psql.utilities.core.ddfs;

/**
 * The columns and indexes of one table definition.
 */
public interface ISQLTable
{
	public ISQLColumn[] getColumns();

	public ISQLIndex[] getIndexes();
}
