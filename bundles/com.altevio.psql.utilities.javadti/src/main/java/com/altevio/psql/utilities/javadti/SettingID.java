package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * This class reads and writes one configuration setting, given its id: its information, current or
 * default value, limits, options and help.
 */
public class SettingID {

	private Connection conObj = null;
	private final Logger logger;

	/**
	 * Constructor
	 * @param con
	 * 			the connection to query
	 * @param logPath
	 * 			the logger name
	 */
	public SettingID(Connection con, String logPath){
		this.conObj = con;
		this.logger = Logger.getLogger(logPath);
	}

	/**
	 * @return true when the engine offers the setting
	 */
	public boolean isAvailable(long settingId){
		int status = javadti.JPvIsSettingAvailable(conObj.getHandle(), settingId);
		this.logger.finest("IsAvailable() " + settingId + ": " + status);
		return status == DTICONSTS.P_OK;
	}

	/**
	 * Fills the name, type, rank and client/server flag of the setting.
	 */
	public void getInfo(long settingId, PVSETTINGINFO info) throws DTIException{
		check(javadti.JPvGetSettingInfo(conObj.getHandle(), settingId, info), "GetInfo()");
	}

	/**
	 * Returns the value of the setting as text: the true or false string of a boolean, the number
	 * of a long, the string, or the text of each selected item of a selection.
	 * @param which
	 * 			DTICONSTS.CURRENT or DTICONSTS.DEFAULT
	 */
	public String[] getValue(long settingId, int which) throws DTIException{
		int h = conObj.getHandle();
		switch(getType(settingId)){
		case DTICONSTS.T_BOOLEAN:
			short[] enabled = {0};
			check(javadti.JPvGetBooleanValue(h, settingId, enabled, which), "GetBooleanValue()");
			PVBOOLSTR strings = getBooleanStrings(settingId);
			String text = (enabled[0] != 0) ? strings.getTrueStr() : strings.getFalseStr();
			strings.delete();
			return new String[]{text};
		case DTICONSTS.T_LONG:
			int[] value = {0};
			check(javadti.JPvGetLongValue(h, settingId, value, which), "GetLongValue()");
			return new String[]{Integer.toString(value[0])};
		case DTICONSTS.T_STRING:
			long[] size = {0};
			check(javadti.JPvGetStringValueSize(h, settingId, size, which), "GetStringValueSize()");
			byte[] buffer = new byte[(int)size[0]];
			check(javadti.JPvGetStringValue(h, settingId, size, buffer, which), "GetStringValue()");
			return new String[]{DTIUtils.getLocaleString(buffer)};
		default:
			long[] total = {0};
			check(javadti.JPvCountSelectionItems(h, settingId, total), "CountSelectionItems()");
			long[] items = new long[(int)total[0]];
			int[] count = {items.length};
			check(javadti.JPvGetSelectionValue(h, settingId, items, count, which), "GetSelectionValue()");
			String[] values = new String[count[0]];
			for(int i = 0; i < values.length; i++)
				values[i] = DTIUtils.getLocaleString(getSelectionString(settingId, items[i]));
			return values;
		}
	}

	/**
	 * Fills the minimum and maximum of a long setting.
	 */
	public void getValueLimit(long settingId, PVVALUELIMIT limit) throws DTIException{
		int[] min = {0};
		int[] max = {0};
		check(javadti.JPvGetValueLimit(conObj.getHandle(), settingId, min, max), "GetValueLimit()");
		limit.setMinValue(min[0]);
		limit.setMaxValue(max[0]);
	}

	/**
	 * @return the texts of the true and false values of a boolean setting; the caller deletes it
	 */
	public PVBOOLSTR getBooleanStrings(long settingId) throws DTIException{
		PVBOOLSTR strings = new PVBOOLSTR();
		int status = javadti.JPvGetBooleanStrings(conObj.getHandle(), settingId, strings);
		if(status != DTICONSTS.P_OK)
			strings.delete();
		check(status, "GetBooleanStrings()");
		return strings;
	}

	/**
	 * Returns the text of every item of a selection setting, each as long as the size the engine
	 * reports, which counts the terminating character.
	 */
	public String[] getAllPossibleSelections(long settingId) throws DTIException{
		long[] total = {0};
		check(javadti.JPvCountSelectionItems(conObj.getHandle(), settingId, total), "CountSelectionItems()");
		long[] items = new long[(int)total[0]];
		long[] count = {items.length};
		check(javadti.JPvGetAllPossibleSelections(conObj.getHandle(), settingId, items, count), "GetAllPossibleSelections()");
		String[] selections = new String[(int)count[0]];
		for(int i = 0; i < selections.length; i++)
			selections[i] = new String(getSelectionString(settingId, items[i]));
		return selections;
	}

	/**
	 * Returns the help text of the setting, as long as the size the engine reports, which counts
	 * the terminating character.
	 */
	public String getHelp(long settingId) throws DTIException{
		long[] size = {0};
		check(javadti.JPvGetSettingHelpSize(settingId, size), "GetSettingHelpSize()");
		byte[] buffer = new byte[(int)size[0]];
		check(javadti.JPvGetSettingHelp(settingId, size, buffer), "GetSettingHelp()");
		return new String(buffer);
	}

	/**
	 * Sets the setting from its text form, as getValue returns it. A string setting takes the
	 * values joined by spaces.
	 * @param which
	 * 			DTICONSTS.CURRENT or DTICONSTS.DEFAULT
	 * @throws NumberFormatException if a long setting is given no number
	 */
	public void setValue(long settingId, String[] values, int which) throws DTIException, NumberFormatException{
		int h = conObj.getHandle();
		int status;
		switch(getType(settingId)){
		case DTICONSTS.T_BOOLEAN:
			PVBOOLSTR strings = getBooleanStrings(settingId);
			String trueStr = strings.getTrueStr();
			String falseStr = strings.getFalseStr();
			strings.delete();
			if(values[0].equalsIgnoreCase(trueStr))
				status = javadti.JPvSetBooleanValue(h, settingId, 1, which);
			else if(values[0].equalsIgnoreCase(falseStr))
				status = javadti.JPvSetBooleanValue(h, settingId, 0, which);
			else
				status = DTICONSTS.P_E_INVALID_SETTING_VALUE;
			break;
		case DTICONSTS.T_LONG:
			status = javadti.JPvSetLongValue(h, settingId, Integer.parseInt(values[0]), which);
			break;
		case DTICONSTS.T_STRING:
			status = javadti.JPvSetStringValue(h, settingId, String.join(" ", values), which);
			break;
		default:
			long[] total = {0};
			check(javadti.JPvCountSelectionItems(h, settingId, total), "CountSelectionItems()");
			long[] items = new long[(int)total[0]];
			long[] count = {items.length};
			check(javadti.JPvGetAllPossibleSelections(h, settingId, items, count), "GetAllPossibleSelections()");
			int[] selected = new int[values.length];
			status = DTICONSTS.P_OK;
			for(int i = 0; i < values.length && status == DTICONSTS.P_OK; i++){
				status = DTICONSTS.P_E_INVALID_SELECTION;
				for(int j = 0; j < count[0]; j++){
					if(DTIUtils.getLocaleString(getSelectionString(settingId, items[j])).equalsIgnoreCase(values[i])){
						selected[i] = (int)items[j];
						status = DTICONSTS.P_OK;
						break;
					}
				}
			}
			if(status == DTICONSTS.P_OK)
				status = javadti.JPvSetSelectionValue(h, settingId, selected.length, selected, which);
		}
		check(status, "SetValue()");
	}

	private int getType(long settingId) throws DTIException{
		PVSETTINGINFO info = new PVSETTINGINFO();
		try{
			getInfo(settingId, info);
			return info.getSType();
		}finally{
			info.delete();
		}
	}

	private byte[] getSelectionString(long settingId, long item) throws DTIException{
		long[] size = {0};
		check(javadti.JPvGetSelectionStringSize(conObj.getHandle(), settingId, item, size), "GetSelectionStringSize()");
		byte[] buffer = new byte[(int)size[0]];
		check(javadti.JPvGetSelectionString(conObj.getHandle(), settingId, item, size, buffer), "GetSelectionString()");
		return buffer;
	}

	private void check(int status, String call) throws DTIException{
		if(status != DTICONSTS.P_OK){
			this.logger.finest("SettingID " + call + " Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
	}
}
