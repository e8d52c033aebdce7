/*
 * Groups configuration settings read through a DTI connection into named categories, each with a
 * string id derived from its numeric category id. loadCategories is the entry point. It lists the
 * category ids, lists each category's setting ids, and keeps the available settings on the
 * requested side, client or server. A category is built only if it keeps at least one setting.
 * Lookup by setting id uses a map that is built on the first call.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IConfigurationSetting;
import com.altevio.psql.utilities.javadti.Category;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.PVCATEGORYINFO;
import com.altevio.psql.utilities.javadti.PVSETTINGINFO;
import com.altevio.psql.utilities.javadti.Setting;
import com.altevio.psql.utilities.javadti.SettingID;
import com.altevio.psql.utilities.javadti.Win32Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class ConfigurationCategory implements IConfigurationCategory {

	private String name;
	private String strId;
	private ConfigurationSetting[] settings;
	/**
	 * Null until the first getConfigurationSetting call; keys are Long setting ids.
	 */
	private HashMap idMap;
	
	//Category id strings, indexed by the numeric category id
	private static String[] strIdMap = {"Default",
										"Access",
										"Default",
										"CommunicationProtocols",
										"Compatibility",
										"DataIntegrity",
										"Debugging",
										"Directories",
										"MemoryUsage",
										"PerformanceTuning",
										"Security",
										"Default",
										"CacheEngine",
										"CacheEngineDebugging",
										"ApplicationCharacteristics"};
	
	/**
	 * Example: id 5 gives DataIntegrity, or EngineDataIntegrity when clientSide; id 20 or a
	 * negative id gives Default. Ids 0, 2 and 11 also map to Default, so ids need not be unique.
	 */
	private ConfigurationCategory(long id, String name, ConfigurationSetting[] settings,
								  boolean clientSide)
	{
		this.name = name;
		this.settings = settings;
		
		String strIdPrefix = "";
		if (clientSide)
			strIdPrefix = "Engine";
		
		//If there's a category without a predefined id, just name it "default"
		if (id >= 0 && id < strIdMap.length)
			strId = strIdPrefix + strIdMap[(int)id];
		else
			strId = strIdPrefix + "Default";
	}
	
	public IConfigurationSetting[] getConfigurationSettings() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return strId;
	}

	/**
	 * Synchronized so the map is built once. The first call builds it and finds the match in the
	 * same pass; later calls only read it. A missing id returns null, and with duplicate ids the
	 * last setting wins.
	 */
	public synchronized IConfigurationSetting getConfigurationSetting(long id) {
		IConfigurationSetting returnValue;
		if (idMap == null)
		{
			ConfigurationSetting cs = null;
			idMap = new HashMap(settings.length);
			for (int i=0; i<settings.length; i++)
			{
				idMap.put(new Long(settings[i].getId()), settings[i]);
				if (settings[i].getId() == id)
					cs = settings[i];
			}
				
			if (cs != null)
				returnValue = cs;
			else 
				returnValue = null;
		}
		else
		{
			returnValue = (IConfigurationSetting) idMap.get(new Long(id));
		}
		
		return returnValue;
	}


	static IConfigurationCategory[] loadCategories(Connection dtiConn, boolean clientSide)
	{
		
		// Server side only: when there is no local server, the WGE is loaded first. A
		// CoreException is logged and loading goes on.
		if (!clientSide)
		{
			//Load the WGE into memory when there is no local server
			try
			{
				if (ServerManager.getManager().getLocalServer() == null)
					Win32Utils.loadWGE();
			}
			catch (CoreException e)
			{
				DbcorePlugin.getDefault().log(e);
			}
		}
		
		try
		{
			Category undertaker = new Category(dtiConn, "");
			Setting sUndertaker = new Setting(dtiConn, "");
			SettingID idu = new SettingID(dtiConn, "");
	
			long count = undertaker.getCount();
			// Sized from getCount; getList then fills it with the category ids.
			long[] ds = new long [(int)count];
			
			undertaker.getList(ds);
			List categories = new LinkedList();
			
			// A single info object is reused for every setting and freed in the outer finally,
			// while each category's info is freed in its own finally.
			PVSETTINGINFO settingInfo = new PVSETTINGINFO();
			try
			{
				for (int i = 0; i < count; i++)
				{
					PVCATEGORYINFO categoryInfo = undertaker.getInfo(ds[i]);
	
					try
					{
						long numOfSettings = categoryInfo.getNumOfSettings();
						long[] settingIds = new long[(int)numOfSettings];
						
						sUndertaker.getList(ds[i], settingIds);
						List settings = new LinkedList();
						
						for (int j = 0; j < numOfSettings; j++)
						{
							if (idu.isAvailable(settingIds[j]))
							{
								settingInfo.setSName("");
								idu.getInfo(settingIds[j], settingInfo);
		     	
								//client settings are flagged with 1
								if ((clientSide && settingInfo.getSClientServer() == 1)  ||
									(!clientSide && settingInfo.getSClientServer() != 1))
								{
									settings.add(new ConfigurationSetting(idu, settingIds[j], settingInfo.getSName(),
															              settingInfo.getSType(), clientSide));
								}
							}
						}
					
						ConfigurationSetting[] css = new ConfigurationSetting[settings.size()];
						for (int k=0; k<css.length; k++)
						{
							css[k] = (ConfigurationSetting) settings.get(k);
						}
						// Categories with no kept settings are left out, so the result can be
						// shorter than count.
						if (css.length > 0)
							categories.add(new ConfigurationCategory(ds[i], categoryInfo.getCName(), css, clientSide));
					}
					catch (DTIException ex1)
					{
						// Rethrown so the finally blocks free the native info objects before the
						// outer catch logs the error.
						throw ex1;
					}
					finally
					{
						categoryInfo.delete();
					}
				}
			}
			catch (DTIException ex1)
			{
				throw ex1;
			}
			finally
			{
				settingInfo.delete();
			}
			ConfigurationCategory[] configArray = new ConfigurationCategory[categories.size()];
			for (int i=0; i<configArray.length; i++)
				configArray[i] = (ConfigurationCategory) categories.get(i);
			
			return configArray;
		} 
		catch (DTIException e)
		{
			DbcorePlugin.getDefault().log(e);
		}

		// Reached only after a DTIException, so callers must handle a null result.
		return null;
	}
}
