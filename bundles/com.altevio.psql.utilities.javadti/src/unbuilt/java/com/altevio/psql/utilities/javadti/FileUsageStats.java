/*
 * Reads file usage statistics for a connection through javadti in three steps: getCount caches the
 * statistics and reports how many entries exist, each index is then read into a new
 * PVFILEUSAGESTATS, and freeData releases the cache. One instance per Connection is kept in a
 * static map and created on the first getObj call.
 */
package com.altevio.psql.utilities.javadti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * FileUsageStats.java
 * Description: Used to retrive file usage stats.
 */

public class FileUsageStats
{
	private static Map<Connection, FileUsageStats> fileUsageStatsMap = new HashMap<Connection, FileUsageStats>();
	private Logger logger;
	private Connection connection;

	public static FileUsageStats getObj(Connection conObj, String loggerName) throws DTIException
	{
		FileUsageStats fileUsageStats = fileUsageStatsMap.get(conObj);
		if(fileUsageStats == null){
			fileUsageStats = new FileUsageStats(conObj, loggerName);
			fileUsageStatsMap.put(conObj, fileUsageStats);
		}
		return fileUsageStats;
	}

	private FileUsageStats(Connection conObj, String loggerName) throws DTIException
	{
		connection = conObj;
		logger = Logger.getLogger(loggerName);
	}

	public List<PVFILEUSAGESTATS> getUsageStats() throws DTIException
	{
		List<PVFILEUSAGESTATS> ret = null;
		// Counting fills the cache before the try, so if counting fails there is nothing to free
		// and freeData is skipped.
		long size = getCount();
		ret =  new ArrayList<PVFILEUSAGESTATS>((int)size);
		// Once inside, freeData runs whether all reads succeed or one throws; the list is returned
		// only when every entry was read.
		try
		{
			for(long index = 0; index < size; index++)
			{
				PVFILEUSAGESTATS pvFileUsageStats = new PVFILEUSAGESTATS();
				getUsageStats(index, pvFileUsageStats);
				ret.add(pvFileUsageStats);
			}
			return ret;
		}
		finally
		{
			freeData();
		}
	}

	private long getCount() throws DTIException
	{
		long[] size = new long[1];
		int status = javadti.JPvCacheFileUsageStats(connection.getHandle(), size);
		if(status != DTICONSTS.P_OK)
		{
			logger.finer("JPvCacheFileUsageStats Error: " + DTICONSTS.getErrorDesc(status) );
			throw new DTIException(status);
		}
		return size[0];
	}

	/**
	 * Index runs from zero to the cached count minus one; a non-OK status is logged and thrown as
	 * a DTIException.
	 */
	private void getUsageStats(long index, PVFILEUSAGESTATS pvFileUsageStats) throws DTIException
	{
		int status = javadti.JPvGetFileUsageStats(connection.getHandle(), index, pvFileUsageStats);
		if(status != DTICONSTS.P_OK)
		{
			logger.finer("JPvGetFileUsageStats Error: " + DTICONSTS.getErrorDesc(status) );
			throw new DTIException(status);
		}
		logger.finer("JPvGetFileUsageStats Success");
	}

	/**
	 * Only logs a failure and never throws, so it cannot hide an exception already leaving the
	 * try.
	 */
	private void freeData()
	{
		int status = javadti.JPvFreeFileUsageStats(connection.getHandle());
		if(status != DTICONSTS.P_OK)
		{
			logger.finer("JPvFreeFileUsageStats Error: " + DTICONSTS.getErrorDesc(status) );
		}
		else
		{
			logger.finer("JPvFreeFileUsageStats Success");
		}
	}
}
