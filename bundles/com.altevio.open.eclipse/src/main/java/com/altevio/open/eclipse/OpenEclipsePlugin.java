package com.altevio.open.eclipse;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for this package.
 */
public class OpenEclipsePlugin extends AbstractUIPlugin 
{
	//The shared instance.
	private static OpenEclipsePlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * Create the plugin and cache its instance.
	 */
	public OpenEclipsePlugin() 
	{
		super();
		// The shared instance is set only here, so getDefault returns null until the platform has
		// constructed this plugin.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("org.eclipse.ui.dynamicproperties.DynamicpropertiesPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle= null;
		}
	}
	
	/**
	 * Plugin method implementation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	/**
	 * Plugin method implementation.
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Return the shared instance.
	 */
	public static OpenEclipsePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Answer the resource string for the key provided.
	 */ 
	public static String getResourceString(String key) {
		ResourceBundle bundle= OpenEclipsePlugin.getDefault().getResourceBundle();
		try {
			// With no bundle loaded, or no entry for the key, the key itself is returned instead
			// of throwing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Answer this plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
}
