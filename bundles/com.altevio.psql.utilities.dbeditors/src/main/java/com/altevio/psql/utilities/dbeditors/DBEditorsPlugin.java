/*
 * Runs as the plugin's runtime object: the constructor stores the instance in a static field that
 * the static helpers reach through getDefault, start creates the shared ColorProvider and a
 * console logger, and stop disposes the provider. The base class calls
 * initializeDefaultPluginPreferences and initializeImageRegistry to seed preference defaults and
 * register icons under string keys, which getImage later looks up. getResourceString and
 * getWizImageDescriptor fall back to the key or a placeholder image instead of failing.
 */
package com.altevio.psql.utilities.dbeditors;

import com.altevio.psql.utilities.dbeditors.tableeditor.utils.ColorProvider;
import com.altevio.ui.BaseUiPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for DBEditors Plugin. It is a singleton class returned when
 * accessing the plugin runtime class.
 */

public class DBEditorsPlugin extends BaseUiPlugin
{
    // The shared instance.
    private static DBEditorsPlugin plugin;

    /**
     * Named logger for the editor pages; initializeLogger gives it a single filtered console
     * handler.
     */
    Logger logger = Logger.getLogger("com.altevio.psql.utilities.tableeditor");
    /**
     * Resource bundle for the plugin.
     */
    private ResourceBundle resourceBundle;
    /**
     * Created in start and disposed in stop, so it is null before start has run.
     */
    ColorProvider colorProvider;

    /** Keys of the images held in the image registry */
    public static final String IMG_FORM_BG = "formBg";

    public static final String IMG_LARGE = "large";
    public static final String IMG_HORIZONTAL = "horizontal";
    public static final String IMG_VERTICAL = "vertical";
    public static final String IMG_SAMPLE = "sample";

    /**
     * Constructor for DBEditorsPlugin.
     */
    public DBEditorsPlugin()
    {
        super();
        // Set on every construction, so getDefault returns the most recently built instance, or
        // null before any is built.
        plugin = this;
    }

    /**
     * {@inheritDoc}
     * 
     * @see BaseUiPlugin#start(BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Created after the base class has started and disposed before it stops, so the provider's
        // lifetime sits inside the plugin's.
        colorProvider = new ColorProvider();
        initializeLogger();
    }

    /**
     * {@inheritDoc}
     * 
     * @see BaseUiPlugin#stop(BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        disposeColorProvider();

        super.stop(context);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the plugin instance
     */
    public static DBEditorsPlugin getDefault()
    {
        return plugin;
    }

    @Override
    protected void initializeDefaultPluginPreferences() {
    	// These defaults apply only where the store holds no value; the two colour entries are
    	// comma-separated strings and the last entry is a boolean.
    	getPluginPreferences().setDefault("BackGroundColor", "254,250,233");
    	getPluginPreferences().setDefault("ReadOnlyColor", "254,245,222");
    	getPluginPreferences().setDefault("OSDefaultColor", true);
    }
    
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
    	registerImage(reg, IMG_FORM_BG, "form_banner.gif");
    	registerImage(reg, IMG_LARGE, "large_image.gif");
    	registerImage(reg, IMG_HORIZONTAL, "th_horizontal.gif");
    	registerImage(reg, IMG_VERTICAL, "th_vertical.gif");
    	registerImage(reg, IMG_SAMPLE, "sample.gif");
    	registerImage(reg, "fkey", "fkey_element.gif");
    	registerImage(reg, "fkey_err", "fkey_err.gif");
    	registerImage(reg, "index", "index_element.gif");
    	registerImage(reg, "index_err", "index_element.gif");
    }
    
    private void registerImage(ImageRegistry reg, String key, String fileName) {
    	// Looks inside the bundle under icons/obj16; a file that is not found is skipped, so
    	// getImage later returns null for that key.
    	URL url = find(new Path("icons/obj16/" + fileName));
    	if (url != null)
    		reg.put(key, ImageDescriptor.createFromURL(url));
    }

    public static ImageDescriptor getWizImageDescriptor(String image) {
        URL url = null;
        ImageDescriptor desc = null;

        String preFix = "icons/wizban/";
        try {
            // Resolves against the bundle root, so an image named export.gif becomes the entry
            // icons/wizban/export.gif.
            URL installURL = getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
            url = new URL(installURL, preFix + image);
            desc = ImageDescriptor.createFromURL(url);
        }
        catch(MalformedURLException e) {
            DBEditorsPlugin.getDefault().log(e);
            // A malformed URL is logged and replaced by the missing-image descriptor, so callers
            // get a placeholder rather than an exception.
            desc = ImageDescriptor.getMissingImageDescriptor();
        }
        return desc;
    }
    
    /**
     * Get image by Key
     * @param key
     */
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}
	
    /**
     * Returns the String matching the given key from the plugin's resource
     * bundle.
     * 
     * @param key
     *            the property key
     * @return the string associated with the given key from the plugin's
     *         resource bundle.
     */
    public static String getResourceString(String key)
    {
        ResourceBundle bundle = DBEditorsPlugin.getDefault().getResourceBundle();
        try
        {
            // Returns the key itself both when no bundle is set and when the key is absent, e.g.
            // an unknown key abc yields abc.
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch(MissingResourceException e)
        {
            return key;
        }
    }

    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

    public void disposeColorProvider()
    {
        colorProvider.dispose();
    }

    public ColorProvider getColorProvider()
    {
        return colorProvider;
    }

    private void initializeLogger()
    {
        Handler handler = new ConsoleHandler();
        // Filter to allow only Table/Column Editor logging methods
        handler.setFilter(new Filter(){
            @Override
            public boolean isLoggable(LogRecord record)
            {
                // Passes only records whose source class name contains one of the two page names;
                // other records are dropped even when the levels allow them.
                if(record.getSourceClassName().indexOf("TableEditorPage") >= 0 || //$NON-NLS-1$
                record.getSourceClassName().indexOf("ColumnEditorPage") >= 0) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }
        });
        // Keeps records away from parent loggers' handlers, so this console handler is the only
        // output.
        logger.setUseParentHandlers(false);
        // With both handler and logger at OFF, nothing is published until one of these levels is
        // lowered.
        handler.setLevel(Level.OFF);
        logger.setLevel(Level.OFF);
        logger.addHandler(handler);
    }
}
