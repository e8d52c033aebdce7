package com.altevio.psql.utilities.core;

/**
 * A category of engine or client configuration settings.
 */
public interface IConfigurationCategory
{
	public String getName();

	/**
	 * A fixed identifier such as "Access" ("EngineAccess" for the engine's categories).
	 */
	public String getId();

	public IConfigurationSetting[] getConfigurationSettings();

	public IConfigurationSetting getConfigurationSetting(long id);
}
