package com.altevio.psql.utilities.javadti;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

/**
 * @discuss FileData.java  
 * This class is used to retrieve open files information.
 */
public class FileData
{
	/**
	 * Holds one FileData per Connection. getObj returns the cached instance and dispose removes
	 * it.
	 */
	private static Map<Connection, FileData> fileDataMap = new HashMap<Connection, FileData>();
	/*
	 * Instance of Logger class
	 */
	private Logger m_logger;
	/*
	 * Database handle
	 */
	private int m_hConnection = -99;
	/*
	 * the total number of associated file handles
	 */
	private long m_fh_Total = -1;
	/*
	 * the total number of open files
	 */
	private long m_fo_Total = -1;
	/*
	 * Set once initialized; open files data is freed on dispose while set
	 */
	private boolean m_bInit = false;
	/*
	 * Connection Object
	 */
	private Connection m_conn = null;
	/*
	 * Array of class FileElement
	 */
	private FileElement[] fileElements = null;

    /**
     * Constructor
     * 
     *
     * @param conn             Connection for this object
     * @param loggerName       Name of the logger to use
     * @throws DTIException
     */
    private FileData(Connection conn, String loggerName)
        throws DTIException
    {
	    m_conn = conn;
		m_logger = Logger.getLogger(loggerName);
		// Until this runs, m_hConnection holds -99.
		initialize(conn.getHandle());    
    }
    
    public static FileData getObj(Connection conn, String loggerName) throws DTIException
    {
    	FileData fileData = fileDataMap.get(conn);
    	if(fileData != null)
    		return fileData;
    	else{
    		fileData = new FileData(conn, loggerName);
    		fileDataMap.put(conn, fileData);
    	}
    	return fileData;
    }
    /**
     * intitialize
     * Initialize ConnectionID and referenced objects
     *
     * @param connectionID      ConnectionID number for this connection
     * @throws DTIException
     */

    private void initialize( int connectionID )
        throws DTIException
    {
        m_hConnection = connectionID;
        m_bInit = true;
    }
    
    /**
     * Releases the native open-files data at most once per initialization, disposes the elements
     * from the last getData, then drops this instance from the shared map.
     */
    public void dispose()
    {
    	if(m_bInit){
    		freeData();
    		m_bInit = false;
    	}
    	
    	if(fileElements != null){
	    	for(int i=0; i<fileElements.length; i++){
	    		if(fileElements[i] != null)
	    			fileElements[i].dispose();
	    	}
    	}
    	
    	Connection key = null;
    	Set<Connection> keySet = fileDataMap.keySet();
    	Iterator<Connection> itr = keySet.iterator();
    	// The entry is found by equals against m_conn and removed after the scan ends.
    	while(itr.hasNext()){
    		key = itr.next();
    		if(key.equals(m_conn))
    		{
    			break;
    		}	
    		else
    		{
    			key = null;
    		}
    	}
    	if(key != null)
    		fileDataMap.remove(key);
    }
    
    /**
     * getCount
     * Returns the total number of open files 
     * @return long          total number of open files
     * @throws DTIException
     */
    public long getCount()
        throws DTIException
    {

        long[] openFilesCount = new long[1];
        // This also refreshes m_fo_Total, which bounds the IDs getName accepts. On failure it is
        // reset to -1.
        int status = javadti.JPvGetOpenFilesData(m_hConnection, openFilesCount);
		if (status == DTICONSTS.P_OK)
		{
			m_fo_Total = openFilesCount[0]; 
			return m_fo_Total; 
		}
        m_logger.finer( "JPvGetOpenFilesData Error: " + DTICONSTS.getErrorDesc(status) ); 
        m_fo_Total = -1; 
        throw new DTIException( status ); 
    }
    
    /**
     * getName
     * Returns the filename of a particular open file.
     *
     * @param fo_ID       open file ID 
     * @return String   the file name
     * @throws DTIException
     */
    public String getName( long fo_ID )
        throws DTIException
    {
		// getCount must have run first: IDs run from 0 to m_fo_Total - 1.
		assert (fo_ID < m_fo_Total) : fo_ID; 
		final int kStandardSize = 255;
        // The name buffer is 255 bytes, and the same size is passed to the native call as the
        // buffer length.
        long[] fileNameLen = new long[1];fileNameLen[0] = kStandardSize;
		byte[] fileName = new byte[kStandardSize];
        String strFileName = "";
        int status = javadti.JPvGetOpenFileName(m_hConnection, fo_ID, fileNameLen, fileName);
		if (status == DTICONSTS.P_OK)
		{
            strFileName = DTIUtils.getLocaleString(fileName);
            m_logger.finer( "JPvGetOpenFileName Success, FileName: " + strFileName );
            return strFileName;
		}
		m_logger.finer( "JPvGetOpenFileName Error: " + DTICONSTS.getErrorDesc(status) ); 
        strFileName = ""; 
        throw new DTIException( status ); 
    }
    
    /**
     * getHandleCount
     * Retrieves the total number of open handles to a specific file
     * @param strFileName       the filename of interest 
     * @return long                the number of associated file handles
     * @throws DTIException
     */
    public long getHandleCount( String strFileName )
        throws DTIException
    {
        assert(strFileName.length() > 0);
        long[] fh_Total= new long[1];
        int status = javadti.JPvGetFileHandlesData(m_hConnection, strFileName, fh_Total);
        
        if (status == DTICONSTS.P_OK)
		{
			// m_fh_Total bounds the handle IDs that getHandleInfo accepts for this file. On
			// failure it is reset to -1.
			m_fh_Total = fh_Total[0]; 
            m_logger.finer( "JPvGetFileHandlesData Success, FileHandle Total: " + m_fh_Total );
            return m_fh_Total; 
		}
		m_logger.finer( "JPvGetFileHandlesData Error: " + DTICONSTS.getErrorDesc(status) ); 
        m_fh_Total = -1; 
        throw new DTIException( status ); 
    }
    
    /**
     * getHandleInfo
     * Retrieves information for a particular handle of a specific file
     * @param strFileName      String filename of interest
     * @param fh_ID            long number of the file handle of interest
     * @param dtiFileHandle   object of type PVFILEHDLINFOEX which receives the handle information
     * @throws DTIException
     */
    public void getHandleInfo( String strFileName, long fh_ID, PVFILEHDLINFOEX dtiFileHandle )
        throws DTIException
    {
		// getHandleCount for this same file must have run first, since m_fh_Total holds the count
		// of the last file queried.
		assert (fh_ID < m_fh_Total) : fh_ID; 
        assert (strFileName.length() > 0); 
        
		int status = javadti.JPvGetFileHandleInfoEx(m_hConnection, strFileName, fh_ID, dtiFileHandle );
		if (status == DTICONSTS.P_OK)
		{
            m_logger.finer("JPvGetFileHandleInfoEx Success");
            return;
		}
		m_logger.finer( "JPvGetFileHandleInfoEx Error: " + DTICONSTS.getErrorDesc(status) ); 
        throw new DTIException( status ); 
    }

    /**
     * getFileInfo
     * Retrieves general information for a specific file
     * @param strFileName      String filename of interest
     * @param dtiFileInfo   object of type PVFILEINFO2 which receives the file information
     * @throws DTIException
     */
    public void getFileInfo( String strFileName, PVFILEINFO2 dtiFileInfo )
        throws DTIException
    {
        assert (strFileName.length() > 0); 
        
		int status = javadti.JPvGetFileInfo(m_hConnection, strFileName, dtiFileInfo );
		if (status == DTICONSTS.P_OK)
		{
            m_logger.finer("JPvGetFileInfo Success");
            return;
		}
		m_logger.finer( "JPvGetFileInfo Error: " + DTICONSTS.getErrorDesc(status) ); 
        throw new DTIException( status ); 
    } 
    
    /**
     * getHandleInfo
     * Retrieves information for a particular handle of a specific file, in the older structure
     * @param strFileName      String filename of interest
     * @param fh_ID            long number of the file handle of interest
     * @param dtiFileHandle   object of type PVFILEHDLINFO which receives the handle information
     * @throws DTIException
     */
    public void getHandleInfo( String strFileName, long fh_ID, PVFILEHDLINFO dtiFileHandle )
        throws DTIException
    {
		assert (fh_ID < m_fh_Total) : fh_ID; 
        assert (strFileName.length() > 0); 
        
		int status = javadti.JPvGetFileHandleInfo(m_hConnection, strFileName, fh_ID, dtiFileHandle );
		if (status == DTICONSTS.P_OK)
		{
            m_logger.finer("JPvGetFileHandleInfo Success");
            return;
		}
		m_logger.finer( "JPvGetFileHandleInfo Error: " + DTICONSTS.getErrorDesc(status) ); 
        throw new DTIException( status ); 
    }

    /**
     * getFileInfo
     * Retrieves general information for a specific file, in the older structure
     * @param strFileName      String filename of interest
     * @param dtiFileInfo   object of type PVFILEINFO which receives the file information
     * @throws DTIException
     */
    public void getFileInfo( String strFileName, PVFILEINFO dtiFileInfo )
        throws DTIException
    {
        assert (strFileName.length() > 0); 
        
		int status = javadti.JPvGetFileInfo(m_hConnection, strFileName, dtiFileInfo );
		if (status == DTICONSTS.P_OK)
		{
            m_logger.finer("JPvGetFileInfo Success");
            return;
		}
		m_logger.finer( "JPvGetFileInfo Error: " + DTICONSTS.getErrorDesc(status) ); 
        throw new DTIException( status ); 
    } 
    
    /**
     * Builds a snapshot of all open files. It fetches the count, then for each file its name,
     * info, table name, handle count and per-handle info. Handle info must come after the handle
     * count because of the assert in getHandleInfo.
     */
    public FileElement[] getData() throws DTIException {
    	
    	long openFileCnt = getCount();
    	fileElements = new FileElement[(int) openFileCnt];
    	
    	// One mapper per pass, so its cached dictionary is reused across files in the same
    	// directory.
    	DBFileTable dbFileTable = new DBFileTable(m_conn);
    	String tableName = "";
		
    	try {
    	for(int i=0; i<openFileCnt; i++) {
    		fileElements[i] = new FileElement();
    		String fName = getName(i);
    		PVFILEINFO2 dtiFileInfo = new PVFILEINFO2();
    		getFileInfo(fName, dtiFileInfo);
    		
    		fileElements[i].setFileName(fName);
    		fileElements[i].setFileinfo(dtiFileInfo);
    		
    		// A name that cannot be parsed or mapped gives an empty table name instead of aborting
    		// the pass. A DTIException still propagates.
    		try{
    			tableName =dbFileTable.getTableName(fName);
    		}catch(DataFormatException e) { 
				tableName = "";
    		}catch(TableNotFoundException e) {
    			tableName = "";
    		}
    			
    		fileElements[i].setTableName(tableName);
    		
    		long hdlCnt = getHandleCount(fName);
    		
    		fileElements[i].setHdlcount(hdlCnt);
    		// Handle slots 0 to hdlCnt - 1 are filled by the loop below.
    		fileElements[i].initHdlInfoList((int)hdlCnt);
    		
    		for(int j=0; j<hdlCnt; j++) {
    			PVFILEHDLINFOEX dtiFileHdlInfoEx = new PVFILEHDLINFOEX();
    			getHandleInfo( fName, j, dtiFileHdlInfoEx );
    			fileElements[i].setHdlinfo(j, dtiFileHdlInfoEx);
    		}
    		
    	}
    	} finally {
    		dbFileTable.free();
    	}
    	return fileElements;
    }

    /**
     * freeData
     * Frees previously obtained DTI open files data for a particular connection
     *
     * @return void
     */
    private void freeData()
    {
        int status = javadti.JPvFreeOpenFilesData(m_hConnection);
		if (status == DTICONSTS.P_OK)
		{
            m_logger.finer( "JPvFreeOpenFilesData Success" ); 
		}
		else
		{
            m_logger.finer( "JPvOpenFilesData Error: " + DTICONSTS.getErrorDesc(status) ); 
		}
    }
}
