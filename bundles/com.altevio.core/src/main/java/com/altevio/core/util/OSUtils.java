package com.altevio.core.util;

/**
 * Tells on which operating system the program runs, from the os.name system property.
 */
public class OSUtils
{
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows()
	{
		return OS_NAME.startsWith("windows");
	}

	public static boolean isLinux()
	{
		return OS_NAME.startsWith("linux");
	}
}
