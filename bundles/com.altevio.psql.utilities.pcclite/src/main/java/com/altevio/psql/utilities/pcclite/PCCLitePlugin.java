package com.altevio.psql.utilities.pcclite;

import com.altevio.psql.utilities.ui.LauncherPartListenerProvider;
import com.altevio.psql.utilities.ui.monitor.views.MonitorPartListenerProvider;
import com.altevio.ui.Advisor;
import com.altevio.ui.BaseUiPlugin;
import com.altevio.ui.Plugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

/**
 * 
 * The activator class controls the plug-in life cycle
 */
public class PCCLitePlugin extends BaseUiPlugin {

	/**
	 * Set by the constructor. getDefault() returns null until the bundle activator exists, and
	 * Messages depends on it.
	 */
	private static PCCLitePlugin plugin;
	
	/**
	 * The constructor
	 */
	public PCCLitePlugin() {
		plugin = this;
		
		// Register the part listener providers once the display runs
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Advisor processor = Advisor.getDefault();
				if (processor != null) {
					// Keys are perspective ids. The second must match
					// PCCLitePerspective.ID_PERSPECTIVE.
					processor.registerPartListenerProvider("com.altevio.psql.utilities.ui.MonitorPerspective", new MonitorPartListenerProvider());
					processor.registerPartListenerProvider("com.altevio.psql.utilities.pcclite.PCCLitePerspective", new LauncherPartListenerProvider());
				}
			}
		});
	}

	/**
	 * 
	 * @return the default instance
	 */
	public static PCCLitePlugin getDefault() {
		return plugin;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Stored in the shared com.altevio.ui image registry under "pref_intro", so other
		// plugins can fetch it by that key.
		Plugin.getDefault().getImageRegistry().put("pref_intro", getImageDescriptor("pref_intro.png"));
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Log a warning.
	 *
	 * @param message the message.
	 */
	public synchronized void logWarning(String message) {
		// WARNING is used both as the severity and as the status code.
		IStatus status = new Status(IStatus.WARNING, getBundle().getSymbolicName(), IStatus.WARNING, message, null);
		getLog().log(status);
	}

	/**
	 * Returns the image descriptor for the given image resource in this
	 * plugin's icons folder.
	 */
	public static ImageDescriptor getImageDescriptor(String imageResource) {
		String basePath = "icons/";
		// Paths resolve from the bundle root, so "pref_intro.png" becomes /icons/pref_intro.png. A
		// malformed URL yields the missing-image descriptor, never null.
		URL base = plugin.getBundle().getEntry("/");

		try {
			URL buttonsURL = new URL(base, basePath + imageResource);
			return ImageDescriptor.createFromURL(buttonsURL);
		} catch (MalformedURLException mu) {
			// ignore
		}

		return ImageDescriptor.getMissingImageDescriptor();
	}
}
