package com.altevio.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * One externalized text, bound to a key of a resource bundle. The text is looked up on each get,
 * and arguments are put in with MessageFormat ({0}, {1}, ...). A missing key gives "!key!".
 */
public class Message
{
	private final ResourceBundle bundle;
	private final String key;

	Message(ResourceBundle bundle, String key)
	{
		this.bundle = bundle;
		this.key = key;
	}

	public String get()
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public String get(Object argument)
	{
		return get(new Object[] {argument});
	}

	public String get(Object[] arguments)
	{
		return MessageFormat.format(get(), arguments);
	}

	/**
	 * The text without arguments, for callers that use a message where a String is expected
	 * (setText(message.toString()), "label" + message).
	 */
	public String toString()
	{
		return get();
	}
}
