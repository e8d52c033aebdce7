package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;

/**
 * The preferences of the monitor and defragmenter windows (the navigator plug-in's store).
 */
public enum PersistHelper
{
    INSTANCE;

    public boolean getBoolean(String prefKey)
    {
        return DBNavigatorPlugin.getDefault().getPreferenceStore().getBoolean(prefKey);
    }
}
