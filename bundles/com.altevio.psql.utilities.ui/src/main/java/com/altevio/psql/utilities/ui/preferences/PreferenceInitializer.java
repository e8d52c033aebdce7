/*
 * Registers default values for the monitor and defragmenter preference keys in the plug-in's
 * preference store, so any reader of a key the user has never set gets these values. It is the
 * same store that DefragmenterPreferencePage edits, and its field editors fall back to these
 * defaults when the user restores defaults. Only defaults are written here; a value the user has
 * already saved stays in place and takes precedence.
 */
package com.altevio.psql.utilities.ui.preferences;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
        // The defaults must go into the plug-in's own store, the one DefragmenterPreferencePage is
        // bound to; a default set in another store would not be seen by its editors.
        IPreferenceStore store = DBNavigatorPlugin.getDefault().getPreferenceStore();
        // The handle and restore weights of the files view both start at 200, and the sessions
        // view below uses the same pair of values.
        store.setDefault("monitor.files.view.slash.handle.weight", 200); //$NON-NLS-1$
        store.setDefault("monitor.files.view.slash.restore.weight", 200); //$NON-NLS-1$
        store.setDefault("monitor.files.view.expanded", true); //$NON-NLS-1$
        // Each table gets a sort column number and a direction given as an SWT constant: the files
        // table starts on column 1 and the handles table on column 0, both with SWT.UP.
        store.setDefault("monitor.files.view.files.table.sort.column", 1); //$NON-NLS-1$
        store.setDefault("monitor.files.view.files.table.sort.direct", SWT.UP); //$NON-NLS-1$
        store.setDefault("monitor.files.view.handles.table.sort.column", 0); //$NON-NLS-1$
        store.setDefault("monitor.files.view.handles.table.sort.direct", SWT.UP); //$NON-NLS-1$

        store.setDefault("monitor.sessions.view.slash.handle.weight", 200); //$NON-NLS-1$
        store.setDefault("monitor.sessions.view.slash.restore.weight", 200); //$NON-NLS-1$
        store.setDefault("monitor.sessions.view.expanded", true); //$NON-NLS-1$
        // The sessions view reverses the files view choice: its sessions table sorts on column 0
        // and its handles table on column 1.
        store.setDefault("monitor.sessions.view.sessions.table.sort.column", 0); //$NON-NLS-1$
        store.setDefault("monitor.sessions.view.sessions.table.sort.direct", SWT.UP); //$NON-NLS-1$
        store.setDefault("monitor.sessions.view.handles.table.sort.column", 1); //$NON-NLS-1$
        store.setDefault("monitor.sessions.view.handles.table.sort.direct", SWT.UP); //$NON-NLS-1$

        store.setDefault("monitor.sql.session.view.table.sort.column", 0); //$NON-NLS-1$
        store.setDefault("monitor.sql.session.view.table.sort.direct", SWT.UP); //$NON-NLS-1$
        // Automatic refresh starts enabled, every 5 seconds; the defragmenter has its own interval
        // key further down, also set to 5.
        store.setDefault("monitor.automatic.refresh", true); //$NON-NLS-1$
        store.setDefault("monitor.automatic.refresh.sec", 5); //$NON-NLS-1$
        // This key is also one of the three checkboxes on DefragmenterPreferencePage, so restoring
        // defaults there sets it back to true.
        store.setDefault("monitor.save.window.state", true); //$NON-NLS-1$
        store.setDefault("monitor.save.table.visible.columns", true); //$NON-NLS-1$
        store.setDefault("monitor.save.table.column.widths", true); //$NON-NLS-1$
        store.setDefault("monitor.save.table.column.order", true); //$NON-NLS-1$
        store.setDefault("monitor.save.table.sort.column", true); //$NON-NLS-1$
        store.setDefault("monitor.save.table.secondary.table.expanded", true); //$NON-NLS-1$
        store.setDefault("monitor.default.server", ""); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("monitor.save.window.state", true); //$NON-NLS-1$

        // Both "do not show again" flags start false; DefragmenterPreferencePage edits them as
        // checkboxes, and restoring defaults there clears them again.
        store.setDefault("defrag.skipped.actions.dialog.donot.show.again", false); //$NON-NLS-1$
        store.setDefault("defrag.cancel.confirm.dialog.donot.show.again", false); //$NON-NLS-1$
        store.setDefault("defrag.automatic.refresh.sec", 5); //$NON-NLS-1$
    }
}
