/*
 * Caches editor icons in one static JFace ImageRegistry, loading .gif files from the plugin
 * bundle's install location. The checked and unchecked icons are registered when the class loads;
 * any other icon is registered under its name the first time it is asked for.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class EditorImageRegistry 
{	
    private static ImageRegistry imageRegistry = new ImageRegistry();	
    private static String iconPath	= "icons/eview16/";
    /**
     * Relative URLs resolve against the bundle root, so the icons are found at
     * "icons/eview16/<name>.gif".
     */
    private static URL installURL	= DDFBuilderPlugin.getDefault().getBundle().getEntry("/");
	public static final String CHECKED_IMAGE = "checked";
	public static final String UNCHECKED_IMAGE = "unchecked";
	
	static
	{
		URL fileURL;
		try 
		{
	      fileURL = new URL(installURL, iconPath + CHECKED_IMAGE + ".gif");
	      imageRegistry.put(CHECKED_IMAGE, ImageDescriptor.createFromURL(fileURL));
	      
	      fileURL = new URL(installURL, iconPath + UNCHECKED_IMAGE + ".gif");
	      imageRegistry.put(UNCHECKED_IMAGE, ImageDescriptor.createFromURL(fileURL));
		} catch (MalformedURLException e) {
			// If a URL is malformed, only a warning is logged and the key stays unregistered, so
			// lookups for it return null.
			DDFBuilderPlugin.getDefault().logWarning("Error creating image");
			
		}
	}

	public Image getImage(boolean checked)
	{
		String name;
		if (checked)
			name = CHECKED_IMAGE;
		else
			name = UNCHECKED_IMAGE;
		return imageRegistry.get(name);
	}
	
	public Image getImage(String imagename)
	{
		return getImage(EditorImageRegistry.iconPath, imagename);
	}
	
	/**
	 * The image name is the cache key, so the same name requested with a different path returns
	 * the first image cached. On a miss, the descriptor is registered and then fetched, which
	 * creates the Image.
	 */
	public Image getImage(String path, String imagename)
	{		
	    Image image = imageRegistry.get(imagename);
	    if(image != null)
	      return image;
		URL location;
			try 
			{
				location = new URL(installURL, path + imagename + ".gif");
				imageRegistry.put(imagename, ImageDescriptor.createFromURL(location));
			} catch (MalformedURLException e) {
				DDFBuilderPlugin.getDefault().logWarning("Error creating image");

			}
		
		return imageRegistry.get(imagename);
	}	
}
