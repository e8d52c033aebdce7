package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * DSNInfo.java
 * Description: Retrieves and Enumerates a specific DSN info
 */

public class DSNInfo
{
	/*
	 * Count of dsns
	 */
	private static long count;
	/*
	 * DSN Connection
	 */
	private static Connection conObj=null;
	/*
	 * Instance of Logger class
	 */
	private static Logger logger;
	/*
	 * DSN object local to this class
	 */
	private static DSNInfo dsnObj=null;
	/*
	 * flag that indicates whether the DSN object exists
	 */
	private static boolean bExists=false;
	/*
	 * Buffer size of DSN info
	 */
	private final int BUFFERSIZE=255;

	/*
	 * private Constructor for creating the DSNInfo object
	 */
	private DSNInfo() throws DTIException
	{
		logger = Logger.getLogger(DTIInfo.getLoggerName());
	}
	/*
	 * Get new instance of DSNInfo
	 */
	public static DSNInfo getObj(Connection conObj) throws DTIException
	{
		if(!bExists)
		{
			dsnObj=new DSNInfo();
			bExists=true;
		}

		// The connection is replaced on every call, so the shared instance always uses the latest
		// connection passed in.
		DSNInfo.conObj=conObj;
		return dsnObj;

	}

	/*
	 * Method to get the count of all DSN's for a specified connection
	 */
	public long getCount(boolean userDSN) throws DTIException
	{
		/*
		 * dsnCount holds the count
		 */
		long[] dsnCount=new long[1];
		/*
		 * flag character passed to the native call
		 */
		char userDSNchar;
	
		// The native call takes the user-versus-system DSN choice as the character '1' or '0'.
		if(userDSN) userDSNchar='1';
		else userDSNchar='0';
		
		int status=javadti.JPvCountDSNs(conObj.getHandle(), dsnCount, userDSNchar);
		if(status!=DTICONSTS.P_OK)
		{
			logger.finer("JPvCountDSNs Failed");
			throw new DTIException(status);
		}
		count=dsnCount[0];
        logger.finer("JPvCountDSNs successfull, Count: "+count);
		return count;
	}
	/*
	 * Returns the list of DSN
	 */

	public String getList(boolean userDSN) throws DTIException
	{
		String list="";
		char userDSNchar;
		// The buffer is sized at BUFFERSIZE bytes per DSN: 3 DSNs give 765 bytes.
		long dsnListTotalSize = dsnObj.getCount(userDSN);
		long[] dsnListSize = new long[1];
		dsnListSize[0] = dsnListTotalSize*BUFFERSIZE;

		// The long size is cast to int to size the Java array.
		byte[] dsnList = new byte[(int)dsnListSize[0]];

		if(userDSN) userDSNchar='1';
		else userDSNchar='0';

		int status=javadti.JPvListDSNs(conObj.getHandle(), dsnListSize, dsnList, userDSNchar);
		if(status!=DTICONSTS.P_OK)
		{
			logger.finer("JPvListDSNs failed");
			throw new DTIException(status);
		}
		list=DTIUtils.getLocaleString(dsnList);
		logger.finer("JPvListDSNs success, List: "+list);
		return list;
	}
	/*
	 * Gets the details of a particular DSN
	 * @params dsnName string-data source name
	 */
	public PVDSNINFO getDetails(String dsnName) throws DTIException
	{
		int[] dsnBufferLen=new int[1];
		PVDSNINFO dsnDetail = new PVDSNINFO();
		int status=javadti.JPvGetDSNEx(conObj.getHandle(), dsnName, dsnDetail, dsnBufferLen);
		if(status!=DTICONSTS.P_OK)
		{
			logger.finer("JPvGetDSNEx failed");
			throw new DTIException(status);
		}
		logger.finer("JPvGetDSNEx success Database name: "+dsnDetail.getDsnDBQ());
		return dsnDetail;
	}

	/*
	 * Retrieves the engine type of the attached server
	 */
	public ENGINEINFO getEngineInfo() throws DTIException
	{
		// This is a fixed 10-byte buffer for the server/client string. The trimmed text becomes
		// ServerClient.
		byte[] serverClient = new byte[10];
		long[] apiVer = new long[1];
		long[] majorVer = new long[1];
		long[] minorVer = new long[1];
		long[] type = new long[1];
		ENGINEINFO engineInfo = new ENGINEINFO();

		int status = javadti.JPvGetEngineInformation(conObj.getHandle(), serverClient, apiVer, majorVer, minorVer, type);
		if(status == DTICONSTS.P_OK)
		{
			engineInfo.setServerClient(DTIUtils.getLocaleString(serverClient));
			engineInfo.setApiVer(apiVer[0]);
			engineInfo.setMajorVer(majorVer[0]);
			engineInfo.setMinorVer(minorVer[0]);
			engineInfo.setType(type[0]);
			logger.finer("JPvGetEngineInformation success, Type: "+engineInfo.getType());
		}
		else
		{
			logger.finer("JPvGetEngineInformation failed");
			throw new DTIException(status);
		}
		return engineInfo;
	}


}
