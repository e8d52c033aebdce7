package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.IDatabase;

/**
 * Model of a wizard that works in one database, chosen on a DatabaseContextPage or given.
 */
public class DatabaseContextModel
{
    private IDatabase database;

    public IDatabase getDatabase()
    {
        return database;
    }

    public void setDatabase(IDatabase database)
    {
        this.database = database;
    }
}
