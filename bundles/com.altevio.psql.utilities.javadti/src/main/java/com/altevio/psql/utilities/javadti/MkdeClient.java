package com.altevio.psql.utilities.javadti;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

public class MkdeClient {
	/**
	 * One instance per Connection, matched by equals and hashCode. This is a plain HashMap with no
	 * synchronization, and entries leave only through dispose.
	 */
	private static Map<Connection, MkdeClient> clientMap = new HashMap<Connection, MkdeClient>();
	private Connection m_conn;
	private long m_nClient = -1;
	private long m_nHandle = -1;
	private Logger m_logger;
	private boolean m_bInitialized;
	private MkdeClientElement[] clientElements;

	/**
	 * Construct the object
	 */
	private MkdeClient(Connection con, String logPath) {
		m_bInitialized = false;
		m_conn = con;
		m_logger = Logger.getLogger(logPath);
	}

	/**
	 * Returns the instance cached for con. logPath is used only when the instance is first
	 * created, so later calls keep the first logger whatever name they pass.
	 */
	public static MkdeClient getObject(Connection con, String logPath) {
		MkdeClient obj = MkdeClient.clientMap.get(con);
		if (obj != null) {
			return obj;
		} else {
			obj = new MkdeClient(con, logPath);
			MkdeClient.clientMap.put(con, obj);
		}
		return obj;
	}

	/**
	 * This method is used to get the data
	 * 
	 * @param mode
	 *            - SQL to report table names instead of file names
	 * @return MkdeClientElement[]
	 * @throws DTIException
	 */
	public MkdeClientElement[] getData(String mode) throws DTIException {
		// Only the exact string "SQL" switches file names to table names, and any other value
		// keeps file names. mode must not be null.
		DBFileTable objDBFileTable = null;
		int i, j;

		// if the mode is specified as SQL
		if (mode.equals("SQL")) {
			// get the DBFileTable object
			objDBFileTable = new DBFileTable(this.m_conn);
		}

		try {
		// intialize clientElements
		this.clientElements = null;

		// get total mkde clients
		long nClient = this.getCount();

		// check the total clients greater than 0
		if (nClient > 0) {
			// intialize the clientElements with sie of client
			this.clientElements = new MkdeClientElement[(int) nClient];

			// The native client list must be loaded by getCount before client ids are looked up by
			// index, so this loop has to stay after the count. Indexes run from 0 to nClient - 1,
			// and the long count is cast to int for the array size.
			for (i = 0; i < nClient; i++) {
				this.clientElements[i] = new MkdeClientElement();

				PVCLIENTID objPVCLIENTID = new PVCLIENTID();
				// get mkde client id
				this.getMkdeClientId(i, objPVCLIENTID);

				// set the client id
				this.clientElements[i].setClientId(objPVCLIENTID);

				PVMKDECLIENTINFO objPVMKDECLIENTINFO = new PVMKDECLIENTINFO();
				// get mkde client info
				this.getMkdeClientInfo(objPVCLIENTID, objPVMKDECLIENTINFO);

				// set the client info
				this.clientElements[i].setClientInfo(objPVMKDECLIENTINFO);

				// get the total client handles
				long nClientHandle = this.getMkdeClientHandlesData(objPVCLIENTID);

				// check the client handles greater then 0
				if (nClientHandle > 0) {
					// intialize the client handles with size of handles
					PVMKDECLIENTHDLINFO[] objpvmkdeclienthdlinfos = new PVMKDECLIENTHDLINFO[(int) nClientHandle];

					// j is the handle index within this client, running from 0 to nClientHandle -
					// 1.
					for (j = 0; j < nClientHandle; j++) {
						objpvmkdeclienthdlinfos[j] = new PVMKDECLIENTHDLINFO();

						// get the handle info
						this.getMkdeClientHandlesInfo(objPVCLIENTID, j, objpvmkdeclienthdlinfos[j]);

						// check the mode is specified as SQL
						if (mode.equals("SQL")) {
							// In SQL mode, a file name that cannot be mapped to a table becomes an
							// empty string instead of failing the whole call. Any other
							// DTIException from the native lookups still propagates.
							if (objDBFileTable != null) {
								try {
									// set the filename with table name
									objpvmkdeclienthdlinfos[j].setFileName(objDBFileTable
											.getTableName(objpvmkdeclienthdlinfos[j].getFileName()));
								} catch (DataFormatException e) {
									// set the filename as empty
									objpvmkdeclienthdlinfos[j].setFileName("");
								} catch (DTIException e) {
									// set the filename as empty
									objpvmkdeclienthdlinfos[j].setFileName("");
								} catch (TableNotFoundException e) {
									// set the filename as empty
									objpvmkdeclienthdlinfos[j].setFileName("");
								}
							}
						}
					}
					// set the client handle info
					this.clientElements[i].setClientHdlInfo(objpvmkdeclienthdlinfos);
				}
			}
		}

		} finally {
		// check the object is not null
		if (objDBFileTable != null) {
			// free the DBFileTable object
			objDBFileTable.free();
		}
		}

		// Returns null when there are no clients. A client with zero handles keeps a null handle
		// array.
		return this.clientElements;
	}

	/**
	 * This method is used to get the total count of client
	 * 
	 * @return long
	 * @throws DTIException
	 */
	public long getCount() throws DTIException {
		// check the initialize is true
		if (this.m_bInitialized) {
			// free the data
			freeData();
		}

		// get the total mkde clients
		this.m_nClient = getMkdeClientsData();

		// Once this flag is set, the next getCount or freeData first frees the client list loaded
		// here. Repeated getData calls therefore always release the old native list before reading
		// a new one.
		this.m_bInitialized = true;

		return this.m_nClient;
	}

	/**
	 * Frees native data and the elements from the last getData, then drops the cache entry, so a
	 * later getObject builds a fresh instance.
	 */
	public void dispose() throws DTIException {
		this.freeData();
		Connection conn = null;
		for (Connection item : MkdeClient.clientMap.keySet()) {
			if (item.equals(this.m_conn)) {
				conn = item;
				break;
			}
		}
		if (conn != null) {
			MkdeClient.clientMap.remove(conn);
		}
	}

	/**
	 * Free the data of the client
	 * 
	 * @throws DTIException
	 */
	private void freeData() throws DTIException {
		int i;

		if (this.m_bInitialized) {
			// free the MkdeClientsData
			this.freeMkdeClientsData();
		}

		if (this.clientElements != null) {

			for (i = 0; i < this.clientElements.length; i++) {
				if (this.clientElements[i] != null) {
					this.clientElements[i].dispose();
				}
			}
		}
	}

	/**
	 * This method is used to get total number of MKDE clients currently
	 * connected
	 * 
	 * @return long
	 * @throws DTIException
	 */
	private long getMkdeClientsData() throws DTIException {
		int nret;
		long[] lpdwCount = new long[1];

		// Get current client count
		nret = javadti.JPvGetMkdeClientsData(this.m_conn.getHandle(), lpdwCount);

		if (nret == DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeClientsData" + " succeeded");
			m_logger.finer("Total active client: " + lpdwCount[0]);
			return lpdwCount[0];
		} else {
			m_logger.finer("JPvGetMkdeClientsData" + " failed");
			throw new DTIException(nret);
		}
	}

	/**
	 * This method is used to get the client id for the specified index
	 * 
	 * @param nClientIndex
	 *            - the index of client
	 * @param pvclientid
	 *            - client id of client
	 * @throws DTIException
	 */
	public void getMkdeClientId(long nClientIndex, PVCLIENTID pvclientid) throws DTIException {
		int nret;

		// Get Client Id info for given index
		nret = javadti.JPvGetMkdeClientId(this.m_conn.getHandle(), nClientIndex, pvclientid);

		if (nret != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeClientId" + " failed");
			throw new DTIException(nret);
		} else {
			m_logger.finer("JPvGetMkdeClientId" + " succeeded");
		}
	}

	/**
	 * This method is used to get the client info for the specified client id
	 * 
	 * @param clientId
	 *            - client id of the client
	 * @param pvmkdeclientinfo
	 *            client info of the client
	 * @throws DTIException
	 */
	public void getMkdeClientInfo(PVCLIENTID clientId, PVMKDECLIENTINFO pvmkdeclientinfo) throws DTIException {
		int nRet;

		nRet = javadti.JPvGetMkdeClientInfo(this.m_conn.getHandle(), clientId, pvmkdeclientinfo);

		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeClientInfo" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeClientInfo" + " succeeded");
		}
	}

	/**
	 * This method is used to get total number of MKDE client handles for the
	 * specified MKDE client
	 * 
	 * @param clientId
	 *            - client id of the client
	 * @return long
	 * @throws DTIException
	 */
	public long getMkdeClientHandlesData(PVCLIENTID clientId) throws DTIException {
		int nret;
		// The -1 is always overwritten on success. On failure an exception is thrown, so -1 is
		// never returned.
		long[] lpdwHandleCount = { -1 }; // array to receive return
		nret = javadti.JPvGetMkdeClientHandlesData(this.m_conn.getHandle(), clientId, lpdwHandleCount);

		if (nret == DTICONSTS.P_OK) {
			// m_nHandle holds only the count for the client queried most recently.
			this.m_nHandle = lpdwHandleCount[0];
			m_logger.finer("JPvGetMkdeClientHandleData" + " succeeded");
			m_logger.finer("Total MKDE client handles: " + this.m_nHandle);
			return this.m_nHandle;
		} else {
			m_logger.finer("JPvGetMkdeClientHandleData" + " failed");
			throw new DTIException(nret);
		}
	}

	/**
	 * This method is used to get the handle info of the client id for the
	 * specified
	 *  client handles
	 * @param pvclientid - client id of the client
	 * @param handleIndex - client handle of the client
	 * @param objpvmkdeclienthdlinfo - client handle info
	 * @throws DTIException
	 */
	public void getMkdeClientHandlesInfo(PVCLIENTID pvclientid, long handleIndex,
			PVMKDECLIENTHDLINFO objpvmkdeclienthdlinfo) throws DTIException {
		int nRet;

		nRet = javadti.JPvGetMkdeClientHandleInfo(this.m_conn.getHandle(), pvclientid, handleIndex,
				objpvmkdeclienthdlinfo);

		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeClientHandleInfo" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeClientHandleInfo" + " succeeded");
		}
	}

	/**
	 * Free the MKDE client data
	 * 
	 * @throws DTIException
	 */
	private void freeMkdeClientsData() throws DTIException {
		int nRet = 0;
		nRet = javadti.JPvFreeMkdeClientsData(this.m_conn.getHandle());

		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvFreeMkdeClientData" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvFreeMkdeClientData" + " succeeded");
		}
	}

	/**
	 * This method is used to specifies the client id to disconnect
	 * 
	 * @param clientId
	 *            - client id of the client
	 * @throws DTIException
	 */
	public void disconnectMkdeClient(PVCLIENTID clientId) throws DTIException {
		int nRet;

		nRet = javadti.JPvDisconnectMkdeClient(this.m_conn.getHandle(), clientId);

		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvDisconnectionMkdeClient" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvDisconnectionMkdeClient" + " succeeded");

		}
	}
}
