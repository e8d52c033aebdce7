package com.altevio.help.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * An implementation of a Plug-In for providing Javahelp functionality in Java 
 * from an SWT application.
 * 
 */  
public class UiPlugin extends AbstractUIPlugin {

	// The shared instance.
	private static UiPlugin plugin;
	// Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public UiPlugin() {
		super();
		// The shared instance is set on construction. getDefault returns null before that.
		plugin = this;
		try {
			resourceBundle = 
				ResourceBundle.getBundle("com.altevio.help.ui.UiPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated. getResourceString then returns keys unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static UiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 * @param key A String
	 * @return The value of the resource
	 */
	public static String getResourceString(String key) {
		// Falls back to the key itself when there is no bundle or the key is absent, so callers
		// always get a non-exceptional result.
		ResourceBundle bundle = UiPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 * @return The ResourceBundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

}
