package com.altevio.core.util;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads one resource bundle through the class loader of a plug-in and hands out the Message of
 * each key. Without the bundle every Message answers "!key!".
 */
public class BundleDelegate
{
	private ResourceBundle bundle;

	public BundleDelegate(ClassLoader loader, String bundleBaseName)
	{
		try
		{
			bundle = ResourceBundle.getBundle(bundleBaseName, Locale.getDefault(), loader);
		}
		catch (MissingResourceException e)
		{
			bundle = new ListResourceBundle()
			{
				protected Object[][] getContents()
				{
					return new Object[0][];
				}
			};
		}
	}

	public Message createMessage(String key)
	{
		return new Message(bundle, key);
	}
}
