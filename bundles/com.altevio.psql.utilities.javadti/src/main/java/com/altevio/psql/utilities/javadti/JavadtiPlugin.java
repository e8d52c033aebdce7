package com.altevio.psql.utilities.javadti;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin customization.
 */
public class JavadtiPlugin extends Plugin 
{
	private static JavadtiPlugin plugin;
	private ResourceBundle resourceBundle;
	
	/**
	 * Constructor.
	 */
	public JavadtiPlugin() 
	{
		// The instance is published statically for getDefault as soon as it is constructed.
		plugin = this;
		try 
		{
			resourceBundle = ResourceBundle.getBundle("com.altevio.psql.utilities.javadti.JavadtiPluginResources");
		} 
		catch (MissingResourceException e) 
		{
			// With no bundle, getResourceString returns each key unchanged.
			resourceBundle = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext context)
	 * @param context The Bundle Context
	 */
	@Override
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext context)
	 * @param context The Bundle Context
	 */
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
		// Connection.stop runs after the plugin itself has stopped.
		Connection.stop();
	}
	
	/**
	 * Returns the shared instance.
	 * 
	 * @returns the singleton <code>JavadtiPlugin</code> instance
	 */
	public static JavadtiPlugin getDefault() 
	{
		return plugin;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or '<code>key</code>' if not found.
	 * @param key Specifies resource bundle to retrieve the correct message
	 * @returns Message externalized in resource bundle
	 */
	public static String getResourceString(String key) 
	{
		// getDefault returns null until the plugin has been constructed.
		ResourceBundle resource = JavadtiPlugin.getDefault().getResourceBundle();
		try 
		{
			return (resource != null ? resource.getString(key) : key);
		} 
		catch (MissingResourceException e) 
		{
			return key;
		}
	}
	
	/**
	 * Returns the plugin resource bundle.
	 * @rturns plugin resource bundle.
	 */
	public ResourceBundle getResourceBundle() 
	{
		return resourceBundle;
	}
}
