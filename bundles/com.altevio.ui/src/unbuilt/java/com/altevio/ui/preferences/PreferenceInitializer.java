/*
 * Supplies defaults for the data grid and text output preference keys in the plugin's preferences;
 * they hold until a stored user value replaces them. The integer defaults sit inside the ranges
 * the preference pages enforce: 100 within 20..1000, 200 within 20..5000, and a spacing of 3
 * within 1..20.
 */
package com.altevio.ui.preferences;

import com.altevio.ui.Plugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/* DATA GRID defaults */
	private static final int DATA_GRID_MAX_COLUMN_DEFAULT = 100;
	private static final boolean DATA_GRID_SHOW_ROWNUM_DEFAULT = false;
	private static final boolean DATA_GRID_REFRESH_DEFAULT = true;
	
	/* TEXT OUTPUT defaults */
	private static final int TEXT_OUTPUT_MAX_COLUMN_DEFAULT = 200;
	private static final int TEXT_OUTPUT_COLUMN_SPACING_DEFAULT = 3;
	private static final boolean TEXT_OUTPUT_TRUNCATE__DEFAULT = true;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Keys must match the ones used by the preference pages' field editors, or the defaults
		// would land on entries nothing reads.
		Preferences store = Plugin.getDefault().getPluginPreferences();
		
		/* DATA GRID defaults */
		store.setDefault("datagrid.maxcolumn", DATA_GRID_MAX_COLUMN_DEFAULT);
		store.setDefault("datagrid.rownumbers", DATA_GRID_SHOW_ROWNUM_DEFAULT);
		store.setDefault("datagrid.refresh", DATA_GRID_REFRESH_DEFAULT);
		
		/* TEXT OUTPUT defaults */
		store.setDefault("textoutput.maxcolumn", TEXT_OUTPUT_MAX_COLUMN_DEFAULT);
		store.setDefault("textoutput.columnspacing", TEXT_OUTPUT_COLUMN_SPACING_DEFAULT);
		store.setDefault("textoutput.truncate", TEXT_OUTPUT_TRUNCATE__DEFAULT);
	}

}
