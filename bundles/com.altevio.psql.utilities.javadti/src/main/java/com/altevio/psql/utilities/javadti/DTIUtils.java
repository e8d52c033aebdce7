package com.altevio.psql.utilities.javadti;

/**
 * DTIUtils.java
 * Description: Utility functions
 */

/**
 * @discuss DTIUtils
 *
 * Collection of common utility functions
 */
public class DTIUtils
{
	/**
	 * @discuss getLocaleString
	 * Returns trimmed string from byte array.
	 *
	 * @param array byte[] to be converted
	 * @return String representation of byte[]
	 */
	public static String getLocaleString(byte[] array)
	{
		// Uses the platform default charset. trim also strips trailing NUL padding from native
		// fixed-size buffers, since NUL is below space.
		return new String(array).trim();
	}
}
