/*
 * Registers the plugin's default preference values. File encoding, data grid, text output and
 * import/export keys go through the core Preferences object. The text output font goes through the
 * JFace store via PreferenceConverter. The font default depends on the default locale: English
 * picks a monospaced family installed on the machine, Japanese reads a font spec from a message
 * string, and any other language uses the display's system font.
 */
package com.altevio.ui.preferences;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.EncodingUtils;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Locale;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	//data grid pref defaults
	private static final int DATA_GRID_MAX_COLUMN_DEFAULT = 50;
	private static final boolean DATA_GRID_SHOW_ROWNUM_DEFAULT = false;
	private static final boolean DATA_GRID_TRIM_LEADING_CHAR_KEY_DEFAULT = false;
	private static final boolean DATA_GRID_TRIM_TRAILING_CHAR_KEY_DEFAULT = true;
	private static final boolean DATA_GRID_REFRESH_DEFAULT = true;
	
	
	//text output pref defaults
	private static final int TEXT_OUTPUT_MAX_ROW_COUNT_DEFAULT = 5000;
	private static final int TEXT_OUTPUT_MAX_COLUMN_DEFAULT = 200;
	private static final int TEXT_OUTPUT_COLUMN_SPACING_DEFAULT = 3;
	private static final boolean TEXT_OUTPUT_TRUNCATE_DEFAULT = true;
	private static final boolean TEXT_OUTPUT_WRITE_ERRORS_DEFAULT = true;
	/**
	 * True exactly when EncodingUtils.isAsianLangEncoding returns true; the value is fixed when
	 * the class loads.
	 */
	private static final boolean TEXT_OUTPUT_NCHAR_FULL_WIDTH_DEFAULT = EncodingUtils.isAsianLangEncoding() ? true: false;

	
	//file encoding defaults
	private static final boolean FILE_ENCODING_DIALOG_DEFAULT = false;	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		Preferences mypluginPrefs = Plugin.getDefault().getPluginPreferences();
		OutputStreamWriter osw = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		osw = new OutputStreamWriter(baos);
		
		// Derived the same way as row 0 of the combo in FileEncodingPreferencePage, so the default
		// selection matches an entry there.
		String strEncoding = Charset.forName(osw.getEncoding()).name();
		mypluginPrefs.setDefault("fileencoding.default", strEncoding); //Default file encoding
		// With the default false, OpenFileAction shows EncodedFileOpenDlg and uses the encoding
		// chosen there.
		mypluginPrefs.setDefault("fileencoding.dialog", FILE_ENCODING_DIALOG_DEFAULT); //Default file open/save dialog
		
		//datagrid defaults
		mypluginPrefs.setDefault("datagrid.maxcolumn", DATA_GRID_MAX_COLUMN_DEFAULT);
		mypluginPrefs.setDefault("datagrid.rownumbers", DATA_GRID_SHOW_ROWNUM_DEFAULT);
		mypluginPrefs.setDefault("datagrid.trimleading", DATA_GRID_TRIM_LEADING_CHAR_KEY_DEFAULT);
		mypluginPrefs.setDefault("datagrid.trimtrailing", DATA_GRID_TRIM_TRAILING_CHAR_KEY_DEFAULT);
		mypluginPrefs.setDefault("datagrid.refresh", DATA_GRID_REFRESH_DEFAULT);
		
		//text output defaults
		mypluginPrefs.setDefault("textoutput.maxrowcount", TEXT_OUTPUT_MAX_ROW_COUNT_DEFAULT);
		mypluginPrefs.setDefault("textoutput.maxcolumn", TEXT_OUTPUT_MAX_COLUMN_DEFAULT);
		mypluginPrefs.setDefault("textoutput.columnspacing", TEXT_OUTPUT_COLUMN_SPACING_DEFAULT);
		mypluginPrefs.setDefault("textoutput.truncate", TEXT_OUTPUT_TRUNCATE_DEFAULT);
		mypluginPrefs.setDefault("textoutput.write_errors", TEXT_OUTPUT_WRITE_ERRORS_DEFAULT);
		mypluginPrefs.setDefault("textoutput.nchar.fullwidth", TEXT_OUTPUT_NCHAR_FULL_WIDTH_DEFAULT);
		
		// Default export/import preferences
		mypluginPrefs.setDefault("import.export.data.header", false);
		mypluginPrefs.setDefault("import.export.data.delimeter", "COMMA");
		
		//now setup some non string based prefs
		IPreferenceStore otherPrefs = Plugin.getDefault().getPreferenceStore();
		
		//default text output font depends on the locale
		Locale locale = Locale.getDefault();
		
		// getDisplayLanguage names the language in the default locale's own language, which is
		// "English" for every English locale, whatever its country.
		if (locale.getDisplayLanguage().equalsIgnoreCase("ENGLISH")) {
			boolean consolasAvail = false;
			boolean lucidaConsoleAvail = false;
			boolean andaleMonoAvailable = false;
			boolean courierNewAvailable = false;
			String fontList[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();		
			// The loop only records which families exist; the chain below sets the priority, so a
			// machine with both Courier New and Lucida Console gets Lucida Console.
			for (int ind=0; ind<fontList.length; ind++) {
				if (fontList[ind].compareToIgnoreCase("Consolas") == 0) {
					consolasAvail = true;
				} else if (fontList[ind].compareToIgnoreCase("Lucida Console") == 0) {
					lucidaConsoleAvail = true;
				} else if (fontList[ind].compareToIgnoreCase("Andale Mono") == 0) {
					andaleMonoAvailable = true;
				} else if (fontList[ind].compareToIgnoreCase("Courier New") == 0) {
					courierNewAvailable = true;
				}
			}
			
			FontData fd = null;
			
			if (consolasAvail) {
				fd = new FontData("Consolas", 10, SWT.NORMAL);
			} else if (lucidaConsoleAvail) {
				fd = new FontData("Lucida Console", 10, SWT.NORMAL);
			} else if (andaleMonoAvailable) {
				fd = new FontData("Andale Mono", 10, SWT.NORMAL);
			} else if (courierNewAvailable) {
				fd = new FontData("Courier New", 10, SWT.NORMAL);
			} else {
				// Courier is used without checking the font list when none of the four families is
				// installed.
				fd = new FontData("Courier", 10, SWT.NORMAL);
			}		
			
			PreferenceConverter.setDefault(otherPrefs, "textoutput.font", fd);
		} else if (locale.getLanguage().equalsIgnoreCase("JA")){
			String[] strTmp;
			 
			// The message must hold three colon-separated parts: name, height and style. For
			// example "Name:10:0" gives FontData("Name", 10, 0), and a missing part or a
			// non-integer value throws here.
			strTmp = Messages.JAPANSE_FONT.get().split(":");
			FontData jfd = new FontData(strTmp[0], (new Integer(strTmp[1])).intValue(), (new Integer(strTmp[2])).intValue());
			PreferenceConverter.setDefault(otherPrefs, "textoutput.font", jfd);
			
		} else {
			
			// Display.getCurrent returns a display only on a UI thread, so this branch depends on
			// initialization running there; it uses the first FontData of the system font.
			FontData fd = Display.getCurrent().getSystemFont().getFontData()[0];
			PreferenceConverter.setDefault(otherPrefs, "textoutput.font", fd);
			
		}
	}	
}
