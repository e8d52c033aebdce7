package com.altevio.core.os;

/**
 * A key of the system registry, e.g. the InstallInfo key of an installed product. Only Windows has
 * a registry; this build runs where there is none, so no key exists: every value reads as null,
 * which callers take as "not installed".
 */
public class RegistryKey
{
	public RegistryKey(HKeyEnum root, String path)
	{
	}

	/**
	 * Returns the string value of the given name under this key, or null if the key or the value
	 * does not exist.
	 */
	public String getValueString(String name)
	{
		return null;
	}
}
