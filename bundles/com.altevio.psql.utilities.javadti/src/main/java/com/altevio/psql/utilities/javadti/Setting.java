package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * This class retrieve the count of the setting and setting list.
 * It retrieve the count and list of the setting.
 */
public class Setting {
	
	/**
	 * Holds the count from whichever of getCount or getList ran last.
	 */
	private long m_count;
	private Connection conObj = null;
	private final Logger logger;
	
	/**
	 * Constructor
	 * @param con
	 * 			the connection to query
	 * @param logPath
	 * 			the logger name
	 */
	public Setting(Connection con, String logPath){
		this.conObj = con;
		this.logger = Logger.getLogger(logPath);
	}
	
	/**
	 * This method is used to retrieve the count of settings 
	 * @param category
	 * 			the setting category
	 * @return m_count
	 * @throws DTIException
	 */
	public long getCount(long category) throws DTIException{
		int status;
		// The starting value is replaced on success. On failure an exception is thrown, so the
		// starting value is never returned.
		long[] lpdwCount = {100};
		status = javadti.JPvGetSettingListCount(conObj.getHandle(), category, lpdwCount);
		if(status == DTICONSTS.P_OK){
			this.logger.finest("GetCount() Category count: " + lpdwCount[0]);
			this.m_count = lpdwCount[0];
			return m_count;
		}else{
			// The error description is appended directly after "Failed" with no separator.
			this.logger.finest("Setting GetCount() Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
		
	}
	
	/**
	 * This method is used to retrieve the list of settings
	 * @param category
	 * 			the setting category
	 * @param lpfSettings
	 * 			array to store the list returned
	 * @return m_count
	 * @throws DTIException
	 */
	public long getList(long category, long[] lpfSettings) throws DTIException{	
		
		int status;
		// The array length is passed in as the capacity, and the native call writes back the count
		// it reports. Size lpfSettings with getCount(category). It must not be null.
		long[] lpdwCount = {lpfSettings.length};
		status = javadti.JPvGetSettingList(conObj.getHandle(), category, lpdwCount, lpfSettings);
		if(status == DTICONSTS.P_OK){
			this.logger.finest("GetList() Setting count: " + lpdwCount[0]);
			this.m_count = lpdwCount[0];
			return m_count;
		}else{
			this.logger.finest("Setting GetList() Failed" + DTICONSTS.getErrorDesc(status));
			throw new DTIException(status);
		}
	}
}
