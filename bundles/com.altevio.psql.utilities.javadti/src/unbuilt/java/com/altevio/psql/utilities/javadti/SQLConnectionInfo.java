/*
 * Hands out one shared instance that lists and disconnects SQL connections through javadti calls
 * on a handle held in static state. getObj must run first: it stores the handle of the given
 * Connection and sets the logger, and each later call replaces both for every holder of the
 * instance. getCount fetches and caches the total, getInfo reads the entry at an index below that
 * total, and dispose frees the fetched data and resets the count. Each failing status is logged at
 * finer level and thrown as a DTIException.
 */
package com.altevio.psql.utilities.javadti;

public class SQLConnectionInfo {

  private long m_bTotalConn = 0;
  private static boolean m_bInit = false;
  /**
   * Holds -99 until getObj supplies a real handle.
   */
  private static int m_hConnection = -99;
  private static java.util.logging.Logger logger;
  private static SQLConnectionInfo m_Obj = null;
  private static boolean m_bExists = false;

  private SQLConnectionInfo() {
  }

  public static SQLConnectionInfo getObj(Connection connection, String strLogger) throws DTIException {
    if (!m_bExists) {
      m_Obj = new SQLConnectionInfo();
    }
    logger = java.util.logging.Logger.getLogger(strLogger);
    initialize(connection.getHandle());
    m_bExists = true;
    return m_Obj;
  }

  private static void initialize(int hCon) throws DTIException {
    m_hConnection = hCon;
    m_bInit = true;
  }

  public void dispose() throws DTIException {
    if (m_bInit) freeData();
    m_bTotalConn = 0;
  }

  public long getCount() throws DTIException {
    assert (m_bInit);
    if (m_bInit) {
      // The one-element array lets the native call write the count back; -1 is only its starting
      // value.
      long[] lTotCon = { -1 };
      int status = javadti.JPvGetSQLConnectionsData(m_hConnection, lTotCon);
      if (DTICONSTS.P_OK != status) {
        logger.finer("JPvGetSQLConnectionsData Failed");
        throw new DTIException(status);
      }
      m_bTotalConn = lTotCon[0];
      logger.finer("JPvGetSQLConnectionsData Success, Connections: " + m_bTotalConn);
    }
    return m_bTotalConn;
  }

  public void getInfo(long index, PVSQLCONNINFO lpvSQLCONNINFO) throws DTIException {
    // The index is checked against the total from the last getCount, so getCount must run first;
    // with assertions off, an out-of-range index goes straight to native code.
    assert (index < m_bTotalConn) : index;
    if (m_bInit) {
      int status = javadti.JPvGetSQLConnectionInfo(m_hConnection, index, lpvSQLCONNINFO);
      if (DTICONSTS.P_OK != status) {
        logger.finer("JPvGetSQLConnectionInfo Failed");
        throw new DTIException(status);
      }
      logger.finer("JPvGetSQLConnectionInfo Success");
    }
  }

  private void freeData() throws DTIException {
    assert (m_bInit);
    if (m_bInit) {
      int status = javadti.JPvFreeSQLConnectionsData(m_hConnection);
      if (DTICONSTS.P_OK != status) {
        logger.finer("JPvFreeSQLConnectionsData Failed");
        throw new DTIException(status);
      }
      logger.finer("JPvFreeSQLConnectionsData Success");
    }
  }

  public void disconnectSQLConnection(PVSQLCONNID lpvSQLCONNID) throws DTIException {
    assert (m_bInit);
    int status = javadti.JPvDisconnectSQLConnection(m_hConnection, lpvSQLCONNID);
    if (DTICONSTS.P_OK != status) {
      logger.finer("JPvDisconnectSQLConnection Failed");
      throw new DTIException(status);
    }
    logger.finer("JPvDisconnectSQLConnection Success");
  }

}
