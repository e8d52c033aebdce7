package com.altevio.psql.utilities.core;

/**
 * One configuration setting of the engine or the client. Values are in text form: the true or
 * false text of a boolean, the number of a long, the string, the selected items of a selection.
 */
public interface IConfigurationSetting
{
	public long getId();

	public String getName();

	public SettingTypeEnum getType();

	/**
	 * The default value: a Long for a long setting, the text otherwise; null if it cannot be read.
	 */
	public Object getDefaultValue();

	public String getHelp();

	/**
	 * The lowest and the highest value of a long setting; a negative highest value is no upper
	 * bound (the setting is limited by memory or disk).
	 */
	public long[] getLimits() throws DBException;

	public String[] getValue() throws DBException;

	public void setValue(String[] value) throws DBException;

	/**
	 * The items a selection setting offers; for a boolean setting its true and its false text.
	 */
	public String[] getSelections() throws DBException;
}
