package com.altevio.psql.utilities.javadti;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JavadtiPlugin
    extends Plugin {
  // The shared instance.
  private static JavadtiPlugin plugin;
  
  // Resource bundle.
  private ResourceBundle resourceBundle;
  
  /**
   * The constructor.
   */
  public JavadtiPlugin() {
    super();
    // The static instance is set on construction, so getDefault returns null until the framework
    // has created the plugin.
    plugin = this;
    try {
      resourceBundle = ResourceBundle.getBundle( 
          "com.altevio.psql.utilities.javadti.JavadtiPluginResources");
    } catch( MissingResourceException x) {
      // A missing bundle is not an error; getResourceString then returns keys unchanged.
      resourceBundle = null;
    }
  }

  /**
   * This method is called upon plug-in activation
   */
  @Override
  public void start( BundleContext context)
      throws Exception {
    super.start( context);
  }

  /**
   * This method is called when the plug-in is stopped
   */
  @Override
  public void stop( BundleContext context)
      throws Exception {
    super.stop( context);
  }

  /**
   * Returns the shared instance.
   */
  public static JavadtiPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString( String key) {
    // Requires the plugin to have been constructed, since the result of getDefault is used
    // directly.
    ResourceBundle bundle = JavadtiPlugin.getDefault().getResourceBundle();
    try {
      // Falls back to the key itself when there is no bundle or no entry for the key.
      return (bundle != null) ? bundle.getString( key) : key;
    } catch( MissingResourceException e) {
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

}
