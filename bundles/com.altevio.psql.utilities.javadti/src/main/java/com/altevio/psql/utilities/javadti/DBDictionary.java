/*
 * Opens a PSQL dictionary lazily and answers table and file queries against the native handle it
 * gets back. A non-null connection selects the database flow (JPvOpenDatabase on the connection
 * handle), otherwise openSpec is opened directly as a dictionary (JPvOpenDictionary). Most query
 * methods call initialize first, so the handle is opened once on first use and reused until free
 * closes it with the call matching the flow that opened it. getTableNames sizes its result from
 * the count stored by the latest getCount, so getCount must run before it. The secure, unsecure
 * and isSecure calls work on the connection handle and openSpec without opening the dictionary.
 */
package com.altevio.psql.utilities.javadti;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * 
 * This class Encapsulates the behaviour of a PSQL Dictionary. It can open
 * a PSQL Dicionary given a DBpath or a dictionary file. It also returns 
 * information associated with the PSQL Dictionary
 *
 */ 
public class DBDictionary {
	
	/**
	 * Null selects the dictionary-by-path flow in initialize and free; non-null selects the
	 * database flow.
	 */
	private Connection conObj;
	private String openSpec;
	private int count;
	/**
	 * Size of the buffer each table name is read into.
	 */
	private final int	MAX_LEN	= 248;
	private final int BUFFERSIZE = 2048;
	
	//Default initialization values
	private String user="", pwd="";
	/**
	 * True only while handle refers to an open dictionary or database; guards both initialize and
	 * free.
	 */
	private boolean initialized;
	private int handle;
	
    // we need our own logger
	private Logger logger;
	
	/**
	 * Rebuilt by each getTableNames call and read by getMatchingTable.
	 */
	private String[] tablelist;
	
	//Public constructor for Version2
	public DBDictionary(String openSpec) throws DTIException
	{
		count=0;
		tablelist = null;
		initialized = false;
		this.openSpec = openSpec;
	}
	
	//Public constructor for Version1
	public DBDictionary(Connection conObj, String openSpec, String user, String pwd) throws DTIException
	{
		count = 0;
		initialized = false;
		tablelist = null;
		this.conObj = conObj;
		this.openSpec = openSpec;
		this.user = user;
		this.pwd = pwd;
	}
	
	/**
	 * Returns at once when already open; on success stores the handle from ptrToDictionary[0], and
	 * on failure throws with initialized left false so a later call retries the open.
	 */
	private void initialize() throws DTIException
	{
		int[] ptrToDictionary = new int[1];

		if (initialized)
			return;

		int retVal = 0;
		if (null != conObj)
		{
			//For Version1 flow
            logger = Logger.getLogger(DTIInfo.getLoggerName());
			retVal = javadti.JPvOpenDatabase(conObj.getHandle(), openSpec, user, pwd, ptrToDictionary);
			if (retVal != DTICONSTS.P_OK)
			{
				logger.finer("JPvOpenDatabase Failed.");
				throw new DTIException(retVal);
			}
			handle = ptrToDictionary[0];
			logger.finer("JPvOpenDatabase Success");

		}else{
			//For Version2 Flow
            logger = Logger.getLogger(DTIInfo.getLoggerName());
			retVal = javadti.JPvOpenDictionary(openSpec, ptrToDictionary, user, pwd);
			if (retVal != DTICONSTS.P_OK)
			{
				logger.finer("JPvOpenDictionary Failed.");
				throw new DTIException(retVal);
			}
			handle = ptrToDictionary[0];
			logger.finer("JPvOpenDictionary Success");
		}
		initialized = true;
	}
	
	/**
	 * The flag is cleared before the close call, so even when the close fails the object counts as
	 * closed and the next accessor reopens it; the logger is set here because initialize ran
	 * before initialized could be true.
	 */
	public void free() throws DTIException
	{
		if (!initialized)
			return;
		initialized = false;
		int retVal = 0;
		if (null == conObj)
		{
			retVal = javadti.JPvCloseDictionary(handle);
		}
		else
		{
			retVal = javadti.JPvCloseDatabase(handle);
		}
		if (retVal != DTICONSTS.P_OK)
		{
			logger.finer("JPvCloseDictionary/Database Failed.");
			throw new DTIException(retVal);
		}
		logger.finer("JPvCloseDictionary/Database Success");
	}

	
	/**
	 * Always takes the dictionary-by-path flow; count and initialized keep their defaults of 0 and
	 * false.
	 */
	public DBDictionary(String openSpec, String user, String pwd) throws DTIException
	{
		this.conObj = null;
		this.openSpec = openSpec;
		this.user = user;
		this.pwd = pwd;
	}
	
	/**
	 * Also stores the result in count, which getTableNames uses as its loop bound.
	 */
	public int getCount() throws DTIException
	{
		//Ensure PvOpenDictionary/PvOpenDatabase is called if not
		initialize();

		int[] ptrCount = new int[1];
		int retVal = javadti.JPvGetTableCount(handle, ptrCount);
		if (retVal == DTICONSTS.P_OK)
		{
			count = ptrCount[0];
			logger.finer("JPvGetTableNames success, Count: " + count);
			return count;
		}
		else
		{
			logger.finer("JPvGetTableNames failed");
			throw new DTIException(retVal);
		}
	}
	
	//Gets the Btrieve file list for the path, chunks separated by ';'
    public String getBtrieveFileList (String path) throws DTIException
    {
    	//Ensure PvOpenDictionary/PvOpenDatabase is called if not
    	initialize();
    	
    	//Return if the string is blank
        if (path.length() == 0)
        	return "";
        
        StringBuffer ret=new StringBuffer();
        int[] size = new int[1];
        byte[] buffer =  new byte[BUFFERSIZE];
        int retVal = DTICONSTS.P_OK;
        
        // Each PCM_SuccessWithInfo result means another chunk follows, so chunks are joined with
        // ';'; the final chunk arrives with P_OK and is appended without a trailing separator, so
        // two chunks give "a;b".
        while ((retVal = javadti.JPvGetBtrvFileList (handle, path, BUFFERSIZE,
				buffer, size)) == DTICONSTS.PCM_SuccessWithInfo) {
			ret.append(DTIUtils.getLocaleString(buffer));
			ret.append(";");
			// Clears the buffer so a shorter next chunk does not carry leftover bytes from this
			// one.
			Arrays.fill(buffer, 0, (BUFFERSIZE -1), (byte)0);
		}
        // if call was success decode the buffer and return it to caller
		if (retVal == DTICONSTS.P_OK) {
			ret.append(DTIUtils.getLocaleString(buffer));
			logger.finer("JPvGetBtrvFileList Success - Path: " + ret.toString());
		} else {
			logger.warning("JPvGetBtrvFileList failed: "
					+ DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
		return ret.toString();
    }

	public String[] getTableNames() throws DTIException
	{
		//Ensure PvOpenDictionary/PvOpenDatabase is called if not
		initialize();

		// With count still 0 (getCount not yet called) the loop never runs and an empty array is
		// returned.
		tablelist = new String[count];
		byte[] ptrTableName = new byte[MAX_LEN];
		int retVal = 0;
		int[] ptrOwnerLength=new int[1];
		for (int i = 0; i < count; i++)
		{
			retVal = javadti.JPvGetTableName(handle, i, ptrTableName, ptrOwnerLength);
			if (retVal != DTICONSTS.P_OK) {
					logger.finer("JPvGetTableName Failed");
					throw new DTIException(retVal);
			}
			else
			{
				String temp = DTIUtils.getLocaleString(ptrTableName);
				// Keeps only the first ptrOwnerLength[0] characters of the decoded name returned
				// for index i.
				tablelist[i] = temp.substring(0, ptrOwnerLength[0]);
			}
		}
		return tablelist;
	}

	public String getTableInfo(String owner) throws DTIException
	{
		return "";
	}
	
	public void getFileInfo(String name) throws DTIException
	{
		if (conObj == null)
			return;
		PVFILEINFO fileinfo = new PVFILEINFO();
		try {
			javadti.JPvGetFileInfo(conObj.getHandle(), name, fileinfo);
		} finally {
			fileinfo.delete();
			fileinfo = null;
		}
	}

	/**
	 * Returns null for instances opened without a connection.
	 */
	public TABLESTAT2 getTableStatInfo(String fullname) throws DTIException
    {
        if ( conObj == null )
           return null;

        //Ensure PvOpenDictionary/PvOpenDatabase is called if not
		initialize();

        TABLESTAT2 pTblStat = new TABLESTAT2();

        int retVal = javadti.JPvGetTableStat(handle, fullname, pTblStat);

        if ( retVal == DTICONSTS.P_OK ){
           logger.finer("JPvGetTableStat success, Name: " + pTblStat.getTableName());
           return pTblStat;
        }else{
           logger.finer("JPvGetTableStat failed");
           throw new DTIException(Messages.get("dti.stat.error"));
        }
    }
	
	/**
	 * Calls getCount before getTableNames so tablelist is sized to the current table count.
	 */
	public String getMatchingTable(String toMatch)
			throws DTIException, TableNotFoundException
	{
		int count = getCount();

		getTableNames();

		String ret = "";

		for (int i = 0; i < count; i++)
		{
			if (getTableInfo(tablelist[i]).compareToIgnoreCase(toMatch) == 0)
			{
				return tablelist[i];
			}
		}
		throw new TableNotFoundException(Messages.get("dti.table.not.found", new String[]{toMatch}));
	}
	
	//PvGetFileName
	public String getFileName (String filename){
		// Any failure, an exception from initialize included, is reported as null rather than
		// thrown.
		try{
			//Ensure PvOpenDictionary/PvOpenDatabase is called if not
			initialize();

			byte buffer[] = new byte[512];
			int[] size = new int[1];
			size[0] = 512;

			int retVal = javadti.JPvGetFileName(handle, filename, buffer, size);
			if (retVal != DTICONSTS.P_OK)
				return null;
			return (DTIUtils.getLocaleString( buffer));
		}
		catch(Exception e){
			return null;
		}
	}
	
	public void secure(String password) throws DTIException{
		this.pwd = password;
		secure();
	}
	
	/**
	 * Needs a connection-backed instance; the logger is created here because this path does not go
	 * through initialize.
	 */
	public void secure() throws DTIException{
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}
		int retVal = javadti.JPvSecureDatabase(conObj.getHandle(), openSpec, user, pwd);
		if(retVal == DTICONSTS.P_OK)
			logger.finer("JPvSecureDatabase success");
		else
		{
			logger.finer("JPvSecureDatabase failed");
			throw new DTIException(retVal);
		}
	}
	
	public void unsecure() throws DTIException{
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}
		int retVal = javadti.JPvUnSecureDatabase(conObj.getHandle(), openSpec, user, pwd);
		if(retVal == DTICONSTS.P_OK)
			logger.finer("JPvUnSecureDatabase success");
		else
		{
			logger.finer("JPvUnSecureDatabase failed");
			throw new DTIException(retVal);
		}
	}
	
	/**
	 * True only when the native call reports exactly 1.
	 */
	public boolean isSecure() throws DTIException{
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}
		long[] value = new long[1];
		int retVal = javadti.JPvIsDatabaseSecured(conObj.getHandle(), openSpec, value);
		if(retVal == DTICONSTS.P_OK){
			logger.finer("JPvIsSecure success");
			return value[0] == 1 ? true : false;
		}else{
			logger.finer("JPvIsSecure failed");
			throw new DTIException(retVal);
		}
	}
}
