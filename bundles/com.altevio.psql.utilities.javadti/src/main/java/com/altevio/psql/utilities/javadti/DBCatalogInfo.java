package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * 
 * This class encapulates the data and behaviour associated with the 
 * DBCatalogInfo object. A DBCatalogInfo object consists of a list 
 * of Database details with each Database being represented by 
 * DBDetails object. 
 *
 */
public class DBCatalogInfo {
	
	// Module local variables
	private static Connection conObj=null;
    /**
     * Static, so the constructor sets it, but the constructor runs only once because of the
     * singleton check in getObj.
     */
    private static Logger logger;
	
	//Local variables
	private static DBCatalogInfo dbObj=null;
	/**
	 * Set once and never cleared, so only one DBCatalogInfo is ever built for the process.
	 */
	private static boolean bExists=false;
	/**
	 * Caps every database name or path read from the native calls in this class.
	 */
	private final int	BUFFERSIZE	= 512;
		
	//Holds the actual Database List
	private DBDetails[] dbList;
	
    //Private constructor
    private DBCatalogInfo() throws DTIException
    {
    	dbList = null;
    	logger = Logger.getLogger(DTIInfo.getLoggerName());
    }
    
    //Returns the object(Singleton) for this class
    public static DBCatalogInfo getObj(Connection conObj) throws DTIException
    {
    	if (false == bExists)
    	{
    		// The instance starts with no list. The list is built lazily by getDbList.
    		dbObj= new DBCatalogInfo();
    		bExists = true;
    	}
    	
    	// This compares references, not handles. Passing a different Connection object drops the
    	// cached list, so the next getDbList reads from the new connection.
    	if(conObj != DBCatalogInfo.conObj)
    	{
    		DBCatalogInfo.conObj = conObj;
    		dbObj.dbList = null;
		}
    	return dbObj;
    }
    
    //Returns the count of Databases present in the PSQL Instance
    public long getCount () throws DTIException
    {
    	// Builds the list on first use, so this can throw even though it only returns a count.
    	return getDbList().length;
    }
    
	/**
	 * seq is 1-based. This must run between internalInit and internalFree, which is how getDbList
	 * calls it.
	 */
	private String getDBName(int seq) throws DTIException {
        assert seq <= dbList.length :"Invalid sequence number"; 
        // One-element arrays carry values back from the native call. size starts at the buffer
        // capacity and is read back after the call for the log.
        long[] size = {BUFFERSIZE};
        byte[] buffer =  new byte[BUFFERSIZE];

        int retVal = javadti.JPvGetDbName(conObj.getHandle(), seq, size, buffer);
		// if call was success decode the buffer and return it
		String ret = "";
		if (retVal == DTICONSTS.P_OK) {
			ret = DTIUtils.getLocaleString(buffer);
			logger.finer("JPvGetDbName Success, DatabaseName: " + ret + " Size: " + size[0]);
			return ret;
		} else {
			logger.warning("JPvGetDbName failed: " + DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
	}
    
    //Does nothing; the list is released in getDbList
    public void freeData () throws DTIException
    {
       	return;
    }

    //Gets the Server Name for the Database
    public String getServerName (String dbname) throws DTIException
    {
    	//Return if the database name is blank
        if (dbname.length() == 0)
        	return "";
        
        // An empty name returns "" without a native call. A null name throws NullPointerException
        // at length().
        String ret="";
        long[]  size = {BUFFERSIZE};
        byte[] buffer =  new byte[BUFFERSIZE];
        short[]  isLocal = {-1};

        int retVal = javadti.JPvGetDbServerName (conObj.getHandle(), dbname, size, buffer, isLocal);
		// if call was success decode the server name and return it
		if (retVal == DTICONSTS.P_OK) {
			ret = DTIUtils.getLocaleString(buffer);
			logger.finer("JPvGetDbServerName Success - Name: " + ret);
			return ret;
		} else {
			logger.warning("JPvGetDbServerName failed: " + DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
    }
    
    //Gets the Dictionary Path for the Database
    public String getDictionaryPath (String dbname) throws DTIException
    {
    	//Return if the string is blank
        if(dbname.length() == 0)
        	return "";
        
        // Same contract as getServerName: an empty name gives "" and a null name throws
        // NullPointerException.
        String ret="";
        long[] size = {BUFFERSIZE};
        byte[] buffer =  new byte[BUFFERSIZE];
        
       int retVal = javadti.JPvGetDbDictionaryPath (conObj.getHandle(), dbname, size, buffer);
		// if call was success decode the dictionary path and return it
		if (retVal == DTICONSTS.P_OK) {
			ret = DTIUtils.getLocaleString(buffer);

			logger.finer("JPvGetDbDictionaryPath Success - Path: " + ret);
			return ret;
		} else {
			logger.warning("JPvGetDbDictionaryPath failed: "	+ DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
    }
    
    //Gets the Data Path for the Database
    public String getDataPath (String dbname) throws DTIException
    {
    	//return if the string is blank
        if (dbname.length() == 0)
        	return "";
        
        String ret="";
        long[] size = {BUFFERSIZE};
        byte[] buffer =  new byte[BUFFERSIZE];
        
        int retVal = javadti.JPvGetDbDataPath (conObj.getHandle(), dbname, size, buffer);
		// if call was success decode the data path and return it
		if (retVal == DTICONSTS.P_OK) {
			ret = DTIUtils.getLocaleString(buffer);

			logger.finer("JPvGetDbDataPath Success - Path: " + ret);
			return ret;
		} else {
			logger.warning("JPvGetDbDataPath failed: " + DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
    }

    //Builds the database list on demand.
    public void BuildDBList () throws DTIException 
    {
        //Drop the cached list and build
    	dbList = null;
        // Always re-reads from the server, so names added or dropped since the last read are
        // picked up.
        getDbList();
        return;
    }
    
    //Gets the DbDictPath matching the data path user passed
    public String GetMatchDictPath (String strPath) throws DTIException
    {
        // Checked only when assertions are enabled. Otherwise a blank path just finds no match.
        assert strPath.length() > 0 : "ERROR! dataPath cannot be blank";
        
        //Build Database List
        BuildDBList ();
        for (int i=0; i< dbList.length; i++)
        {
            //See the data path for the match
            DBDetails elem = dbList[i];
            // The first case-insensitive match on data path wins. If nothing matches, "" is
            // returned, not an exception.
            if (elem.getDbDataPath().compareToIgnoreCase(strPath) == 0)
            	return elem.getDbDictPath();
        }
        return new String("");
    }
    
	/**
	 * The below API is used to print the list of Database .It gets a list of
	 * databases If number of databases present is greater than zero then it
	 * prints database name, dictionary path, data path
	 * 
	 * @exception DTIException
	 */
    public void PrintDBList () throws DTIException 
    {
        getDbList();
        for (int i = 0; i<dbList.length; i++){ 
        	System.out.println("Name: " + dbList[i].getDbname());
        	System.out.println("Dict Path: " + dbList[i].getDbDictPath());
            System.out.println("Data Path: " + dbList[i].getDbDataPath());
        }
        return;
    }
    
	/**
	 * The below API is used to create a database. It takes the database name
	 * and the path(where dictionary and data files need to be created) and
	 * creates the database on the PSQL instance associated with this
	 * connection. Optionally also creates a Data Source Name for the database.
	 * 
	 * @param dbname
	 *            name of the database
	 * @param dbpath
	 *            path of the database
	 * @param referentialIntegrity
	 *            should referential integrity enabled on the database
	 * @param bound
	 *            whether to create bound database
	 * @param createDdf
	 *            create DDF/Not
	 * @param createDsn
	 *            create DSN/Not
	 * @param dsnOption
	 *            dsn options
	 * @param longMetadata
	 *            whether to use long metadata
	 * @param codePage
	 *            code page of the database
	 * @param isEncoding7Bit
	 *            not used
	 * @exception DTIException
	 */
    public void createDatabase (
        String dbname, 
        String dbpath, 
        boolean referentialIntegrity, 
        boolean bound,
        boolean createDdf,
        boolean createDsn, 
        int dsnOption, 
        boolean longMetadata, 
        int codePage, 
        boolean isEncoding7Bit) throws DTIException
    {
		// dbpath is used for both the dictionary and the data location, and isEncoding7Bit is
		// never read. With referentialIntegrity and bound both true, dbflag is P_DBFLAG_RI |
		// P_DBFLAG_BOUND.
		int retVal = 0;

		// BUILD DBFLAGS....
		int dbflag = 0;
		dbflag |= (referentialIntegrity) ? javadtiConstants.P_DBFLAG_RI : 0;
		dbflag |= (bound) ? javadtiConstants.P_DBFLAG_BOUND : 0;
		dbflag |= (createDdf) ? javadtiConstants.P_DBFLAG_CREATE_DDF : 0;

		dbflag |= (longMetadata) ? javadtiConstants.P_DBFLAG_LONGMETADATA : 0;

		retVal = javadti.JPvCreateDatabase2(conObj.getHandle(), dbname, dbpath,
				dbpath, dbflag, codePage);

		// if create dastabase fails return error message
		if (retVal != DTICONSTS.P_OK
				&& retVal != DTICONSTS.P_E_DUPLICATE_NAME) {
			// P_E_DUPLICATE_NAME is let through, so an existing database still gets a DSN when
			// createDsn is set.
			logger.finer("Create Database Failed: "	+ DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal, "PvCreateDatabase2", "");
		}

		logger.finer("Create Database Success.");
		
		if (createDsn) {
			int dsnFlags = javadtiConstants.DSNFLAG_DEFAULT;
			// The same database name is used for every name argument of the DSN call.
			retVal = javadti.JPvCreateDSN2(conObj.getHandle(), dbname, dbname,
					dbname, dsnOption, dsnFlags);
			if (retVal != DTICONSTS.P_OK) {
				throw new DTIException(retVal, "PvCreateDSN2",	Messages.get("dti.dsn.error"));
			}
		}
	}
    
    public void modifyDatabase(String dbname, String newDbName, String newDictPath,
							   String newDataPath) throws DTIException 
	{
    	// Passes P_DBFLAG_NA so the database keeps its current flags.
    	modifyDatabase(dbname, newDbName, newDictPath, newDataPath,
				javadtiConstants.P_DBFLAG_NA);
    }
    public void modifyDatabase(String dbname,String newDbName, String newDictPath,
							   String newDataPath, long newFlags) throws DTIException
	 {
		int retVal = 0;
		// P_DBFLAG_NA means "keep current flags". They are read first so the modify call receives
		// real flag bits.
		if (newFlags == javadtiConstants.P_DBFLAG_NA) {
			try {
				newFlags = getDBFlags(dbname);
			} catch (DTIException e) {
				throw new DTIException(e.getMessage());
			}
		}

		retVal = javadti.JPvModifyDatabase(conObj.getHandle(), dbname,
				newDbName, newDictPath, newDataPath, newFlags);

		if (retVal == DTICONSTS.P_OK) {
			logger.finer("Modify Database Success.");
		} else {
			logger.finer("Modify Database Failed: "	+ DTICONSTS.getErrorDesc(retVal));
			throw new DTIException(retVal);
		}
    }
    
    /**
     * Same flag rule as modifyDatabase, with the code page passed through as given.
     */
    public void modifyDatabase2(String dbname, String newDbName, String newDictPath,
							    String newDataPath, long newFlags, int codePage) 
								throws DTIException 
	{
			int retVal = 0;
			if (newFlags == javadtiConstants.P_DBFLAG_NA) {
				try {
					newFlags = getDBFlags(dbname);
				} catch (DTIException e) {
					throw new DTIException(e.getMessage());
				}
			}
	
	        retVal = javadti.JPvModifyDatabase2(conObj.getHandle(), dbname, newDbName,
	                newDictPath, newDataPath, newFlags, codePage);

			if (retVal == DTICONSTS.P_OK) {
				logger.finer("Modify Database Success.");
			} else {
				logger.finer("Modify Database Failed: " + DTICONSTS.getErrorDesc(retVal));
				throw new DTIException(retVal);
			}
	    }
    
    public long getDBFlags(String dbname) throws DTIException 
    {
        long[] flags = new long[1];
        int retVal = javadti.JPvGetDbFlags(conObj.getHandle(),dbname,flags);

        if (retVal == DTICONSTS.P_OK) {
           logger.finer("Get DB flags Success.");
           return flags[0];
        } else {
           logger.finer("Get DB flags Failed: " + DTICONSTS.getErrorDesc(retVal));	
           throw new DTIException(retVal);
        }
    }

    public int getDbCodePage(String dbname) throws DTIException 
    {
    	int[] codePage = new int[1];
        int retVal = javadti.JPvGetDbCodePage(conObj.getHandle(),dbname,codePage);

        if (retVal == DTICONSTS.P_OK) {
            logger.finer("Get DB code page Success.");
            return codePage[0];
        } else {
            logger.finer("Get DB code page Failed: " + DTICONSTS.getErrorDesc(retVal));	
            throw new DTIException(retVal);
        }
    }
    
    public void dropDatabase(String dbname) throws DTIException 
    {
        int retVal = 0;
        retVal = javadti.JPvDropDatabase(conObj.getHandle(), dbname, (char)0);
        if(retVal == DTICONSTS.P_OK)
           logger.finer("Drop Database Success.");
        else
        {
           logger.finer("Drop Database Failed: " + DTICONSTS.getErrorDesc(retVal));	
           throw new DTIException(retVal);
        }
    }
    
    //Initializes the DBNames Data
    private int internalInit () throws DTIException 
    {
        //PvGetDbNamesData
        long[] count = new long[1];

        int ret = javadti.JPvGetDbNamesData (conObj.getHandle(), count);

		if (ret == DTICONSTS.P_OK) {
			logger.finer("JPvGetDbNamesData Success, DatabaseCount: "
					+ count[0]);
			// The native count is a long and is narrowed to int here for array sizing.
			return (int) count[0];
		} else {
			logger.warning("JPvGetDbNamesData failed: " + DTICONSTS.getErrorDesc(ret));
			throw new DTIException(ret, "PvGetDbNamesData", "");
		}
    }
    
    //Frees the Database Names Data
    private void internalFree () throws DTIException
    {
        // Pairs with internalInit. getDbList calls it in a finally block, so it runs even when a
        // name read fails.
        int ret = javadti.JPvFreeDbNamesData(conObj.getHandle() );

		if (ret == DTICONSTS.P_OK) {
			logger.finer("JPvFreeDbNamesData Success");
		} else {
			logger.warning("JPvFreeDbNamesData failed: " + DTICONSTS.getErrorDesc(ret));
			throw new DTIException(ret);
		}
    }

    //Fills the required database name strings in dblist
    public DBDetails[] getDbList () throws DTIException
    {
        // If the list is already created, return it
        if(dbList != null)
        	return dbList;
        
        int count = 0;
        try 
        {
            count = internalInit();
            // A count of 0 gives an empty array, not null, so the list is not re-read on the next
            // call.
            dbList = new DBDetails[count];
            for (int i=0; i<count; i++){
            	dbList[i] = new DBDetails(conObj);
            	// Sequence numbers run from 1 to count. For example, a count of 3 reads names 1, 2
            	// and 3.
            	dbList[i].setDbname(getDBName(i + 1));
            }
        } 
        catch (DTIException e)
        {
        	dbList = null;
        	throw e;
        }
        finally 
        {
        	internalFree();
        }     
        
        return dbList;
    }
}
