package com.altevio.psql.utilities.dbeditors.tableeditor.utils;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the table editor and the table property page, by name from icons/eview16/ of this
 * plug-in (as the DDF Builder's registry of the same name does for its plug-in).
 */
public class EditorImageRegistry
{
	private static ImageRegistry imageRegistry;
	private static String iconPath = "icons/eview16/"; //$NON-NLS-1$
	public static final String CHECKED_IMAGE = "checked"; //$NON-NLS-1$
	public static final String UNCHECKED_IMAGE = "unchecked"; //$NON-NLS-1$

	/**
	 * true gives the checked image, false the unchecked one.
	 */
	public Image getImage(boolean checked)
	{
		return getImage(checked ? CHECKED_IMAGE : UNCHECKED_IMAGE);
	}

	public Image getImage(String imagename)
	{
		if (imageRegistry == null)
			imageRegistry = new ImageRegistry();
		Image image = imageRegistry.get(imagename);
		if (image != null)
			return image;
		try
		{
			URL installURL = DBEditorsPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
			imageRegistry.put(imagename, ImageDescriptor.createFromURL(new URL(installURL, iconPath + imagename + ".gif"))); //$NON-NLS-1$
		}
		catch (MalformedURLException e)
		{
			DBEditorsPlugin.getDefault().log(e);
		}
		return imageRegistry.get(imagename);
	}
}
