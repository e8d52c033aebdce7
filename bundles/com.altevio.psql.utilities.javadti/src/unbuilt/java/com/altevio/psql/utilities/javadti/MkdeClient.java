package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;
import java.util.zip.DataFormatException;

/**
 * MkdeClient class provides APIs for retrieving the client data and for  
 * freeing the data.
 */
public class MkdeClient {
	private Connection m_conObj;
	private long m_nClient=-1;
	private long m_nHandle=-1;
	private static boolean m_bInitialized=false;
	private Logger m_logger;
	private static MkdeClient m_pObj=null;
	private static boolean m_bExists=false;
	private MkdeClientElement clientElements[] = null;
	
	private MkdeClient(){}
	
	/**
	 * Factory method to create the MkdeClient Object and ensure that there is a single instance of this class. 
	 * @param conObj DTI Connection object
	 * @param strLogFile name of the logger to use
	 * @return MkdeClient object
	 */
	public static MkdeClient getObject(Connection conObj, String strLogFile) {
		// The one instance is reused. Each call replaces its connection and logger with the given
		// ones.
		if(!m_bExists){
			m_pObj=new MkdeClient();
		}
	    m_bExists=true;
	    m_pObj.m_conObj=conObj;
	    m_pObj.m_logger=Logger.getLogger(strLogFile);
		return m_pObj;
	}
	
	/**
	 * With dataType "SQL", each handle's file name is replaced by its SQL table name. Any other
	 * value keeps the raw file names. Returns null when the engine reports no clients.
	 */
	public MkdeClientElement[] getData(String dataType)throws DTIException{
		DBFileTable dbFileTable = null;
		
		if(dataType.equals("SQL")){
			dbFileTable = new DBFileTable(this.m_conObj);
		}
		
		try {
		// Cleared after counting, which disposes the previous elements, so a zero count never
		// returns the previous array.
		long clientCount = this.getCount();
		clientElements = null;
		if(clientCount > 0){
			clientElements = new MkdeClientElement[(int)clientCount];
			for(long i=0; i< clientCount; i++){
				// initialize the element from array
				clientElements[(int)i] = new MkdeClientElement();
				// get client id
				PVCLIENTID pvclientid = new PVCLIENTID();
				// The client id must be fetched first, because the info and handle calls below
				// identify the client by it.
				this.getMkdeClientId(i, pvclientid);
				// set client id in client element
				clientElements[(int)i].setClientId(pvclientid);
				// get client info
				PVMKDECLIENTINFO pvmkdeclientinfo = new PVMKDECLIENTINFO();
				this.getMkdeClientInfo(pvclientid, pvmkdeclientinfo);
				// set client info in client element
				clientElements[(int)i].setClientInfo(pvmkdeclientinfo);
				// get client handle count
				long clientHdlCount = this.getMkdeClientHandlesData(pvclientid);
				// setClientHdlInfo is skipped for a client with no open handles.
				if(clientHdlCount > 0){
					// initialize the array element in the client element class
					PVMKDECLIENTHDLINFO[] pvmkdeclienthdlinfos = new PVMKDECLIENTHDLINFO[(int)clientHdlCount];
					// now get the handle info for each array element
					for(int j=0; j< clientHdlCount; j++){
						pvmkdeclienthdlinfos[j] = new PVMKDECLIENTHDLINFO();
						this.getMkdeClientHandlesInfo(pvclientid, j, pvmkdeclienthdlinfos[j]);
						// A lookup that fails leaves an empty name instead of ending the walk over
						// the other clients.
						if(dataType.equals("SQL")){
							try {
								if(dbFileTable != null) {
									pvmkdeclienthdlinfos[j].setFileName(dbFileTable.getTableName(pvmkdeclienthdlinfos[j].getFileName()));
								}
							} catch (DataFormatException e) {
								pvmkdeclienthdlinfos[j].setFileName("");
							} catch (DTIException e) {
								pvmkdeclienthdlinfos[j].setFileName("");
							} catch (TableNotFoundException e) {
								pvmkdeclienthdlinfos[j].setFileName("");
							}
						}
					}// end for
					// Now set the handle info for the client
					clientElements[(int)i].setClientHdlInfo(pvmkdeclienthdlinfos);
				}
			}// end for	
		} // if
		
		} finally {
		if(dbFileTable != null) {
			dbFileTable.free();
		}
		}
		
		return clientElements;
	}
	
	/**
	 * Frees the previous engine snapshot before taking a new one, so ordinal positions always
	 * match the count returned here. Example: after a count of 3, positions 0 to 2 are valid.
	 */
	public long getCount() throws DTIException {
		if(m_bInitialized) {
			this.dispose();
		}

		m_nClient = getMkdeClientsData();
		m_bInitialized = true;
		return m_nClient;
	}

	/**
	 * clean up the memory
	 * @throws DTIException 
	 */
	public void dispose() throws DTIException {
		// The engine snapshot is freed only after getCount has taken one.
		if(m_bInitialized){
		  freeMkdeClientsData();	
		  m_bInitialized = false;
		}
		if(clientElements!=null){
			for(int i=0; i< this.clientElements.length; i++){
				if(clientElements[i] != null)
					clientElements[i].dispose();	
			}
			clientElements = null;
		}			
	}
	
	/**
	 * The JPvGetMkdeClientsData function returns the number of active clients of the 
	 * PSQL Database Engine, MicroKernel.
	 * 
	 * @return number of active clients
	 * @throws DTIException on failure
	 */
	private long getMkdeClientsData() throws DTIException { 
		// The ordinal positions used by getMkdeClientId are valid only against the count returned
		// here.
		long [] nClients=new long [1];
		int rc;
		rc = javadti.JPvGetMkdeClientsData(m_conObj.getHandle(),nClients);
		if(rc == DTICONSTS.P_OK){
			m_logger.finer("JPvGetMkdeClientsData succeeded");
			m_logger.finer("Total active client: " + nClients[0]);
			return nClients[0];
		}else{
			m_logger.finer("JPvGetMkdeClientsData failed");
			throw new DTIException(rc);
		}
	}
	
	/**
	 * The JPvGetMkdeClientId function enables you to retrieve the client ID of an 
	 * active MicroKernel client.
	 * 
	 * @param ordinalPosition ordinal position inside the array of the client data
	 * @param pvclientid receives the pervasive psql client identifier
	 * @throws DTIException on failure
	 */
	public void getMkdeClientId(long ordinalPosition, PVCLIENTID pvclientid) throws DTIException{
		int rc = -99;
		rc=javadti.JPvGetMkdeClientId(m_conObj.getHandle(), ordinalPosition, pvclientid);
		if(rc != DTICONSTS.P_OK){
			m_logger.finer("JPvGetMkdeClientId failed"); 
			throw new DTIException(rc);
		}else{
		 	m_logger.finer("JPvGetMkdeClientId succeeded");
		}
	}
	
	/**
	 * The JPvGetMkdeClientInfo function enables you to retrieve the information on 
	 * the identified client.
	 * 
	 * @param pvclientid the psql API client identifier
	 * @param pvmkdeclientinfo receives the client information
	 * @throws DTIException on failure
	 */
	public void getMkdeClientInfo(PVCLIENTID pvclientid, PVMKDECLIENTINFO pvmkdeclientinfo) throws DTIException{
		int rc = -99;
		rc = javadti.JPvGetMkdeClientInfo(m_conObj.getHandle(), pvclientid, pvmkdeclientinfo);
		if(rc != DTICONSTS.P_OK){
			m_logger.finer("JPvGetMkdeClientInfo failed"); 
			throw new DTIException(rc);
		}else{
		 	m_logger.finer("JPvGetMkdeClientInfo succeeded");
		}
	}
	
	/**
	 * The JPvGetMkdeClientHandlesData function enables you to determine the number 
	 * of handles opened by the specified MicroKernel client.
	 * 
	 * @param pvclientid the psql API client identifier
	 * @return number of handles opened by the client
	 * @throws DTIException on failure
	 */
	public long getMkdeClientHandlesData(PVCLIENTID pvclientid) throws DTIException{
		int rc;
		long [] nHandles={-1};
		rc = javadti.JPvGetMkdeClientHandlesData(m_conObj.getHandle(),pvclientid,nHandles);
		if(rc == DTICONSTS.P_OK){				
			// Overwritten for every client, so this holds only the last client's handle count.
			m_nHandle = nHandles[0];
			m_logger.finer("JPvGetMkdeClientHandleData succeeded");
			m_logger.finer("Total MKDE client handles: " + m_nHandle);
			return m_nHandle;
		}else{
			m_logger.finer("JPvGetMkdeClientHandleData failed");
			throw new DTIException(rc);
		}
	}
	
	/**
	 * Retrieve the information of the handle objects
	 * 
	 * @param pvclientid the psql API client identifier
	 * @param ordinalPosition ordinal position of the array
	 * @param pvmkdeclienthdlinfo receives the handle information
	 * @throws DTIException on failure
	 */
	public void getMkdeClientHandlesInfo(PVCLIENTID pvclientid, long ordinalPosition, PVMKDECLIENTHDLINFO pvmkdeclienthdlinfo) throws DTIException{
		int rc;
		// Valid positions are 0 to the count from getMkdeClientHandlesData for this same client,
		// minus 1.
		rc = javadti.JPvGetMkdeClientHandleInfo(m_conObj.getHandle(), pvclientid, ordinalPosition, pvmkdeclienthdlinfo);
		if(rc != DTICONSTS.P_OK){
			m_logger.finer("JPvGetMkdeClientHandleInfo failed");
			throw new DTIException(rc);
		}else{
			m_logger.finer("JPvGetMkdeClientHandleInfo succeeded");
		}
	}
	
	/**
	 * Frees the client data held by the engine.
	 * @throws DTIException on failure
	 */
	private void freeMkdeClientsData() throws DTIException{
		int rc;
		rc = javadti.JPvFreeMkdeClientsData(m_conObj.getHandle());
		if(rc != DTICONSTS.P_OK){
			m_logger.finer("JPvFreeMkdeClientData failed");
			throw new DTIException(rc);
		}else{
			m_logger.finer("JPvFreeMkdeClientData succeeded");
		}
	}
	
	/**
	 * Disconnects the given client from the engine.
	 * @param pvclientid the psql API client identifier
	 * @throws DTIException on failure
	 */
	public void disconnectMkdeClient(PVCLIENTID pvclientid) throws DTIException{
		int rc;
		rc = javadti.JPvDisconnectMkdeClient(m_conObj.getHandle(), pvclientid);
		if(rc != DTICONSTS.P_OK){
			m_logger.finer("JPvDisconnectionMkdeClient failed");
			throw new DTIException(rc);
		}else{
			m_logger.finer("JPvDisconnectionMkdeClient succeeded");
		}
	}
}
