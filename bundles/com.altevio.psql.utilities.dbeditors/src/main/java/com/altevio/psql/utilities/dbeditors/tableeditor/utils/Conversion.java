package com.altevio.psql.utilities.dbeditors.tableeditor.utils;

/**
 * Reads the flag values of the type attributes ("NULLABLE", "CASE_SENSITIVE").
 */
public class Conversion
{
	/**
	 * "true", "yes", "y" and "1" in any case are true; anything else, and null, is false.
	 */
	public static boolean getBooleanVal(String value)
	{
		if (value == null)
			return false;
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y") || v.equals("1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
