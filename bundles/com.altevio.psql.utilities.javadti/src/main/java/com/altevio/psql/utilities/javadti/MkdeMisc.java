package com.altevio.psql.utilities.javadti;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class MkdeMisc {

	/**
	 * One instance per Connection, matched by equals and hashCode, in an unsynchronized HashMap.
	 * Nothing in this class removes entries, so instances stay cached for the life of the class.
	 */
	private static Map<Connection, MkdeMisc> mkdeMiscMap = new HashMap<Connection, MkdeMisc>();
	private Connection m_conn;
	private Logger m_logger;

	/**
	 * Constructor
	 * 
	 * @param con
	 * @param logPath
	 */
	private MkdeMisc(Connection con, String logPath) {
		this.m_conn = con;
		this.m_logger = Logger.getLogger(logPath);
	}

	/**
	 * Returns the exact object for connection
	 * 
	 * @param con
	 * @param logPath
	 * @return the object cached for the connection, created if absent
	 */
	public static MkdeMisc getObject(Connection con, String logPath) {
		// logPath takes effect only when the instance is first created. Later calls keep the first
		// logger.
		MkdeMisc obj = MkdeMisc.mkdeMiscMap.get(con);
		if (obj != null) {
			return obj;
		} else {
			obj = new MkdeMisc(con, logPath);
			MkdeMisc.mkdeMiscMap.put(con, obj);
		}
		return obj;
	}

	/**
	 * Gets the extended MKDE comm status.
	 * 
	 * @param pvcommstatex
	 *            -obtain the MKDE comm status data.
	 * @throws DTIException
	 */
	public void getMkdeCommStatEx(PVCOMMSTATEX pvcommstatex) throws DTIException {
		// The caller's object is filled in place by the native call. Any status other than P_OK is
		// thrown as a DTIException carrying that status.
		int nRet;
		nRet = javadti.JPvGetMkdeCommStatEx(this.m_conn.getHandle(), pvcommstatex);
		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeCommStatEx" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeCommStatEx" + " succeeded");
		}
	}

	/**
	 * Gets the extended MKDE usage data.
	 * 
	 * @param pvmkdeusageex
	 *            -obtain the MKDE usage data.
	 * @throws DTIException
	 */
	public void getMkdeUsageEx(PVMKDEUSAGEEX2 pvmkdeusageex) throws DTIException {
		// Same contract as getMkdeCommStatEx: the usage object is filled in place, and a non-OK
		// status is thrown.
		int nRet;
		nRet = javadti.JPvGetMkdeUsageEx(this.m_conn.getHandle(), pvmkdeusageex);
		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeUsageEx" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeUsageEx" + " succeeded");
		}
	}

	/**
	 * Gets the extended MKDE usage data in the older structure.
	 * 
	 * @param pvmkdeusageex
	 *            -obtain the MKDE usage data.
	 * @throws DTIException
	 */
	public void getMkdeUsageEx(PVMKDEUSAGEEX pvmkdeusageex) throws DTIException {
		int nRet;
		nRet = javadti.JPvGetMkdeUsageEx(this.m_conn.getHandle(), pvmkdeusageex);
		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeUsageEx" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeUsageEx" + " succeeded");
		}
	}

	/**
	 * Gets the MKDE server version data.
	 * 
	 * @param pvversion
	 *            -obtain the MKDE server version data.
	 * @throws DTIException
	 */
	public void getMkdeVersion(PVVERSION pvversion) throws DTIException {
		int nRet;
		nRet = javadti.JPvGetMkdeVersion(this.m_conn.getHandle(), pvversion);
		if (nRet != DTICONSTS.P_OK) {
			m_logger.finer("JPvGetMkdeVersion" + " failed");
			throw new DTIException(nRet);
		} else {
			m_logger.finer("JPvGetMkdeVersion" + " succeeded");
		}
	}

}
