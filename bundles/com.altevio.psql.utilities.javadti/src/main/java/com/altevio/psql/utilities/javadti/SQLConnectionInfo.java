package com.altevio.psql.utilities.javadti;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This keeps necessary SQL connection information used by SQL connection.
 */
public class SQLConnectionInfo {
	/**
	 * One instance per Connection, matched by equals and hashCode, in an unsynchronized HashMap.
	 * Entries are removed only by dispose.
	 */
	private static Map<Connection, SQLConnectionInfo> sqlConnectionInfoMap = new HashMap<Connection, SQLConnectionInfo>();
	// Total SQL connection
	private long m_bTotalConn = 0;
	// Initialized flag
	private boolean m_bInit = false;
	// Handle to use to correspond the SQL connection
	private int m_hConnection = -99;
	// Connection
	private Connection m_conn = null;
	// Logger
	private Logger m_logger;

	/**
	 * Construct the SQL connection information for the given connection
	 * 
	 * @param con
	 *            - Connection whose handle is used for the SQL
	 *            connection
	 * @param logPath
	 *            - Log path
	 * @throws DTIException
	 */
	private SQLConnectionInfo(Connection con, String logPath) throws DTIException {
		// initialization
		this.m_conn = con;
		this.m_logger = Logger.getLogger(logPath);
		// The handle is read once here and kept as an int. Every later native call uses this
		// stored value rather than asking the Connection again.
		this.initialize(con.getHandle());
	}

	/**
	 * Get the SQL connection information for the given connection,
	 * creating it if absent
	 * 
	 * @param con
	 *            - Connection whose handle is used for the SQL
	 *            connection
	 * @param logPath
	 *            - Log path
	 * @throws DTIException
	 */
	public static SQLConnectionInfo getObj(Connection con, String logPath) throws DTIException {
		SQLConnectionInfo obj = SQLConnectionInfo.sqlConnectionInfoMap.get(con);
		if (obj != null) {
			return obj;
		} else {
			obj = new SQLConnectionInfo(con, logPath);
			SQLConnectionInfo.sqlConnectionInfoMap.put(con, obj);
		}
		return obj;
	}

	/**
	 * Initialize the SQL connection information
	 * 
	 * @param hConnection
	 *            - Connection handle to use to corresponding to the SQL
	 *            connection
	 * @throws DTIException
	 */
	private void initialize(int hConnection) throws DTIException {
		// initialize the handle
		this.m_hConnection = hConnection;

		// set initialized flag to true
		this.m_bInit = true;
	}

	/**
	 * Dispose all resources this object includes
	 * 
	 * @throws DTIException
	 */
	public void dispose() throws DTIException {
		// decide if the initialization is done
		if (this.m_bInit) {
			// free data
			this.freeData();
		}

		// Set the total connection to 0
		this.m_bTotalConn = 0;

		// The entry is found by equals on m_conn. After removal, getObj creates a new instance for
		// the same connection.
		Connection con = null;
		for (Connection conn : SQLConnectionInfo.sqlConnectionInfoMap.keySet()) {
			if (conn.equals(this.m_conn)) {
				con = conn;
				break;
			}
		}
		if (con != null) {
			SQLConnectionInfo.sqlConnectionInfoMap.remove(con);
		}
	}

	/**
	 * Get the total SQL connection data
	 * 
	 * @return - Return the total SQL connection number
	 * @throws DTIException
	 */
	public long getCount() throws DTIException {
		// Ensure the initialization is done
		assert (this.m_bInit);

		// m_bInit is always true after construction, because the constructor calls initialize. The
		// assert above only runs with assertions enabled, so this check is what actually guards
		// the call.
		if (this.m_bInit) {

			// The -1 is overwritten on success. On failure an exception is thrown and m_bTotalConn
			// keeps its previous value.
			long[] lpdwConn = { -1 };
			int nRet;

			// Get the total SQL connection in temporary variable
			nRet = javadti.JPvGetSQLConnectionsData(this.m_hConnection, lpdwConn);

			if (DTICONSTS.P_OK != nRet) {
				this.m_logger.finer("JPvGetSQLConnectionsData Failed");
				// throw error with description
				throw new DTIException(nRet);
			}

			// Store the total SQL connection in member variable
			this.m_bTotalConn = lpdwConn[0];

			this.m_logger.finer("JPvGetSQLConnectionsData Success, Connections: " + this.m_bTotalConn);
		}

		// Return the total SQL connection
		return this.m_bTotalConn;
	}

	/**
	 * Get SQL connection information
	 * 
	 * @param index
	 *            - Index of the SQL connection
	 * @param pvsqlconninfo
	 *            - PVSQLConnInfo information data object
	 * @throws DTIException
	 */
	public void getInfo(long index, PVSQLCONNINFO2 pvsqlconninfo) throws DTIException {

		// Ensure that the index is between the range (0 to total SQL)
		assert (index < this.m_bTotalConn) : index; // ensure valid index

		// The bound in the assert uses the count from the last getCount, which is 0 before the
		// first call. With assertions off, an out-of-range index reaches the native call, and a
		// non-OK status is thrown.
		if (this.m_bInit) {
			int nRet;

			// Get the SQL information with given index
			nRet = javadti.JPvGetSQLConnectionInfo(this.m_hConnection, index, pvsqlconninfo);

			// Check if success
			if (DTICONSTS.P_OK != nRet) {

				this.m_logger.finer("JPvGetSQLConnectionInfo Failed");
				// throw error with description
				throw new DTIException(nRet);
			}

			this.m_logger.finer("JPvGetSQLConnectionInfo Success");
		}
	}

	/**
	 * Get SQL connection information in the older structure
	 * 
	 * @param index
	 *            - Index of the SQL connection
	 * @param pvsqlconninfo
	 *            - PVSQLCONNINFO information data object
	 * @throws DTIException
	 */
	public void getInfo(long index, PVSQLCONNINFO pvsqlconninfo) throws DTIException {
		assert (index < this.m_bTotalConn) : index;
		if (this.m_bInit) {
			int nRet = javadti.JPvGetSQLConnectionInfo(this.m_hConnection, index, pvsqlconninfo);
			if (DTICONSTS.P_OK != nRet) {
				this.m_logger.finer("JPvGetSQLConnectionInfo Failed");
				throw new DTIException(nRet);
			}
			this.m_logger.finer("JPvGetSQLConnectionInfo Success");
		}
	}

	/**
	 * Free SQL connection data
	 * 
	 * @throws DTIException
	 */
	private void freeData() throws DTIException {
		// Ensure the initialization is performed
		// before uninitialize
		assert (this.m_bInit);

		if (this.m_bInit) {
			int nRet = 0;

			// Called from dispose whenever m_bInit is set, even if getCount was never called.
			nRet = javadti.JPvFreeSQLConnectionsData(this.m_hConnection);

			// Check if success
			if (DTICONSTS.P_OK != nRet) {

				this.m_logger.finer("JPvFreeSQLConnectionsData Failed");

				// throw error with description
				throw new DTIException(nRet);
			}

			this.m_logger.finer("JPvFreeSQLConnectionsData Success");

		}

	}

	/**
	 * Unlike getCount and getInfo, this does not need getCount to have run first. It uses the
	 * stored handle directly.
	 */
	public void disconnectSQLConnection(PVSQLCONNID sqlConnId) throws DTIException {
		assert (this.m_bInit);

		int nRet = 0;

		// Disconnect the given SQL connection
		nRet = javadti.JPvDisconnectSQLConnection(this.m_hConnection, sqlConnId);

		// Check if success
		if (DTICONSTS.P_OK != nRet) {
			this.m_logger.finer("JPvDisconnectSQLConnection Failed");
			throw new DTIException(nRet);
		}

		this.m_logger.finer("JPvDisconnectSQLConnection Success");
	}

}
