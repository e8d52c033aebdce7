package com.altevio.ui.util;

import com.altevio.ui.Plugin;

import java.io.File;

/**
 * Small helpers shared by the dialogs.
 */
public class UIUtils
{
    /**
     * Stores the folder of the given file path in the preference key, so a later file dialog
     * starts there. A path without a folder stores nothing.
     */
    public static void PersistFilePathPreference(String path, String prefKey)
    {
        if (path == null)
            return;
        String folder = new File(path).getParent();
        if (folder != null)
            Plugin.getDefault().getPreferenceStore().setValue(prefKey, folder);
    }
}
