package com.altevio.psql.utilities.core;

/**
 * A table of the data dictionary.
 */
public interface ISystemTable extends ITable
{
}
