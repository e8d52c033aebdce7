package com.altevio.core.os;

/**
 * The registry roots a RegistryKey can be opened under. HKEY_CONFIG is the machine-wide software
 * root as the process sees it, HKEY_CONFIG_64 the same root in the 64-bit view.
 */
public final class HKeyEnum
{
	public static final HKeyEnum HKEY_CONFIG = new HKeyEnum();
	public static final HKeyEnum HKEY_CONFIG_64 = new HKeyEnum();

	private HKeyEnum()
	{
	}
}
