package com.altevio.psql.utilities.javadti;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Wraps a dictionary or database opened lazily through javadti. Constructors only store arguments,
 * and every method that needs the handle calls initialize() first. Call free() to close it.
 */
public class DBDictionary
{
	private int handle; //Dictionary Handle
	/**
	 * Set only by getCount(). getTableNames() sizes its result from this field, so it stays 0
	 * until getCount() has run.
	 */
	private int count=0; //No. of tables in dictionary
	private Logger logger;
	private final int MAX_LEN=248; //Maximum length of table name
	/**
	 * Each JPvGetBtrvFileList call fills at most 30 * 1024 = 30720 bytes. Longer lists arrive over
	 * several calls.
	 */
	private final int BUFFERSIZE= 30 * 1024;  //Buffer size for JPvGetBtrvFileList
	private String tablelist[]=null;
	
	// when a Connection is given, the database is opened on it
	private Connection conObj = null;  // passed in or not
	private String openSpec;
	private String user = "";
	private String pwd = "";
	
	private boolean initialized = false;    // has initialize() opened a handle
	
	public DBDictionary (String openSpec) throws DTIException
	{
		// no setup done/needed, just save info
		this.openSpec = openSpec;		
	}
	
//	 with Connection specified
	public DBDictionary (Connection conObj, String openSpec, String user, String pwd) throws DTIException
	{
		// no setup done/needed, just save info
		
		this.conObj = conObj;
		this.openSpec = openSpec;
		this.user = user;
		this.pwd = pwd;
	}
	
	/**
	 * initialize
	 * Opens dictionary/database.
	 * All methods that use handle call this method.
	 * @throws DTIException
	 */
	private void initialize() throws DTIException {
		
		int intRc;  //To store return code
		
		// Repeat calls reuse the open handle. The flag is set only after a successful open, so a
		// failed open is tried again on the next call.
		if (initialized) return ;
		
		if (conObj != null )  {
			// open a database(dictionary) on the connection
			
			logger= Logger.getLogger(DTIInfo.getLoggerName());
			
			int[] intHandle= new int[1];                 //Store handle
			
			intRc=javadti.JPvOpenDatabase(conObj.getHandle(),openSpec,user,pwd,intHandle
				);
			if(intRc!=DTICONSTS.P_OK)
			{
				logger.finer("JPvOpenDatabase Failed.");
				throw new DTIException(intRc);
			}
			
			handle= intHandle[0];
			logger.finer("JPvOpenDatabase Success");
			
		}
				
		else {
			// open the dictionary without a connection
			  
			logger= Logger.getLogger(DTIInfo.getLoggerName());
		
			int[] intHandle= new int[1];                 //Store handle
		
			intRc=javadti.JPvOpenDictionary(openSpec,intHandle,user,pwd);
			if(intRc!=DTICONSTS.P_OK)
			{
				logger.finer("JPvOpenDictionary Failed.");
				throw new DTIException(intRc);
			}
		
			handle= intHandle[0];
			logger.finer("JPvOpenDictionary Success");
			
		}
		
		// Set last, so a failed open never leaves the flag set with no valid handle.
		initialized=true;
		
	}
	
	
	/**
	 * Close connection to the database/dictionary
	 */
	public void free() throws DTIException {
		
		
		int intRc = 0; 			   //Store return value
		
		// if initialize has not been called (or returned error), get out.
		if(!initialized) return ;
		
		// make init call false
		initialized = false;
		
		// close database
		if (conObj != null )  {
			intRc = javadti.JPvCloseDatabase(handle);
		}
		else {
			intRc = javadti.JPvCloseDictionary(handle);
		}
		// The logger is always set here, because initialized is true only after initialize() has
		// assigned it.
		if(intRc != DTICONSTS.P_OK){
			logger.finer("JPvCloseDictionary/Database Failed.");
			throw new DTIException(intRc);
		}
		else logger.finer("JPvCloseDictionary/Database Success");
		
	} // free 
	
	
	
	
	public DBDictionary(String dictLocation, String user, String password) throws DTIException{
		// no setup done/needed, just save info
				
		this.openSpec = dictLocation;
		this.user = user;
		this.pwd = password;
	}
	
	
	/**
	 * getCount
	 * Get number of tables in the dictionary.
	 * @return      Integer
	 * @throws DTIException  
	 */       
	public int getCount() throws DTIException
	{
		int intRc=0;  //To store return code
		int[] intpRec = new int[1];
		intRc=0;
		
		initialize();
		
		intRc= javadti.JPvGetTableCount(handle,intpRec);
		if(intRc==DTICONSTS.P_OK)
		{
			count=intpRec[0];
			logger.finer("JPvGetTableNames success, Count: "+count);
			
		}
		else{
			logger.finer("JPvGetTableNames failed");
			throw new DTIException(intRc);
		}	
		return count;
	}
	
	
	/**
	 * getBtrieveFileList
	 * Gets the list of table names under directory specified by
	 * filespec parameter.
	 * If filespec is empty, returns an empty string.
	 * 
	 * @param filespec    String
	 * @return            String
	 * @throws DTIException
	 */
	public String getBtrieveFileList(String filespec)
		throws DTIException
	{
		String strPath="";        //Path for Btrieve Files
		int intRc=0; 			  //Store return value
		int size=BUFFERSIZE;  //Size of buffer to be allocated for storing  file list
		int[] intpRec = new int[1];        //Stores number of records found in FileList
		byte[] pvArray = new byte[size];   //Stores list of file paths

		// start index for clearing pvArray
		int j = 0;
		
		// The dictionary is opened even when filespec is empty. A null filespec fails at length().
		initialize();
		
	 		
		// an empty filespec returns an empty string
		if (filespec.length() == 0) return strPath;                                           	
		
		StringBuffer buf = new StringBuffer( );        //Buffer to store file path
		
		// PCM_SuccessWithInfo means more names remain. Each full chunk is appended with a ";"
		// separator, and the loop ends on any other code.
		for(;;) {
			intRc= javadti.JPvGetBtrvFileList(handle,filespec,BUFFERSIZE,pvArray,intpRec);
			if (intRc != DTICONSTS.PCM_SuccessWithInfo) {
				break;
			}
			
			// append the data returned
			buf.append(DTIUtils.getLocaleString(pvArray));        
			buf.append(";");
			// clear the buffer before the next call
			java.util.Arrays.fill(pvArray, j, BUFFERSIZE - 1, (byte) 0);
			
			
		}
		// The last chunk comes with P_OK and is appended without a trailing ";".
		if(intRc==DTICONSTS.P_OK) 
		{
//			 append the data returned
	    	buf.append(DTIUtils.getLocaleString(pvArray));
			
			logger.finer("JPvGetBtrvFileList Success - Path: "+buf);
			strPath= buf.toString();
						
		}
		else {
			logger.warning("JPvGetBtrvFileList failed: "+DTICONSTS.getErrorDesc(intRc));
			throw new DTIException(intRc);
		}
	
		return strPath;			
	}
	
	
	/**
	 * getTableNames
	 * Gets the list of table names in the dictionary.
	 * Returns a String array of table names.
	 * @return
	 * @throws DTIException
	 */
	public String[] getTableNames() throws DTIException
	{
		int intRc=0; 		    //Stores return code
		int[] numBytes = new int[1];
		
		initialize();		
	
		// If getCount() has not been called, count is 0 and this returns an empty array.
		tablelist = new String[count];
		
		byte[] pvArray = new byte[MAX_LEN]; // table name stored here
		
		for(int i=0;i<count;i++)
		{
			intRc= javadti.JPvGetTableName(handle,i,pvArray,numBytes);
			if(intRc!=DTICONSTS.P_OK){
				logger.finer("JPvGetTableName Failed");
				throw new DTIException(intRc);
			}
			
			// numBytes[0] is the name length reported for this entry. It trims the rest of the
			// reused buffer.
			tablelist[i] = DTIUtils.getLocaleString(pvArray).substring(0,numBytes[0]);
			
		 }
		return tablelist;
	}
	
	
	/**
	* getTableInfo
	*  Currently returns an empty string.
	* @param tablename
	* @return
	* @throws DTIException
	*/
	public String getTableInfo(String tablename) throws DTIException 	{
		
		return "";
	}
	
	/**
	 * getFileInfo
	 * Get file info.
	 * @param fileName
	 * @throws DTIException
	 */
	public void getFileInfo( String fileName )
	throws DTIException
	{	
		// The call needs the Connection handle, so without one nothing is done.
		if (conObj == null) return ; // use only when called with Connection
		
		PVFILEINFO2			pvFileinfo;
		pvFileinfo = new PVFILEINFO2 () ;
		
		try {
			int intRc = javadti.JPvGetFileInfo(conObj.getHandle(),fileName,pvFileinfo);
			if (intRc != DTICONSTS.P_OK) {
				throw new DTIException(intRc);
			}
		} finally
		{
			// Runs in finally so the native structure is released even when the call throws.
			pvFileinfo.delete();
			pvFileinfo = null;
		}
		
	}
	
	/**
	 * getTableStatInfo
	 * Get table stat info for the named table.
	 * @param tableName
	 * @throws DTIException
	 */
	public TABLESTAT3 getTableStatInfo(String tableName)
		throws DTIException
	{	
		
		if (conObj == null) return null; // use only when called with Connection
		
		int intRc =0;  //To store return code
		initialize();
		TABLESTAT3 table = new TABLESTAT3();
		intRc = javadti.JPvGetTableStat(handle, tableName, table);
		if (intRc == DTICONSTS.P_OK) {
			logger.finer("JPvGetTableStat success, Name: "+table.getTableName());
		}else {
			logger.finer("JPvGetTableStat failed");
			// Unlike other failures, the exception carries a message, not the return code.
			throw new DTIException(Messages.get("dti.stat.error"));
		}
		return table;
	}
	
	/**
	 * Looks for the table with specified name among the tables in
	 * dictionary.
	 * @param tableName    String
	 * @return             String 
	 * @throws DTIException,TableNotFoundException
	 */
	public String getMatchingTable(String tableName)
		throws DTIException,TableNotFoundException
	{
		// getCount() must run before getTableNames(), because that sets the count field which
		// sizes the list.
		int count = getCount();
		String tablelist[] = getTableNames();
		String tableinfo = "";
		
		int i=0;
		boolean match = false;
		
		while(i < count)
		{
			tableinfo = getTableInfo(tablelist[i]);
			if ( tablelist[i].compareToIgnoreCase(tableName) == 0 ) 
			{
				// On a match, the name is returned as spelled in the dictionary, not as passed in.
				tableName = tablelist[i] ;
				match = true;
				break;
			}
			i++;
		}
		
		if (!match) throw new TableNotFoundException (Messages.get("dti.table.not.found",new String[]{tableName}));
		
		return tableName;
		
	}
	
	/**
	 * This method will return the file name, or null on any error.
	 * @param fileName String
	 * @return
	 */

	public String getFileName (String fileName) 
	{
		try {
			initialize();
			byte[] fname = new byte[512];
			int[] numBytes= new int[1];
			// Tells the native call the capacity of fname, which is 512 bytes.
			numBytes[0] = 512;
			
			int intRc = javadti.JPvGetFileName(handle,fileName, fname, numBytes);
			if (intRc != DTICONSTS.P_OK) {
				return null;
			}
			return DTIUtils.getLocaleString(fname);
			
		}catch(Exception e)
		{
			return null;
		}
		
	}
	
	
	/**
	 * secure(String newMasterPwd, long encryptLevels)
	 * 
	 * Secures the database, using newMasterPwd as the new master password.
	 * 
	 * 
	 * @param newMasterPwd - the new master password
	 * @param encryptLevels - the encryption levels for the database
	 *        
	 * @throws DTIException - same events as in JPvSecureDatabase2
	 */
	public void secure (String newMasterPwd, long encryptLevels) 
	throws DTIException 
	{
		// The stored password is replaced, so later unsecure() calls and any later opens use the
		// new master password.
		pwd = newMasterPwd;     // save new master password
		secure (encryptLevels);    // call worker method
	}
	
	
	/**
	 * secure(long encryptLevels)
	 * 
	 * Secures the database, using the constructor passed in master password.
	 * 
	 * 
	 * @param encryptLevels
	 * @throws DTIException
	 */
	public void secure (long encryptLevels) throws DTIException
	{
		// These methods never call initialize(), so the logger may not have been created yet.
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}

		// Requires the Connection constructor, since conObj is dereferenced with no null check.
		int intRc = javadti.JPvSecureDatabase2(conObj.getHandle(),openSpec,pwd,encryptLevels);
		if ( intRc == DTICONSTS.P_OK )
		{
			logger.finer("JPvSecureDatabase2 success");
		}
		else 
		{
			logger.finer("JPvSecureDatabase2 failed");
			throw new DTIException(intRc);
		}	

	}

	/**
	 * unsecure
	 * 
	 * Removes security from the database, using the stored user and password.
	 * 
	 * @throws DTIException - same events as in JPvUnSecureDatabase
	 */
	public void unsecure () throws DTIException
	{
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}
		
		// Uses the user and pwd stored at construction, or the pwd replaced by secure(String,
		// long).
		int intRc = javadti.JPvUnSecureDatabase(conObj.getHandle(),openSpec,user,pwd);
		if ( intRc == DTICONSTS.P_OK )
		{
			logger.finer("JPvUnSecureDatabase success");
		}
		else 
		{
			logger.finer("JPvUnSecureDatabase failed");
			throw new DTIException(intRc);
		}	

	}
	
	
	/**
	 * isSecure
	 * 
	 * Determines if a database is secured or not.
	 * 
	 * 
	 * @return - the encryption levels
	 * @throws DTIException - same events as in JPvIsDatabaseSecured
	 */
	public long isSecure() throws DTIException {
		
		if (logger == null) {
			logger = Logger.getLogger(DTIInfo.getLoggerName());
		}		
	
		long[] encLevels = new long[1];
		
		// encLevels[0] is the value returned on success.
		int intRc = javadti.JPvIsDatabaseSecured(conObj.getHandle(),openSpec,encLevels);
		if ( intRc == DTICONSTS.P_OK )
		{
			logger.finer("JPvIsSecure success");
		}
		else 
		{
			logger.finer("JPvIsSecure failed");
			throw new DTIException(intRc);
		}
		return encLevels[0];
	}
}
