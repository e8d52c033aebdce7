/*
 * Builds the configuration categories and their settings from a javadti connection and serves
 * lookups on them. loadCategories first prepares the native side when it reads server settings. It
 * then reads every category id and, for each one, its setting ids. It keeps the available settings
 * whose client/server flag matches the requested side, wraps them as ConfigurationSetting, and
 * drops categories left with none. Each category keeps a string id derived from its numeric id and
 * builds a setting-id map lazily on its first lookup.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.util.OSUtils;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IConfigurationSetting;
import com.altevio.psql.utilities.core.IServer;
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

public class ConfigurationCategory
implements IConfigurationCategory
{
	private String name;
	private String strId;
	/**
	 * Returned as-is by getConfigurationSettings, so callers get this same array.
	 */
	private ConfigurationSetting[] settings;
	/**
	 * Long setting id to ConfigurationSetting; null until the first getConfigurationSetting call
	 * builds it under the object lock.
	 */
	private HashMap idMap;
	/**
	 * Indexed by numeric category id; several entries share "Default", and ids outside 0..14 fall
	 * back to entry 0.
	 */
	private static String[] strIdMap = {
		"Default",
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
	    "ApplicationCharacteristics"
	};
	
	/**
	 * Example: id 3 with isEngine true gives "EngineCommunicationProtocols"; id 20 with isEngine
	 * false gives "Default".
	 */
	private ConfigurationCategory(long id, String name, ConfigurationSetting[] settings, boolean isEngine) {
		this.name = name;
		this.settings = settings;
		String pre = "";
		if (isEngine)
			pre = "Engine";
		if (id >= 0 && id < 15)
			this.strId = pre + strIdMap[(int) id];
		else
			this.strId = pre + strIdMap[0];
	}

	public IConfigurationSetting[] getConfigurationSettings() {
		return this.settings;
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.strId;
	}

	/**
	 * The first call fills idMap and returns the match found during that same scan; later calls
	 * only read the map. An unknown id gives null, and with duplicate ids both paths yield the
	 * last one in the array.
	 */
	public synchronized IConfigurationSetting getConfigurationSetting(long id) {
		if (this.idMap == null) {
			ConfigurationSetting s = null;
			idMap = new HashMap(settings.length);
			for (int i = 0; i < settings.length; i++) {
				idMap.put(new Long(settings[i].getId()), settings[i]);
				if (settings[i].getId() == id)
					s = settings[i];
			}
			if (null != s)
				return s;
			return null;
		} else
			return (IConfigurationSetting) this.idMap.get(new Long(id));
	}

	/**
	 * isClient false selects server-side settings and an "Engine" id prefix. Returns null when
	 * Connection.start or a later javadti call fails, and an empty array when no category keeps a
	 * setting.
	 */
	static IConfigurationCategory[] loadCategories(Connection db, boolean isClient) {
		if (!isClient) {
			IServer server = null;
			try {
				server = ServerManager.getManager().getLocalServer();
				// Off Windows the native connection is started first, and a failure ends the load.
				// On Windows the workgroup engine is loaded only when no local server is found. A
				// CoreException from the server lookup is logged and loading goes on.
				if (!OSUtils.isWindows()) {
					try {
						Connection.start();
					} catch (DTIException ex) {
						DbcorePlugin.getDefault().log(ex);
						return null;
					}
				} else if (server == null)
					Win32Utils.loadWGE();
			} catch (CoreException ex) {
				DbcorePlugin.getDefault().log(ex);
			}
		}
		try {
			Category category = new Category(db, "");
			Setting setting = new Setting(db, "");
			SettingID settingId = new SettingID(db, "");

			long categoryNum = category.getCount();
			// Sized from getCount so getList can fill it with the category ids.
			long[] categoryIdArray = new long[(int) categoryNum];
			category.getList(categoryIdArray);

			List categoryList = new LinkedList();
			// One info object is reused for every setting and released once in the outer finally.
			PVSETTINGINFO sInfo = new PVSETTINGINFO();
			try {
				for (int i = 0; i < categoryNum; i++) {
					PVCATEGORYINFO cInfo = category.getInfo(categoryIdArray[i]);

					try {
						long settingNum = cInfo.getNumOfSettings();
						long[] settingIdArray = new long[(int) settingNum];

						setting.getList(categoryIdArray[i], settingIdArray);

						List settingList = new LinkedList();
						for (int j = 0; j < settingNum; j++) {
							if (!settingId.isAvailable(settingIdArray[j])) {
								continue;
							}

							// Clears the name left from the previous setting before getInfo fills
							// the object again.
							sInfo.setSName("");
							settingId.getInfo(settingIdArray[j], sInfo);

							// a value of 1 marks a server-side setting (as for bcfg)
							if ((!isClient && sInfo.getSClientServer() == 1)
									|| (isClient && sInfo.getSClientServer() != 1)) {
								settingList.add(new ConfigurationSetting(settingId, settingIdArray[j],
										sInfo.getSName(), sInfo.getSType(), isClient));
							}
						}

						ConfigurationSetting[] settings = new ConfigurationSetting[settingList.size()];
						for (int j = 0; j < settings.length; j++) {
							settings[j] = (ConfigurationSetting) settingList.get(j);
						}
						
						// A category with no kept settings is skipped, so the result can hold
						// fewer entries than categoryNum.
						if (settings.length > 0)
							categoryList.add(new ConfigurationCategory(categoryIdArray[i], cInfo.getCName(),
								settings, !isClient));

					} catch (DTIException ex) {
						// Rethrown so the finally releases cInfo; the outer handler logs it and
						// the method returns null.
						throw ex;
					} finally {
						cInfo.delete();
					}
				}
			} catch (DTIException ex) {
				throw ex;
			} finally {
				sInfo.delete();
			}
			ConfigurationCategory[] categories = new ConfigurationCategory[categoryList.size()];
			for (int i = 0; i < categories.length; i++) {
				categories[i] = (ConfigurationCategory) categoryList.get(i);
			}

			return categories;
		} catch (DTIException ex) {
			DbcorePlugin.getDefault().log(ex);
		}
		return null;
	}
}
