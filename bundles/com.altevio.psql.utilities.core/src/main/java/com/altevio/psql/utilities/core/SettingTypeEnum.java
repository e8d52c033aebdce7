package com.altevio.psql.utilities.core;

/**
 * The value type of a configuration setting, one for each DTI setting type. Compared with ==.
 */
public final class SettingTypeEnum
{
	public static final SettingTypeEnum BOOLEAN = new SettingTypeEnum();
	public static final SettingTypeEnum LONG = new SettingTypeEnum();
	public static final SettingTypeEnum STRING = new SettingTypeEnum();
	public static final SettingTypeEnum SINGLE_SELECTION = new SettingTypeEnum();
	public static final SettingTypeEnum MULTI_SELECTION = new SettingTypeEnum();

	private SettingTypeEnum()
	{
	}
}
