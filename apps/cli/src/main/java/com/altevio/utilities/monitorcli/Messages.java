package com.altevio.utilities.monitorcli;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the monitorcli package, from its messages.properties.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.altevio.utilities.monitorcli.messages"; //$NON-NLS-1$

	private static final ResourceBundle bundle = ResourceBundle.getBundle( BUNDLE_NAME );

	private Messages()
	{
	}

	public static String getString( String key )
	{
		return bundle.getString( key );
	}

	/**
	 * Returns the text of key with the arguments put in; without arguments the text is returned
	 * as it stands.
	 */
	public static String get( String key, Object... arguments )
	{
		String pattern = getString( key );
		if ( arguments == null || arguments.length == 0 )
			return pattern;
		return MessageFormat.format( pattern, arguments );
	}
}
