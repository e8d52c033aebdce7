/*
 * Plug-in singleton that, while being constructed, records itself as the shared instance, builds
 * one adapter factory and registers it so local clients and servers adapt to property sources, and
 * installs a dialog-based login handler on the server manager. start fills in preference defaults
 * after the base start, and stop saves preferences before the base stop. The factory looks up the
 * adaptable object's type in a class-to-adapter-class map and creates the matching adapter through
 * its constructor that takes Object. Static helpers read the encoding preference and resolve icons
 * under the bundle's icons folder.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.core.util.OSUtils;
import com.altevio.psql.utilities.core.ILocalClient;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.utils.Utils;
import com.altevio.ui.BaseUiPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.osgi.framework.BundleContext;

public class DBNavigatorPlugin extends BaseUiPlugin {
	
	public static final String DSN_REMOVAL_KEY = "dsn.removal";
	public static final String ENCODING_ENABLED = "encoding.enabled";
	
	public DBNavigatorPlugin() {
		// getDefault, isEncodingEnabled and getImageDescriptor all read this static, so they see
		// null until the plug-in has been constructed.
		DBNavigatorPlugin.plugin = this;
		// Must run before addObjectAdapter, which registers the adapterFactory field; that field
		// would still be null without this call.
		initAdapterFactory();
		addObjectAdapter(ILocalClient.class, ClientPropertySourceAdapter.class);
		addObjectAdapter(IServer.class, ServerPropertySourceAdapter.class);
		ServerManager.getManager().setLoginHandler(new LoginHandler());
	}

	/**
	 * Returns the shared instance
	 */
	public static DBNavigatorPlugin getDefault() {
		return DBNavigatorPlugin.plugin;
	}
	
	/**
	 * The platform applies the defaults below only when the plug-in's preferences are first read
	 * through getPluginPreferences(), so they are set at start.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		initializeDefaultPluginPreferences();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Preferences are written while the bundle is still active, before the base class stops
		// it.
		super.savePluginPreferences();
		super.stop(context);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#initializeDefaultPluginPreferences()
	 */
	protected void initializeDefaultPluginPreferences() {
		// ProductEventHandler reads this key: true removes every DSN entry that refers to a
		// removed database without asking.
		super.getPluginPreferences().setDefault(DSN_REMOVAL_KEY, true);
		
		// Only chooses a default when the key has no value yet; when Utils.isJajpLocale() holds on
		// Windows the default is off, and on every other combination it is on.
		if(!super.getPluginPreferences().contains(ENCODING_ENABLED)) {
			if(Utils.isJajpLocale() && OSUtils.isWindows())
				super.getPluginPreferences().setDefault(ENCODING_ENABLED, false);
			else
				super.getPluginPreferences().setDefault(ENCODING_ENABLED, true);
		}
		
		super.getPluginPreferences().setDefault("pref.sql.show_db_dlg",false);
	}
	
	public static boolean isEncodingEnabled() {
		// Reads through the static instance, so it must not be called before the plug-in is
		// constructed.
		return plugin.getPluginPreferences().getBoolean(ENCODING_ENABLED);
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Paths are taken relative to the bundle's icons folder, so "obj16/cache_engine.gif"
		// resolves to /icons/obj16/cache_engine.gif within the bundle.
		final String BASE = "icons/";
		try {
			URL url = plugin.getBundle().getEntry("/");
			url = new URL(url, BASE + path);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			// A bad path yields the platform's missing-image descriptor instead of throwing, so
			// callers always get a descriptor.
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	// adapter methods
	
	private HashMap objectAdapters = new HashMap();
	/**
	 * A single factory instance is shared by every registered object type and reads objectAdapters
	 * on every lookup.
	 */
	private IAdapterFactory adapterFactory;
	
	private void initAdapterFactory(){
		adapterFactory = new IAdapterFactory(){
	
			public Class[] getAdapterList() {
				// Only IPropertySource is offered; any other requested type falls through to the
				// null return.
				return new Class[]{IPropertySource.class};
			}
	
			public Object getAdapter(Object adaptableObject, Class adapterType) {
				if(adapterType == IPropertySource.class){
					try {
						// If an object matches more than one registered type, the HashMap
						// iteration order decides which adapter is built.
						Iterator it = objectAdapters.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry me = (Map.Entry)it.next();
							if(((Class)me.getKey()).isAssignableFrom(adaptableObject.getClass())){
								Class cls = (Class)me.getValue();
								// Each adapter class must declare a constructor taking Object;
								// reflection failures are logged, and null is returned.
								return cls.getDeclaredConstructor(Object.class).newInstance(adaptableObject);
							}// if(((Class)me.getKey()).isAssignableFrom(adaptableObject.getClass()))
						}//while(it.hasNext())
						// No registered type matches the object, so it has no property source.
						return null;
					}catch(Exception e){
						log(e);
					}//try-catch
				}//if(adapterType == IPropertySource.class)
				return null;
			}//getAdapter
			
		};//IAdapterFactory
	}//initAdapterFactory
	
	private void addObjectAdapter(Class objectClass, Class adapterClass){
		objectAdapters.put(objectClass, adapterClass);
		// The same factory is registered once for each object class, so one map serves every
		// registration.
		Platform.getAdapterManager().registerAdapters(adapterFactory, objectClass);
	}//addObjectAdapter

	private static DBNavigatorPlugin plugin;
	
}
