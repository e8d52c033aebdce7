package com.altevio.psql.utilities.javadti;

/**
 * Common information of the JavaDTI layer.
 */
public class DTIInfo
{
	private static final String LOGGER_NAME = "com.altevio.psql.utilities.javadti";

	/**
	 * @return the name of the logger the JavaDTI classes write to
	 */
	public static String getLoggerName()
	{
		return LOGGER_NAME;
	}
}
