package com.altevio.psql.utilities.ui.utils;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;

import java.io.File;

/**
 * Where the tool windows keep their saved state: the navigator plug-in's state folder in the
 * workspace.
 */
public class FilePersistStore
{
    private FilePersistStore()
    {
    }

    public static File getStoreRoot()
    {
        return DBNavigatorPlugin.getDefault().getStateLocation().toFile();
    }
}
