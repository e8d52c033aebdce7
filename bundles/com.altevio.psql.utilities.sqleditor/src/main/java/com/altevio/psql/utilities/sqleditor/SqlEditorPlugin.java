package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.sqleditor.contentoutline.OutlineAdapterFactory;
import com.altevio.psql.utilities.sqleditor.dm.controller.SQLDMExecutionController;
import com.altevio.psql.utilities.sqleditor.utils.ColorProvider;
import com.altevio.ui.BaseUiPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SqlEditorPlugin extends BaseUiPlugin {
	//The shared instance.
	private static SqlEditorPlugin plugin;
	// unique id for plugin -
	public static final String ID = "com.altevio.psql.utilities.sqleditor";
	//Resource bundle.
	private ResourceBundle resourceBundle;
	//Color Provider.
	private ColorProvider colorProvider ;

	private IAdapterFactory fOutlineAdapterFactory;

	private static SQLDMExecutionController controller = null;

	// the variables to define the rules for showing contents in
	// the Outline view.
	private static int OUTLINE_VIEW_WORDCOUNT = 4;
	private static int MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE = 255;
	
	/**
	 * The constructor.
	 */
	public SqlEditorPlugin() {
		super();
		// The shared instance is set in the constructor, so getDefault works before start. The
		// static controller is replaced each time a plugin is constructed.
		plugin = this;
		controller = new SQLDMExecutionController();

		try {
			// If the bundle is missing it stays null, and getResourceString then returns the key
			// itself.
			resourceBundle = ResourceBundle.getBundle("com.altevio.psql.utilities.sqleditor.SQLEditorPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		colorProvider = new ColorProvider();

		fOutlineAdapterFactory = new OutlineAdapterFactory();
		// The editor class is loaded once and cached in sqlEditorClass. The outline adapter
		// factory is registered for that class.
		Platform.getAdapterManager().registerAdapters(fOutlineAdapterFactory, (sqlEditorClass == null)
				? sqlEditorClass = loadClass("com.altevio.psql.utilities.sqleditor.SQLEditor") : sqlEditorClass);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// colorProvider is created only in start, so this relies on start having run.
		disposeColorProvider();

		Platform.getAdapterManager().unregisterAdapters(fOutlineAdapterFactory);

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SqlEditorPlugin getDefault() {
		return plugin;
	}

	public static SQLDMExecutionController getExecutionController() {
		return controller;
	}

	/* (non-Javadoc)
	 * @see com.altevio.ui.BaseUiPlugin#initializeDefaultPluginPreferences()
	 */
	protected void initializeDefaultPluginPreferences() {
		// The defaults are 4 words for the outline and 255 for the variable-length column retrieve
		// size.
		getPluginPreferences().setDefault("pref.outline.word.count", OUTLINE_VIEW_WORDCOUNT);
		getPluginPreferences().setDefault("max.varlength.column.retrieve.size", MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE);
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * 'key' if there is no bundle, or '!key!' if the key is not found.
	 */
	public static String getResourceString(String key) {
		// SqlTextHover detects a missing key by matching the '!key!' form, so that format must not
		// change.
		ResourceBundle bundle = SqlEditorPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	// Clean up color provider
	public void disposeColorProvider()
	{
		colorProvider.dispose();
	}

	// Return color provider
	public ColorProvider getColorProvider()
	{
		return colorProvider;
	}
	
	static Class sqlEditorClass;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an Error so loadClass can be used inside the
			// expression in start.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
