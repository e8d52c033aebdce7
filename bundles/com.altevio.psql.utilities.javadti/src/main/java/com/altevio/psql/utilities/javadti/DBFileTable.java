package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;
import java.util.zip.DataFormatException;

/**
 * DBFileTable.java
 * Description: Locates table name that corresponds to a data file
 */

/**
 * @discuss DBFileTable Internal Class
 * A mapping functionality between data file names and corresponding table names.
 * It only needs connection object at instantiation and expects the data file path
 * in getTableName as input.
 *
 */
public class DBFileTable 
{
	/*
	 * Connection object
	 */
	private static Connection conObj=null;
	/*
	 * Logger object
	 */
	private static Logger logger;
	/*
	 * Class variable saves the file path of the data file when looking up a pertinent table name during a mapping operation.
	 */
	private String savedPath="";
	/*
	 * Class variable saves the data file name when parsed from the file string during a mapping operation.
	 */
	private String parsedfilename="";
	/*
	 * Class variable for saving the future dictionary path while a dictionary is about to be used.
	 */
	private String dictPath="";
	/*
	 * Variable that holds the DBCatalogInfo object – used internally to look up the
	 * dictionary path that matches a data file directory during the mapping operation.
	 */
	private DBCatalogInfo dbCatalog=null;
	/*
	 * DBDictionary object holds mapping table. Once the DBDictionary object is created and loaded
	 * with a mapping table file, it is ready to perform a mapping operation with its internal instance of getMatchingTable.
	 */
	private DBDictionary dbDictionary=null;
	/*
	 * Construct DBFileTable object. 
	 * @param conObj Connection object
	 */
	public DBFileTable(Connection conObj) throws DTIException
	{
		// The connection is stored in a static field, so every DBFileTable shares the one most
		// recently constructed with.
		DBFileTable.conObj=conObj;
		logger = Logger.getLogger(DTIInfo.getLoggerName());
		dbCatalog=DBCatalogInfo.getObj(DBFileTable.conObj);
	}
	/**
	 * @discuss getTableName
	 * Entry point of the DBFileTable class. It is the high-level method that returns the 
	 * table name corresponding to the data file name passed in as a parameter.
	 * @param path string – data file path
	 * @throws DataFormatException – invalid format of data path string
	 * @throws TableNotFoundException – table not found in the list of available mapping tables
	 * @return table name as string data type
	 */
	public String getTableName(String path) throws DataFormatException, DTIException, TableNotFoundException
	{
		// Resolves a data file path to a table name: first by the DDF naming rule, then through
		// the dictionary for the file's directory. Returns "" when that dictionary cannot be
		// opened.
		String ddfTablename;
		String dirPath;
		ddfTablename = checkifDDF(path);
		// Dictionary files map straight to system table names, without a dictionary lookup.
		if (ddfTablename.compareTo("") != 0)
		{
			return ddfTablename;
		}
		// ParsePath also sets parsedfilename, which the getMatchingTable call below reads, so it
		// must run first.
		dirPath=ParsePath(path);
		// The dictionary is reopened when the directory changes or none is loaded, so consecutive
		// files in one directory reuse the loaded dictionary.
		if(savedPath.compareTo(dirPath)!=0 || dbDictionary==null)
		{
			dictPath=dbCatalog.GetMatchDictPath(dirPath);
			if(dbDictionary!=null)
			{
				dbDictionary.free();
				dbDictionary = null;
			}
			try {
				dbDictionary = new DBDictionary(dictPath);
			}
			catch(DTIException e) 
			{
				// savedPath is left unchanged here, so the next call for this directory tries to
				// open the dictionary again.
				return "";
			}
		}
		savedPath=dirPath;
		return dbDictionary.getMatchingTable(parsedfilename);
	}
 	/**
 	 * Maps a dictionary file name to its system table name, ignoring case. For example
 	 * "C:\db\FILE.DDF" gives "X$File" and "trig.ddf" gives "X$Trigger". Any other name returns "".
 	 */
 	private String checkifDDF(String fileName) 
	{
		 String tablename = "";
		 String ddf_var_seg1 = "";
		 String ddf_var_seg2 = "";
		 String extension = "";
		 int fileLen = fileName.length();
		 extension = fileName.substring(fileLen - 4);

		 if (extension.compareToIgnoreCase(".ddf") != 0 )
			return "";

		 // These are the two characters before ".ddf", checked for the "v2" variant.
		 ddf_var_seg1 = fileName.substring(fileLen - 6, fileLen - 4);
		 int i = fileName.lastIndexOf('\\');
		 
		 if (ddf_var_seg1.compareToIgnoreCase("v2") == 0 )	//ddf file name is 'xxxx'.v2.ddf
			 ddf_var_seg2 = fileName.substring(i+1,fileLen - 7);
		else	//ddf file name is 'xxxx'.ddf
			ddf_var_seg2 = fileName.substring(i+1,fileLen - 4);

		//Now, check for trig.ddf or other xxxx.ddf or xxxx.v2.ddf
		if (ddf_var_seg2.compareToIgnoreCase("trig") == 0 )	//trig.ddf maps to X$Trigger
		{
			tablename = "X$"+"Trigger";
			return tablename;
		 }

		// The first letter is upper-cased and the rest lower-cased: "FIELD" becomes "Field".
		tablename = "X$"+ddf_var_seg2.substring(0,1).toUpperCase()+ddf_var_seg2.substring(1,ddf_var_seg2.length()).toLowerCase();
		return tablename;

	}	

	/**
	 * @discuss Method ParsePath
	 * Parses path string and returns file name and directory separately.
	 * @param path
	 * @throws DataFormatException
	 */
	private String ParsePath(String path) throws DataFormatException
	{
		// Splits at the last backslash: "C:\data\t1.mkd" returns "C:\data" and stores "t1.mkd" in
		// parsedfilename. A path with no backslash, or only a leading one, throws
		// DataFormatException.
		int index=0;
		String dir="";
		
		index=path.lastIndexOf('\\');
		int len=path.length();
		if (index<=0 || index==len)
		{
			throw new DataFormatException(Messages.get(Messages.MISSING_DATAPATH));
		}
		dir=path.substring(0,index);
		parsedfilename=path.substring(index+1,len);
		
		return dir;
	}
	public void free() throws DTIException
	{
		if(dbDictionary!=null)
			dbDictionary.free();
	}
}
