package com.altevio.psql.utilities.ui.config.properties;

import com.altevio.psql.utilities.core.IConfigurationSetting;

/**
 * Hears what the user does on a DTISettingsForm.
 */
public interface DTISettingsFormListener
{
	/**
	 * The user went to the editor of the setting.
	 */
	public void settingEntered(IConfigurationSetting setting);

	/**
	 * The value entered for the setting is refused with the message; a null message: every value
	 * of the form is valid.
	 */
	public void settingInvalid(IConfigurationSetting setting, String message);
}
