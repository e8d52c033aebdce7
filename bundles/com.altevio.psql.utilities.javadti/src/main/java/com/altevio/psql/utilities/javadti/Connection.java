package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 * A class designed to connect to a local or remote server. An instance of Connection 
 * is passed to many constructors which require or can accept a connection parameter.
 */

public class Connection {

  /**
   * Handle -1 marks the local database; m_bInit stays false, so dispose() on this constant never
   * calls disconnect.
   */
  public static final Connection LOCAL_DB_CONNECTION = new Connection(-1);

  private String m_userName, m_password, m_serverName;
  private Logger m_logger;
  private int m_hConnection;
  private boolean m_bInit;
  private static boolean dtiStarted = false;

  static {
    // The native library must load before any javadti call; if loading fails, this class cannot be
    // initialized.
    System.loadLibrary("javadti");
  }

  private Connection(int handle) {
    m_userName = m_serverName =  m_password = "";
    m_hConnection = handle;
    m_serverName = "";
    m_logger = Logger.getLogger(Connection.class.getName());
    m_bInit = false;
  }


  /** 
   * Constructs a Connection object given the input parameters. Connects to the 
   * designated server.
   * @param serverName is the name of the remote server.
   * @param userName is the name of a user with sufficient priviledges for the 
   * current scope of the DBConnection object.
   * @param password is the password to go with the given user.
   * @param appName is the name of the logger used by this connection.
   */

  public Connection(String serverName, String userName, 
    String password, String appName) throws DTIException {
    m_userName = "";
    m_password = "";
    m_serverName = "";
    m_bInit = false;
    // -99 is the handle used while not connected, and is set again after a failed connect.
    m_hConnection = -99;

    initialize(serverName, userName, password, appName);
  }

  /**
   * If the connection is open, it is disconnected. Then a connection is opened 
   * based on the settings passed in as parameters. For more information on the 
   * connection, see the constructor definition.
   *
   * @param serverName is the name of the remote server.
   * @param userName is the name of a user with sufficient priviledges for the 
   * current scope of the DBConnection object.
   * @param password is the password to go with the given user.
   * @param appName is the name of the logger used by this connection.
   */

  private int initialize(String serverName, String userName, 
    String password, String appName) throws DTIException {

    // A connection still open from an earlier call is closed before the fields are replaced.
    if (m_bInit == true) {
      disconnectServer();
    }

    m_serverName = serverName;
    m_userName = userName;
    m_password = password;
    // m_bInit is set before connecting, so it stays true even if connectServer throws.
    m_bInit = true;

    m_logger = Logger.getLogger(appName);

    start();
    return connectServer();
  }

  /**
   * Disconnects from the server and Frees the Connection object.
   */
 
  public void dispose() throws DTIException {
    if (m_bInit){
      disconnectServer();
      m_bInit = false;
    }
  }

  /**
   * Runs JPvStart once per process, across all connections; synchronized so only one thread can
   * start it.
   */
  public static final synchronized void start() throws DTIException {
    if (dtiStarted)
      return;

    // The flag is set before the native call, so a failed start is not tried again.
    dtiStarted = true;
    int status = javadti.JPvStart();
    if (status != DTICONSTS.P_OK)
      throw new DTIException(status);
  }

  /**
   * Ends the DTI session JPvStart began; the next start() runs JPvStart again.
   */
  public static final synchronized void stop() {
    if (!dtiStarted)
      return;
    dtiStarted = false;
    javadti.JPvStop();
  }

  /** 
   * Connects to the server designated by serverName with a user name, password.
   * See constructor for a description of the parameters.
   * @return a handle to the connection for use in other DTI API calls.
   */

  private int connectServer() throws DTIException {
    // One-element array used as an output parameter for the new handle.
    int[] hConnection = {-99};

    int status = javadti.JPvConnectServer(m_serverName, m_userName, 
      m_password, hConnection);
    if (status == (long)DTICONSTS.P_OK){
      m_hConnection = hConnection[0];
      m_logger.finer("JPvConnectServer Success.");
      m_logger.finer("ServerName:" + m_serverName + " UserName:" + m_userName
        + " Handle:" + m_hConnection);
    }
    else{
      m_logger.finer("JPvConnectServer Failed: " + DTICONSTS.getErrorDesc(status));
      m_hConnection = -99;
      throw new DTIException(status, Messages.get("dti.connect.failed"));
    }
    return m_hConnection;
  }

  /**
   * Disconnects from the server.
   */

  private void disconnectServer() throws DTIException {
    int status =  javadti.JPvDisconnect(m_hConnection);
    if(status == (long)DTICONSTS.P_OK){
      m_logger.finer("JPvDisconnect Success");
    }
    else{
      String err = "JPvDisconnect Failed, Error:" + DTICONSTS.getErrorDesc(status);
      m_logger.finer(err);
      throw new DTIException(status, Messages.get("dti.disconnect.failed"));
    }
  }

  /**
   * Returns the server name associated with the open connection.
   *
   * @param Length - Maximum number of characters to return, a buffer size.
   * @return the server name.
   */

  public String getServerName(int Length) throws DTIException {
    byte[] ServerBuf = new byte[Length];
    long[] Len = {Length};

    int status =  javadti.JPvGetServerName(m_hConnection, Len, ServerBuf);
    if(status == DTICONSTS.P_OK){
      // The byte array is decoded with the platform default charset; trim also strips trailing NUL
      // bytes, since they sort below space.
      m_serverName = new String(ServerBuf);
      m_serverName = m_serverName.trim();
      m_logger.finer("PvGetServerName:" + m_serverName);
    }
    else{
      m_serverName = "";
      m_logger.finer("PvGetServerName Failed: " + DTICONSTS.getErrorDesc(status));
      throw new DTIException(status);
    }
    return m_serverName;
  }

  /**
   * @return the handle for this connection.
   */

  public int getHandle(){
    return m_hConnection;
  }
}
