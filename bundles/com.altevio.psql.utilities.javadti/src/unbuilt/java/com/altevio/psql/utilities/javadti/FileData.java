/*
 * Collects, through javadti native calls on one connection handle, the files open on the server
 * and, for each one, its info, its SQL table name and the info of every handle open on it. Shared
 * state lives in statics set by getObj, which must run first. getData drives the path: getCount,
 * then getName, getFileInfo, getHandleCount and getHandleInfo fill one FileElement per file.
 * dispose frees the native open-file data and the elements' native records.
 */
package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;
import java.util.zip.DataFormatException;

public class FileData {
	/**
	 * Handle passed to every native call; it stays -99 until initialize copies the connection's
	 * handle.
	 */
	private static int m_hConnection = -99;
	private static boolean m_bInit = false;

	private long m_fh_Total = -1; // Count of handle for the file where the data is requested
	private long m_fo_Total = -1; // Count of open files for all databases on the server
	private static Connection conObj = null;
	/**
	 * Created on the first getObj and reused afterwards; later calls only replace the connection,
	 * handle and logger.
	 */
	private static FileData m_Obj = null;
	private static boolean m_bExists = false;
	private FileElement fileElements[] = null;
	
	private static Logger logger;
	
	private FileData(){}
	
	public static FileData getObj(Connection conObj, String loggerName) throws DTIException{
		if(!m_bExists){
			m_Obj=new FileData();
		}
		m_bExists=true;
		logger=Logger.getLogger(loggerName);
		FileData.conObj=conObj;
		FileData.initialize(conObj.getHandle());
		return m_Obj;
	}
	
    private static void initialize(int conHandle) throws DTIException{
		m_hConnection=conHandle;
		m_bInit=true;
	}
    
    /**
     * Releases the native open-file data once per initialization, then deletes the native records
     * held by each element; the element array itself stays referenced.
     */
    public void dispose(){
		if( m_bInit ) {
			freeData();
			m_bInit=false;
		}
		if( this.fileElements != null ) {
			for(int i = 0; i< this.fileElements.length; i++){
				if( this.fileElements[i] != null ) {
					this.fileElements[i].dispose();
				}
			}
		}
	}
	
	/**
	 * The count comes back through the one-element array; on failure m_fo_Total is reset to -1, so
	 * getName's assertion fails when assertions are enabled.
	 */
	public long getCount() throws DTIException{
		int rc;
		long fo_num[] = new long[1];
		rc = javadti.JPvGetOpenFilesData(m_hConnection, fo_num);
		if (rc == DTICONSTS.P_OK) {
			this.m_fo_Total   = fo_num[0];
			return m_fo_Total;
		} else {
			logger.finer("JPvGetOpenFilesData Error: " + DTICONSTS.getErrorDesc(rc));
			m_fo_Total=-1;
			throw new DTIException(rc);
		}
	}
	
	public String getName(long ordinalPosition) throws DTIException{
		assert(ordinalPosition<m_fo_Total);
		long filenameSize[]=new long[1];
		// The native call receives a 255-byte buffer with its size in filenameSize, and the bytes
		// become a String through DTIUtils.getLocaleString.
		filenameSize[0]=255;
		
		byte filename[] = new byte[(int) filenameSize[0]];
		String strFName="";
		int rc;
		
		rc = javadti.JPvGetOpenFileName(m_hConnection, ordinalPosition, filenameSize, filename);
		if (rc == DTICONSTS.P_OK) {
			strFName = DTIUtils.getLocaleString(filename);
			logger.finer("JPvGetOpenFileName Success, FileName: " + strFName);
			return strFName;
		} else { 
			logger.finer("JPvGetOpenFileName Error: " + DTICONSTS.getErrorDesc(rc));
			throw new DTIException(rc);
		}
	}
	
	/**
	 * Stores the count in m_fh_Total, which getHandleInfo's assertion checks, so this must run for
	 * the same file first; a failure sets it to -1.
	 */
	public long getHandleCount(String strFileName)throws DTIException{
	    assert(strFileName.length()>0);
	    int rc;
		long fh_num[] = new long[1];
		rc = javadti.JPvGetFileHandlesData(m_hConnection, strFileName, fh_num);
		if (rc == DTICONSTS.P_OK) {
			this.m_fh_Total   = fh_num[0];
			logger.finer("JPvGetFileHandlesData Success, FileHandle Total: " + m_fh_Total);
			return m_fh_Total;
		} else {
			this.m_fh_Total=-1;
			logger.finer("JPvGetFileHandlesData Error: " + DTICONSTS.getErrorDesc(rc));
			throw new DTIException(rc);
		}
	    
	}
	
	public void getHandleInfo(String strFileName, long ordinalPosition, PVFILEHDLINFO fileHdlInfo) throws DTIException{
	    assert(ordinalPosition<m_fh_Total);
	    assert(strFileName.length()>0);
	    int rc;
		rc = javadti.JPvGetFileHandleInfo(m_hConnection, strFileName, ordinalPosition, fileHdlInfo);
		if (rc == DTICONSTS.P_OK) {
			logger.finer("JPvGetFileHandleInfo Success");
		} else { 
			logger.finer("JPvGetFileHandleInfo Error: " + DTICONSTS.getErrorDesc(rc));
			throw new DTIException(rc);
		}
	}
	
	public void getFileInfo(String strFileName, PVFILEINFO fileinfo) throws DTIException{
	    assert(strFileName.length()>0);
	    int rc;
		rc = javadti.JPvGetFileInfo(m_hConnection, strFileName, fileinfo);
		if (rc == DTICONSTS.P_OK) {
			logger.finer("JPvGetFileInfo Success");
		} else { 
			logger.finer("JPvGetFileInfo Error: " + DTICONSTS.getErrorDesc(rc));
			throw new DTIException(rc);
		}
	}
	
	/**
	 * Each call replaces fileElements with a new array sized by getCount; for example, 3 open
	 * files with 2, 0 and 1 handles give 3 elements holding 2, 0 and 1 handle records.
	 */
	public FileElement[] getData() throws DTIException{
		String strFileName = "";
		DBFileTable dbFileTable = null;
		
		long namecount = this.getCount();
		fileElements = new FileElement[(int)namecount];
		
		// The table lookup object is freed in the finally block even when a native call throws
		// midway, leaving fileElements partly filled.
		dbFileTable = new DBFileTable(this.conObj);
		try {
		
		for(int i=0; i< namecount; i++){
			fileElements[i] = new FileElement();
			strFileName = this.getName(i);
			// get file info
			PVFILEINFO pvfileinfo = new PVFILEINFO();
			this.getFileInfo(strFileName, pvfileinfo);
			// set name and file info
			fileElements[i].setFileName(strFileName);
			fileElements[i].setFileinfo(pvfileinfo);
			// get sql table name
			String tableName = "";
			// A file with no SQL table, or whose lookup throws DataFormatException, gets an empty
			// table name instead of stopping the scan.
			try {
				tableName = dbFileTable.getTableName(strFileName);
			} catch (DataFormatException e) {
				tableName = "";
			} catch (TableNotFoundException e) {
				tableName = "";
			}
			fileElements[i].setTableName(tableName);
			// get handle count
			long hdlcount = this.getHandleCount(strFileName);
			fileElements[i].setHdlcount(hdlcount);
			// allocate memory for handle info array
			fileElements[i].initHdlInfoList((int)hdlcount);
			// now get each handle info and set it
			for(int j=0; j< hdlcount; j++){
				PVFILEHDLINFO pvfilehdlinfo = new PVFILEHDLINFO();
				this.getHandleInfo(strFileName, j, pvfilehdlinfo);
				fileElements[i].setHdlinfo(j, pvfilehdlinfo);	
			}
		}
		} finally {
			dbFileTable.free();
		}
		return fileElements;
	}
	
	private void freeData(){
		int rc;
		rc = javadti.JPvFreeOpenFilesData(m_hConnection);
		if(rc == DTICONSTS.P_OK){
			logger.finer("JPvFreeOpenFilesData Success");
		}else{
			logger.finer("JPvOpenFilesData Error: " + DTICONSTS.getErrorDesc(rc));
		}
	}
    
}
