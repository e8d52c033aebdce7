/*
 * Wraps one DTI configuration setting, identified by a SettingID handle plus a numeric id, behind
 * IConfigurationSetting. The constructor fixes the setting's type once through typeOf, and every
 * accessor then passes id to the handle. The type decides how defaults are converted and which
 * call supplies the selections. DTI failures become DBException, except in getDefaultValue and
 * getHelp, which fall back to null and an empty string.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IConfigurationSetting;
import com.altevio.psql.utilities.core.SettingTypeEnum;
import com.altevio.psql.utilities.javadti.DTICONSTS;
import com.altevio.psql.utilities.javadti.PVBOOLSTR;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.PVVALUELIMIT;
import com.altevio.psql.utilities.javadti.SettingID;

/**
 * One configuration setting, read and written through DTI.
 */
class ConfigurationSetting implements IConfigurationSetting
{
	private final SettingID settingId;
	private final long id;
	private final String name;
	private final SettingTypeEnum type;

	ConfigurationSetting(SettingID settingId, long id, String name, int dtiType, boolean clientSide)
	{
		this.settingId = settingId;
		this.id = id;
		this.name = name;
		this.type = typeOf(dtiType);
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public SettingTypeEnum getType()
	{
		return type;
	}

	public Object getDefaultValue()
	{
		try
		{
			String[] value = settingId.getValue(id, DTICONSTS.DEFAULT);
			// A LONG default is parsed from the first element only, while other types join all
			// elements, so {"a","b"} gives "a, b". A parse failure or an empty array falls to the
			// RuntimeException catch and yields null.
			if (type == SettingTypeEnum.LONG)
				return Long.valueOf(value[0]);
			return String.join(", ", value);
		}
		catch (DTIException e)
		{
			return null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public String getHelp()
	{
		try
		{
			return settingId.getHelp(id).trim();
		}
		catch (DTIException e)
		{
			return "";
		}
	}

	public long[] getLimits() throws DBException
	{
		try
		{
			PVVALUELIMIT limit = new PVVALUELIMIT();
			settingId.getValueLimit(id, limit);
			// The result is {minimum, maximum}.
			return new long[] { limit.getMinValue(), limit.getMaxValue() };
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
	}

	public String[] getValue() throws DBException
	{
		try
		{
			return settingId.getValue(id, DTICONSTS.CURRENT);
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
	}

	public void setValue(String[] value) throws DBException
	{
		try
		{
			settingId.setValue(id, value, DTICONSTS.CURRENT);
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
		catch (NumberFormatException e)
		{
			throw new DBException(e);
		}
	}

	public String[] getSelections() throws DBException
	{
		try
		{
			if (type == SettingTypeEnum.BOOLEAN)
			{
				PVBOOLSTR strings = settingId.getBooleanStrings(id);
				// Boolean selections are always two: the true text, then the false text, both read
				// before delete() is called.
				String[] texts = { strings.getTrueStr(), strings.getFalseStr() };
				strings.delete();
				return texts;
			}
			String[] selections = settingId.getAllPossibleSelections(id);
			// Other selection texts are trimmed in place in the returned array.
			for (int i = 0; i < selections.length; i++)
				selections[i] = selections[i].trim();
			return selections;
		}
		catch (DTIException e)
		{
			throw new DBException(e);
		}
	}

	private static SettingTypeEnum typeOf(int dtiType)
	{
		switch (dtiType)
		{
			case DTICONSTS.T_BOOLEAN:
				return SettingTypeEnum.BOOLEAN;
			case DTICONSTS.T_LONG:
				return SettingTypeEnum.LONG;
			case DTICONSTS.T_STRING:
				return SettingTypeEnum.STRING;
			case DTICONSTS.T_SINGLE_SEL:
				return SettingTypeEnum.SINGLE_SELECTION;
			// Any type code other than the four above is treated as a multi-selection.
			default:
				return SettingTypeEnum.MULTI_SELECTION;
		}
	}
}
