package com.altevio.psql.utilities.core;

/**
 * The primary key of a table.
 */
public interface IPrimaryKey
{
	public String[] getColumnNames();
}
