package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.ISystemTable;

/**
 * A table of the data dictionary; it cannot be deleted.
 */
class SystemTable extends Table implements ISystemTable
{
	SystemTable(String name, Database database)
	{
		super(name, database);
	}

	public boolean isPermanent()
	{
		return true;
	}
}
