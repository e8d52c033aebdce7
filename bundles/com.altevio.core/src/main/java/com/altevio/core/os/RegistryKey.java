package com.altevio.core.os;

/**
 * A key of the system registry, e.g. the InstallInfo key of an installed product. The registry is
 * the host's, reached through the native library "enginehost"; both roots read the same values.
 */
public class RegistryKey
{
	private static UnsatisfiedLinkError missing;

	static
	{
		try
		{
			System.loadLibrary("enginehost");
		}
		catch (UnsatisfiedLinkError e)
		{
			missing = e;
		}
	}

	private final String path;

	public RegistryKey(HKeyEnum root, String path)
	{
		this.path = path;
	}

	/**
	 * Returns the string value of the given name under this key, or null if the key or the value
	 * does not exist.
	 * 
	 * @throws IllegalStateException when this machine offers no registry
	 */
	public String getValueString(String name)
	{
		if (missing != null)
			throw new IllegalStateException("No registry on this machine", missing);
		return getValue(path, name);
	}

	private static native String getValue(String key, String name);
}
