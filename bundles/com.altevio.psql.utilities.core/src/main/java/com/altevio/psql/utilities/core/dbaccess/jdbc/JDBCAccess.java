package com.altevio.psql.utilities.core.dbaccess.jdbc;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.dbaccess.IDatabaseAccess;
import com.altevio.psql.utilities.core.v9.ServerDatabase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of IDatabaseAccess that uses the Pervasive PSQL JDBC driver.
 * The metadata version is detected by querying X$Rights: 2 (PSQL v10) if the
 * Xr$type column is available, otherwise 1 (PSQL v9).
 */
public class JDBCAccess
implements IDatabaseAccess {
 /**
  * The PreparedStatements below are created lazily by the query methods and belong to con;
  * connect() clears them whenever a new connection is opened.
  */
 Connection con;
 private String dbURL;	//complete DB URL including server and database name
 String userName = "";
 String password = "";
 String server;
 String database;
 /**
  * -1 means the metadata version has not been probed yet.
  */
 int metadata = -1;
 PreparedStatement attributeValueStatement;
 PreparedStatement securityDBStatement;
 PreparedStatement securityDBCreateStatement;
 PreparedStatement securityColumnsStatement;
 PreparedStatement securityTablesStatement;
 PreparedStatement securityViewStatement;
 PreparedStatement securitySPStatement;
 PreparedStatement securityUsersStatement;
 PreparedStatement viewNamesStatement;
 PreparedStatement viewTextStatment;
 PreparedStatement viewTextTrusteeStatment;
 PreparedStatement procedureNamesStatement;
 PreparedStatement procedureTextStatment;
 PreparedStatement functionNamesStatement;
 PreparedStatement functionTextStatment;
 PreparedStatement getGroupMembersStatement;
 PreparedStatement createUserStatement;
 PreparedStatement constraintsStatement;
 PreparedStatement triggerSqlStatement;
 PreparedStatement triggerSqlStatement2;
 PreparedStatement triggerStatement;
 PreparedStatement fileAttributeStatement;
 PreparedStatement isCaseStatement;
 PreparedStatement indexModifiableStatement;
 /**
  * Default port, used until setTcpPort or setPort changes it; maxConnectionRetries bounds the
  * rounds in retryConnection.
  */
 String tcpPort = "1583"; //Pervasive TCP/IP port
 int maxConnectionRetries = 3; //Maximum number of times to retry a database connection
 private boolean useShmem; //transport=shm
 private boolean autoTranslate;
 private String encoding;
 
 /**
  * Without automatic translation.
  */
 public JDBCAccess(String server, String database, String encoding, boolean useShmem) {
  this(server, database, encoding, useShmem, false);
 }
 
 public JDBCAccess(String server, String database, String encoding, boolean useShmem, boolean autoTranslate) {
  // server, database and encoding must be non-null; they are stored trimmed.
  this.server = server.trim();
  this.database = database.trim();
  this.useShmem = useShmem;
  this.encoding = encoding.trim();
  this.autoTranslate = autoTranslate;
 }
 
 
 /**
  * provide a way to check the metadata version 1 = PSQL v9 or prior. 2 = PSQL v10 or greater
  */
 @Override
 public int getMetadata() {
  if(metadata == -1) {
   try {
    connect();
    // The probe succeeds only where X$Rights has Xr$type. Any failure, including a failed connect,
    // leaves version 1. The result is cached until getUserPrivileges overwrites it.
    executeSQLCommand("select Xr$type from X$rights").close();
    metadata = 2;
    
   } catch (Exception e) {
    metadata = 1;
   }
  }
  return metadata;
 }
 
 
 @Override
 public void setEncoding(String encoding) {
  this.encoding = encoding;
 }
 
 @Override
 public String getEncoding() {
  // While connected, the driver's PvClientEncoding replaces the stored value, so this reports what
  // the open connection uses.
  if(con != null)
   try {
    encoding = con.getClientInfo().getProperty("PvClientEncoding");
   } catch (SQLException e) {
   }
  
  return encoding;
 }
 
 @Override
 public void setAutoTranslation(boolean autoTranslate) {
  this.autoTranslate = autoTranslate;
 }
 
 private String getDbUrl() {
  dbURL = "jdbc:" + "pervasive://" + server + ":" + tcpPort + "/" + database;
  if(useShmem)
   dbURL += ";transport=shm";
  if(autoTranslate)
   dbURL += ";PvTranslate=auto";
  else if (encoding != null)
   dbURL += ";encoding=" + ServerDatabase.getIoName(encoding);
  return dbURL;
 }
 
 /**
  * Returns a new PreparedStatement object containing a pre-compiled SQL statement for this connection.
  * 
  * @param sql
  *            An SQL statement that may contain one or more '?' IN parameter placeholders.
  *            
  * @return	A new PreparedStatment containing the pre-compiled statement.
  * 
  * @exception SQLException
  *                Thrown if a database access error occurs.
  */
 public PreparedStatement prepareStatement(String sql) throws SQLException
 {
  return con.prepareStatement(sql);
 }
 
 /**
  * As prepareStatement(String), with the result set type and concurrency of createStatement.
  */
 @Override
 public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws DBException
 {
  try {
   return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
  } catch (SQLException e) {
   throw new DBException(e);
  }
 }
 
 /**
  * A callable statement (a procedure call) with the given result set type and concurrency.
  */
 @Override
 public synchronized java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws DBException
 {
  try {
   return con.prepareCall(sql, resultSetType, resultSetConcurrency);
  } catch (SQLException e) {
   throw new DBException(e);
  }
 }
 
 /**
  * Connect to the PSQL server using the current server name/IP address connection method and login/password.
  * Does nothing if already connected.
  * 
  * @exception DBException
  *                Cannot connect to the server because the driver is missing or an SQL error occurs.
  * @exception LoginException
  *                Cannot login using current username/password or server address.
  */
 @Override
 public synchronized void connect() throws DBException, LoginException
 {
  if (con == null)
  {
   try {
   
   connectToDatabase();	
   // A new connection makes every cached PreparedStatement stale, since each was prepared on the
   // previous connection. Clearing them makes each query method prepare its statement again on
   // first use.
   attributeValueStatement = null;
   securityDBStatement = null;
   securityColumnsStatement = null;
   securityTablesStatement = null;
   securityViewStatement = null;
   securitySPStatement = null;
   securityDBCreateStatement = null;
   securityUsersStatement = null;
   viewNamesStatement = null;
   viewTextStatment = null;
   viewTextTrusteeStatment = null;
   procedureNamesStatement = null;
   procedureTextStatment = null;
   functionNamesStatement = null;
   functionTextStatment = null;
   getGroupMembersStatement = null;
   createUserStatement = null;
   constraintsStatement = null;
   triggerSqlStatement = null;
   triggerSqlStatement2 = null;
   triggerStatement = null;
   isCaseStatement = null;
   fileAttributeStatement = null;
   indexModifiableStatement = null;
   
   }
   catch (ClassNotFoundException fnfe)
   {
    throw new DBException(fnfe);
   }
   catch (SQLException se)
   {
    DBException te = new DBException(se);
    String sqlState = se.getSQLState();
    // SQLState 28000 is the standard invalid-authorization class, so a rejected user name or
    // password surfaces as LoginException rather than a plain DBException.
    if (sqlState != null
      && (sqlState.equals("28000")))
    {
     throw new LoginException(te);
    }
    throw te;
   }
  }
 }
 
 /**
  * Tells the caller whether to repeat its operation. If the connection still answers
  * createStatement, the failure was not a lost connection, so false is returned and the caller
  * rethrows. Otherwise the old connection is closed, con is cleared and connect() is tried,
  * returning true on success. A failed connect waits one second before the next round. With no
  * connection at all it returns false.
  */
 boolean retryConnection()
 {
  int i = 0;
  while (i < maxConnectionRetries)
  {
   try
   {
    if (con == null) {
     if (i == 0) {return false;}
     connect();
     return true;
    }
    Statement statement = con.createStatement();
    statement.close();
    return false;
   }
   catch (DBException ce)
   {
    try {
     Thread.sleep(1000);
    }
    catch (InterruptedException ie) {}
    i++;
   }
   catch (SQLException nc)
   {
    try {con.close();}
    catch (SQLException c){}
    con = null;
    
    try {
     connect();
     return true;
    }
    catch (DBException ex) {
     try {
      Thread.sleep(1000);
     }
     catch (InterruptedException ie) {}
     i++;
     continue;
    }
   }
   
  }
  
  return false;
 }
 
 /**
  * Logs in to the database as Master (if not already logged in as Master) and then sets the database security.
  * On success the connection stays logged in as Master with the new password.
  * 
  *  @param securityString The Master's new password
  *  
  *  @exception DBException
  *         			Thrown if an error occurs logging in to the database, or an error occurs
  *         			setting security for the database.
  */
 @Override
 public synchronized void setSecurity (String securityString) throws DBException
 {
  // Setting security needs a Master session. The current credentials are saved in locals that
  // shadow the fields inside this block. The old connection is closed only after the Master login
  // has succeeded.
  if (!userName.equals("Master"))
  {
   //save current login info
   String userName = getUserName();
   String password = getPassword();
   //logout as current user
   Connection tempCon = con;
   try
   {
    // con must be null here, or connect() would return at once and keep the old login.
    con = null;
    //login as the Master
    setUserName("Master");
    // Master logs in with an empty password. If that fails, the previous connection and
    // credentials are put back before DBException is thrown.
    setPassword("");
    connect();
   }
   catch (Exception e) 
   {
    //restore old login info
    con = tempCon;
    setUserName(userName);
    setPassword(password);
    throw new DBException(e);
   }
   try {if (tempCon != null) {tempCon.close();}}
   catch (Exception tc) {throw new DBException(tc);} 
  }
  
  //set security to securityString
  while (true)
  {
   // Double quotes inside the password are doubled so the value stays one quoted token. For
   // example pa"ss becomes Set security ="pa""ss".
   String statementString = "Set security =\"" + securityString.replace("\"", "\"\"") + "\"";
   try {executeDDLCommands(statementString);}
   catch (DBException te)
   {
    if (!retryConnection())
    {
     throw te;
    }
    else {continue;}
   }
   // This assigns the field, not the shadowing local, so later reconnects log in as Master with
   // the new password.
   password = securityString;
   return;
  }
 }
 
 /**
  * Disables security on the database using the current connection.
  * 
  * @exception DBException
  *         			Thrown if an error occurs while disabling security for the database.
  */
 @Override
 public synchronized void disableSecurity() throws DBException
 {
  String statementString = "Set security = null";
  while (true)
  {
   try
   {
    executeDDLCommands(statementString);
    return;
   }
   catch (DBException te)
   {
    if (!retryConnection()) {throw te;}
   }
  }
 }
 
 /**
  * Closes the current connection, if any, and connects again using the current settings.
  * 
  * @exception DBException
  *                Cannot close the connection or cannot connect again.
  */
 @Override
 public synchronized void reconnect() throws DBException
 {
  // Only an existing connection is renewed; without one nothing happens. The current credentials
  // are kept.
  if (isConnected())
  {
   if (con != null)
   {
    try {con.close();}
    catch (SQLException e) {throw new DBException(e);}
    finally {con = null;}
   }
   
   connect();
  }
 }
 
 /**
  * Disconnect from the PSQL server and clear the login information.
  * 
  * @exception DBException
  *                An error occurred while closing the connection.
  */
 @Override
 public synchronized void disconnect() throws DBException
 {
  if (con != null)
  {
   // Credentials are cleared before closing, so even a failed close leaves no login and con null.
   try 
   {
    userName = "";
    password = "";
    con.close();
   }
   catch (SQLException e) {throw new DBException(e);}
   finally
   {
    con = null;
   }
  }
  con = null;
 }
 
 /**
  * Return whether the PervasiveSQL is connected.
  * 
  * @return Is connected to the database.  True if connected, false if not.
  */
 @Override
 public synchronized boolean isConnected()
 {
  // Only checks that a connection object exists, not that the server still answers.
  if (con == null)
   return false;
  else
   return true;
 }
 
 /**
  * Loads the Pervasive JDBC driver and opens a connection to the Pervasive SQL Engine.  If the connection is
  * unsuccessful, the method either retries the connection or throws.  On Windows without shared memory an
  * IPX connection is tried as well.
  * 
  * @exception	ClassNotFoundException
  * 						If driver class was not found
  * @exception SQLException
  * 						If there is a problem connecting to the database.
  * 
  */
 private synchronized void connectToDatabase() throws ClassNotFoundException, SQLException
 {
  if (con == null)
  {
   while (true)
   {
    try 
    {
     // Loading the class registers the driver with DriverManager before getConnection is called.
     Class.forName("com.altevio.jdbc.v2.Driver");
    } catch (ClassNotFoundException cnf) {//only thrown if driver is not on the build path
     if (!retryConnection()) {throw cnf;}
     else {continue;}
    }
    while(true)
    {
     try 
     {   
      con = DriverManager.getConnection(getDbUrl(), userName, password);
      return;
     }
     
     catch (SQLException ce) {
      // On Windows (osgi.os is win32) over TCP, a failed connection is tried once more with
      // ;transport=ipx appended. If that also fails, the original TCP error is the one thrown.
      if (!useShmem && System.getProperty("osgi.os").equals("win32")) {
       String ipxUrl = getDbUrl() + ";transport=ipx";
       try
       {
        con = DriverManager.getConnection(ipxUrl, userName, password);
        return;
        
       }
       catch (SQLException ipxCe) {
        if (!retryConnection()) {throw ce;}
        else {return;}  
       }
      }
      else if (!retryConnection()) {throw ce;} 
      else {continue;} 
     }   
    }
   }
  }
 }
 
 /**
  * Returns whether the input string ends outside any (") or (') quoted section. A quote of the other
  * kind inside a section is part of it.
  * 
  * @param s The string to check
  * @return True if every quoted section was closed, false if the string ends inside one.
  */
 private boolean balancedParens(String s)
 {
  boolean balanced = true;
  char quote = '\"';
  for (int i=0, length=s.length(); i<length; i++)
  {
   //check if current character opens a (") or (') section, or closes the open one
   if (balanced ? s.charAt(i)=='\"' || s.charAt(i)=='\'' : s.charAt(i)==quote)
   {
    quote = s.charAt(i);
    //toggle balanced flag
    if (balanced) {balanced = false;}
    else {balanced = true;}
   }
  } 
  return balanced;
 }

 /**
	 * Splits sql code containing several commands delimited by ";" into the single commands. A ";" that lies
	 * inside a double- or single-quoted section is treated as part of the command instead of as a delimiter.
	 * The returned array has one slot per raw segment; unused slots stay null.
	 * 
	 * @param sqlcode
	 *            containing a delimited list of sql commands.
	 * @return the array of sql commands, not including terminators.
	 */
 public String[] getCommands(String sqlcode)
 {
  // String.split drops trailing empty segments, so "a;b;" gives two slots. Empty inner segments,
  // as in "a;;b", stay as "" and are skipped by executeDDLCommands.
  String [] rawOutput = sqlcode.split(";");
  int length = rawOutput.length;
  int j = 0;
  String [] modOutput = new String[rawOutput.length];
  
  // i walks the raw segments and j the output slots. j only advances once per finished command, so
  // merged segments leave null slots at the end. Example: x="p;q";y splits into three raw parts
  // and yields {x="p;q", y, null}.
  for(int i = 0; i < length; i++, j++)
  {
   modOutput[j] = rawOutput[i].trim();
   // Quotes must balance over the whole input, otherwise i runs past the last segment and
   // ArrayIndexOutOfBoundsException is thrown. Segments appended here are not trimmed.
   while (!balancedParens(modOutput[j]))
   {
    i++;
    modOutput[j] += ";";
    modOutput[j] += rawOutput[i];
   }
  }
  
  return modOutput;
 }	
 
 
 
 /**
  * Executes transactions separated by ";" within a single transaction to 
  * ensure that the entire transaction either fails or succeeds.
  * 
  * @param transactions A String of transactions separated by ";".
  * 
  * @exception DBException
  * 						An SQL error occurred while attempting to run the transactions or connection issue occurred.
  */
 @Override
 public synchronized void executeSQLTransaction(String transactions) throws DBException
 {
  //break transactions into individual commands and execute within a transaction
  try
  {
   //turn autocommit off to execute all commands in a single transaction
   con.setAutoCommit(false);
   // Commit happens only if every command succeeded. Any DBException rolls back, and autocommit is
   // restored in finally either way.
   try
   {
    executeDDLCommands(transactions);
    con.commit();
   }
   catch (DBException e)
   {
    //rollback transactions and rethrow exception
    con.rollback();
    throw e;
   }
   finally
   {
    //return autocommit to true
    con.setAutoCommit(true);
   }
  }
  catch (SQLException e) {throw new DBException(e);}
 }
 
 /**
  * Executes the commands separated by ";" in the string statement as a batch.  This method should be used when DDL and/or
  * multiple commands need to be executed at once.
  * 
  * @param transactions A String of commands separated by ";".
  * 
  * @exception DBException
  * 						A connection error occurred.
  */
 @Override
 public synchronized void executeDDLCommands(String transactions) throws DBException
 {
  batch: while(true)
  {
   //execute commands
   Statement batchStmnt = null;
   try
   {
    String [] cmds;
    batchStmnt = con.createStatement();

    cmds = getCommands(transactions);
    for (int i = 0, cl = cmds.length; i <  cl; i++)
    { 
     //add the command if not a null string
     if( (cmds[i] != null) && !cmds[i].equals("") )
     {
      batchStmnt.addBatch(cmds[i]);
     }
    }
    
    while(true) {
     try {
      // A batch failure is repeated only after retryConnection restored the connection. With a
      // working connection the SQL error becomes DBException.
      batchStmnt.executeBatch();
      break;
     }
     catch (SQLException se)
     {
      if (!retryConnection())  { throw new DBException(se);}
      else {continue batch;}
     }
    }
    return;
   }
   catch (SQLException se)
   {
    if (!retryConnection()) 
    {throw new DBException(se);}
    else {continue;}
   }
   finally
   {
    if (batchStmnt != null)
    {
     try {batchStmnt.close();} catch (SQLException ce) {}
    }
   }
  }
 }

 /**
  * Creates a Statement object with the given result set type and concurrency for sending SQL statements to the
  * database.
  * 
  * @param resultSetType
  * 						The result set type, one of the ResultSet.TYPE_* values.
  * @param resultSetConcurrency
  * 						The result set concurrency, one of the ResultSet.CONCUR_* values.
  * 	
  * @return	the new Statement
  * 
  * @exception DBException
  * 						A connection error occurred.
  */
 @Override
 public synchronized Statement createStatement (int resultSetType, int resultSetConcurrency) throws DBException
 {
  Statement statement = null;
  while(true)
  {
   try {
    return con.createStatement(resultSetType, resultSetConcurrency);
   }
   
   catch (SQLException se) {
    if (!retryConnection()) 
    {
     throw new DBException(se);
    }
    else {continue;}
   }
  } 
 }
 
 /**
  * Calls the stored procedure (sp) with the given argument and returns its result set.
  * 
  * @param sp
  *            name of the stored procedure
  * @param view
  * 			argument passed to the stored procedure
  * 
  * @exception DBException
  * 						A connection error occurred.
  * @exception SQLException
  * 						An SQL error occured.
  * @return	returns the result of the query
  */
  public synchronized ResultSet executeSP (String sp, String view) throws DBException, SQLException
  {
   // quote the argument as an SQL string literal
   String viewLiteral = view == null ? null : view.replace("'", "''");
   // Single quotes in the argument are doubled so it stays one string literal, and the first
   // argument is left empty. Example: a'b is sent as call psp_indexes(,'a''b'). A null argument is
   // sent as the text 'null'.
   Statement statement = executeSQLCommand ("call " + sp + "(,'" + viewLiteral +"')", ResultSet.TYPE_SCROLL_INSENSITIVE
     , ResultSet.CONCUR_READ_ONLY);
   statement.closeOnCompletion();
   return statement.getResultSet();
  }

 /**
  * Given a string sql statement, creates a forward-only Statement object with read-only access, executes the
  * statement and returns it.
  * 
  * @param sqlQuery
  *            A string containing a valid SQL statement to be executed.
  * @return	returns the executed statement
  * @exception DBException
  * 						A connection error occurred.
  */
 @Override
 public synchronized Statement executeSQLCommand (String sqlQuery) throws DBException
 {
  return executeSQLCommand(sqlQuery, ResultSet.TYPE_FORWARD_ONLY
    , ResultSet.CONCUR_READ_ONLY);
 }

 /**
  * Given a string sql statement, creates a Statement object, executes the statement and returns it.
  * 
  * @param sqlQueryString
  *            A string containing a valid SQL statement to be executed.
  * @param resultSetType
  * 					Type of ResultSet object to return. Takes on the anyone of the following values:
  * 										ResultSet.TYPE_FORWARD_ONLY,
  * 										ResultSet.TYPE_SCROLL_INSENSITIVE, or
  * 										ResultSet.TYPE_SCROLL_SENSITIVE.
  * @param resultSetConcurrency
  * 					Specifies the result set concurrency mode value. Takes on the anyone of the following values:
  * 										ResultSet.CONCUR_READ_ONLY or
  * 										ResultSet.CONCUR_UPDATABLE.
  * 	
  * @return	returns the executed statement
  * 
  * @exception DBException
  * 						An SQL error or a connection error occurred.
  */
 @Override
 public synchronized Statement executeSQLCommand (String sqlQueryString, int resultSetType, int resultSetConcurrency) throws DBException
 {
  Statement statement = null;
  
  while (true)
  {
   try 
   {
    statement = con.createStatement(resultSetType, resultSetConcurrency);
    statement.execute(sqlQueryString);
    // The caller owns the returned Statement and must close it; getMetadata closes its probe at
    // once.
    return statement;
   }
   
   catch (SQLException se) 
   {

    // A created statement means the connection worked and execute failed on the SQL itself. It is
    // closed and reported without a reconnect. Only a failure in createStatement goes through
    // retryConnection.
    if (statement != null)
    {
     try {statement.close();}
     catch (SQLException sqlEx) {}
     throw new DBException(se);
    }
    if (!retryConnection()) 
    {
     throw new DBException(se);
    }
   }
  }
 }
 
 /**
  * Gets the names of all tables of the given types in the database.
  * 
  * @param tabletype the table types to include, e.g. {'SYSTEM TABLE'} or {'TABLE'}.
  * 
  * @return	Returns an array of the table names.
  * 
  * @exception DBException
  * 						A connection error occurred.
  */ 
 @Override
 public synchronized String [] getAllTableNames(String [] tabletype) throws DBException
 {
  ArrayList<String> tables = new ArrayList<String>(100);

  while (true)
  {
   try
   {
    tables.clear();
    // Column 3 of getTables is TABLE_NAME.
    ResultSet result = con.getMetaData().getTables(null, null, null, tabletype);
    result.setFetchSize(200);
    while (result.next()) 
    {
     tables.add(result.getString(3));
    }
    result.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException (e);
    }
    else {continue;}
   }
   String [] names = new String[tables.size()];
   tables.toArray(names);
   return names;
  }
 }
 
 /**
  * Gets all tables of the given types in the database.
  * 
  * @param tabletype the table types to include, e.g. {'SYSTEM TABLE'} or {'TABLE'}.
  * 
  * @return	Returns the table metadata result set.
  * 
  * @exception DBException
  * 				A connection error occurred.
  */ 
 @Override
 public synchronized ResultSet getTablesResultSet(String [] tabletype) throws DBException
 {
  ResultSet result = null;

  while (true) {
   try
   {
    result = con.getMetaData().getTables(null, null, null, tabletype);
    result.setFetchSize(200);
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException (e);
    }
    else {continue;}
   }
   return result;
  }
 }
 
 /**
  * Given a table name, returns the foreign keys defined on that table.
  * 
  * @param tableName The name of the table.
  * 
  * @return A 2D array of Strings containing the name of the foreign key constraint, the name of the referenced 
  * primary table, the foreign key column, the update rule and the delete rule, for each foreign key.
  * 
  * @exception DBException
  * 				A connection error occurred.
  */
 @Override
public synchronized String [][] getForeignKeys(String tableName) throws DBException
 {
  ArrayList<String[]> keys = new ArrayList<String[]>(100);
  
  while (true) 
  {
   try
   {
    // UPDATE_RULE and DELETE_RULE are numeric DatabaseMetaData codes, returned here in their
    // string form.
    ResultSet foreignKeys = con.getMetaData().getImportedKeys(null, null, tableName);
    while (foreignKeys.next())
    {
     String [] foreignKey = new String[5];
     foreignKey[0] = foreignKeys.getString("FK_NAME");
     foreignKey[1] = foreignKeys.getString("PKTABLE_NAME");
     foreignKey[2] = foreignKeys.getString("FKCOLUMN_NAME");
     foreignKey[3] = foreignKeys.getString("UPDATE_RULE");
     foreignKey[4] = foreignKeys.getString("DELETE_RULE");
     keys.add(foreignKey);
    }
    foreignKeys.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   String [][] foreignKeys = new String[keys.size()][5];
   keys.toArray(foreignKeys);
   return foreignKeys;
  }
  
  
 }
 
 /**
  * Tests if the index information of a given table can be read.
  * @param tableName The name of the table.
  * @return True if the index is good, false if otherwise.
  */
  @Override
 public boolean hasValidIndex(String tableName)
 {
  try
  {
   // True when the read succeeds or when retryConnection restored the connection; the read is not
   // repeated after a reconnect. False when the error was not a lost connection or the reconnect
   // failed.
   con.getMetaData().getIndexInfo(null,null, tableName, false, false).close();
  }
  catch(Exception e)
  {
   if(!retryConnection())
   {
    return false;
   }
  }
  return true;
 }
 
 /**
  * Given a table name, this method finds all indices corresponding with the table, and an associated field for every index,
  * and returns the result in a 2D array of strings.
  * 
  * @param tableName The name of the table whose indices are to be found.
  * 
  * @return A 2D array of string containing the index name, the column, whether duplicates are allowed, whether the index 
  * is updatable, the sort order and whether the index is partial ("1") or not ("0"), for every index on the table.
  * 
  * @exception DBException
  * 				A connection error occurred. 
  */
 @Override
public synchronized String [][] getIndicies(String tableName) throws DBException
 {
  int ncol = 6;
  while (true)
  {
   // The list is recreated on each pass, so rows from a failed pass are not kept.
   ArrayList<String[]> indices = new ArrayList<String[]>(100);    
   try
   {
    // psp_indexes receives the table name as its second argument through executeSP.
    ResultSet result = this.executeSP ("psp_indexes", tableName);
    while (result.next())
    {
     String [] index = new String[ncol];
     index[0] = result.getString("INDEX_NAME");
     index[1] = result.getString("COLUMN_NAME");
     index[2] = result.getString("DUPLICATES_ALLOWED");
     index[3] = result.getString("UPDATABLE").trim();
     index[4] = result.getString("ASC_DESC");
     // One extra X$Index query per index row.
     index[5] = isIndexPartial(tableName, index[0]);
     indices.add(index);
    }
    result.close();
   }
   catch (Exception e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   String [][] allIndices = new String[indices.size()][ncol];
   indices.toArray(allIndices);
   return allIndices;
  }
 }
 
 /**
  * Method to get the primary keys of all tables in the database.
  * 
  * @return	A 2D array of string containing the primary key index name, table the primary key references, and the column it 
  * references, for every primary key in the database.
  * 
  * @exception DBException
  * 						A connection error occurred.
  */
 @Override
public synchronized String [][] getAllPrimaryKeys() throws DBException
 {
  ArrayList<String[]> primaryKeys = new ArrayList<String[]>(100);
  int ncol = 3;
  while (true)
  {
   try 
   {
    DatabaseMetaData meta = con.getMetaData();
    String [] tableType = {"TABLE"};
    ResultSet tableResult = meta.getTables(null, null, null, tableType);
    while (tableResult.next())
    {
     // One getPrimaryKeys call per table of type TABLE.
     ResultSet keysInTable = meta.getPrimaryKeys(null, null, tableResult.getString("TABLE_NAME"));
     while(keysInTable.next())
     {
      String [] primaryKey = new String[ncol];
      primaryKey[0] = keysInTable.getString("PK_NAME");
      primaryKey[1] = keysInTable.getString("TABLE_NAME");
      primaryKey[2] = keysInTable.getString("COLUMN_NAME");
      primaryKeys.add(primaryKey);
     }
     keysInTable.close();
    }
    tableResult.close();
   }
   catch (SQLException e) {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   String [][] allKeys = new String[primaryKeys.size()][ncol];
   primaryKeys.toArray(allKeys);
   return allKeys;  
  }
 }


 /**
  * Given a table name, this method finds the primary Keys on the table.
  * 
  * @param tableName Name of the table whose primary key is to be found.
  * 
  * @return A 2D array of string containing the primary key index name, the table name, and the column it 
  * references, for every primary key column of the table.
  * 
  * @exception DBException
  * 				A connection error occurred. 
  */
 @Override
public synchronized String [][] getPrimaryKey(String tableName) throws DBException
 {
  ArrayList<String[]> primaryKeys = new ArrayList<String[]>(10);
  int ncol = 3;
  while (true)
  {
   try 
   {
    ResultSet keysInTable = con.getMetaData().getPrimaryKeys(null, null, tableName);
    while(keysInTable.next())
    {
     String [] primaryKey = new String[ncol];
     primaryKey[0] = keysInTable.getString("PK_NAME");
     primaryKey[1] = keysInTable.getString("TABLE_NAME");
     primaryKey[2] = keysInTable.getString("COLUMN_NAME");
     primaryKeys.add(primaryKey);
    }
    keysInTable.close();
   }
   catch (SQLException e) {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   String [][] allKeys = new String[primaryKeys.size()][ncol];
   primaryKeys.toArray(allKeys);
   return allKeys;  
  }
 }
 
 /**
  * Gets the data types supported by the connection.
  * 
  * @return A 2D string array with one row per type; the elements of each row are ordered like so:<ol>
  * <li> TYPE_NAME, String ==> Type name </li>
  * <li> PRECISION, int => precision</li>
  * <li> NULLABLE, short => can you use NULL for this type?
  * 	<ul>
  * 		<li>typeNoNulls          does not allow NULL values</li>
  *			<li>typeNullable         allows NULL values</li>
  *			<li>typeNullableUnknown  nullability unknown</li>
  * 	</ul>
  * </li>
  * <li> CASE_SENSITIVE, boolean ==> is it case sensitive? </li>
  * <li> AUTO_INCREMENT, boolean ==> can it be an auto increment field? </li>
  * <li> MINIMUM_SCALE, short ==> minimum scale supported </li>
  * <li> MAXIMUM_SCALE, short ==> maximum scale supported </li>
  * <li> FIXED_PREC_SCALE, boolean ==> can it be a money value? </li>
  * <li> CREATE_PARAMS, String ==> parameters used in creating the type (may be null) </li>
  * <li> UNSIGNED_ATTRIBUTE, boolean ==> is it unsigned? </li>
  * </ol>
  * 
  * @exception  DBException
  * 						An SQL error occurred of a connection error occurred.
  */
 @Override
 public synchronized String [][] getDataTypes () throws DBException
 {
  while (true)
  {
   try
   {
    DatabaseMetaData meta = con.getMetaData();
    ArrayList<String[]> allFields = new ArrayList<String[]>(100); 
    int ncol = 10;
    ResultSet allFieldTypes = meta.getTypeInfo();
    while (allFieldTypes.next())
    {
     String [] fieldInfo = new String[ncol];
     int i = 0;
     // The order set by i matches the javadoc. Numeric and boolean columns are read with
     // getString.
     fieldInfo[i] = allFieldTypes.getString("TYPE_NAME"); i++;
     fieldInfo[i] = allFieldTypes.getString("PRECISION"); i++;
     fieldInfo[i] = allFieldTypes.getString("NULLABLE"); i++;
     fieldInfo[i] = allFieldTypes.getString("CASE_SENSITIVE"); i++;
     fieldInfo[i] = allFieldTypes.getString("AUTO_INCREMENT"); i++;
     fieldInfo[i] = allFieldTypes.getString("MINIMUM_SCALE"); i++;
     fieldInfo[i] = allFieldTypes.getString("MAXIMUM_SCALE"); i++;
     fieldInfo[i] = allFieldTypes.getString("FIXED_PREC_SCALE"); i++;
     fieldInfo[i] = allFieldTypes.getString("CREATE_PARAMS"); i++;
     fieldInfo[i] = allFieldTypes.getString("UNSIGNED_ATTRIBUTE");
     allFields.add(fieldInfo);
    }
    allFieldTypes.close();
    String [][] types = new String[allFields.size()][ncol];
    allFields.toArray(types);
    return types;
   }
   catch (SQLException e) {
    if (!retryConnection()) {throw new DBException (e);}
   }
  }
 }
 
 /**
  * Given a table name, this method finds the primary keys on the table.
  * 
  * @param tableName The name of the table whose primary key is to be found.
  * 
  * @return	A 2D array of string containing the primary key index name and the column it references, for every primary 
  * key column of the table.
  * 
  * @exception DBException
  * 						An SQL error occurred of a connection error occurred.
  */
 @Override
 public synchronized String [][] getPrimaryKeys(String tableName) throws DBException
 {
  ArrayList<String[]> primaryKeys = new ArrayList<String[]>(100);
  int ncol = 2;
  while (true)
  {
   try 
   {
    ResultSet keysInTable = con.getMetaData().getPrimaryKeys(null, null, tableName);
    while(keysInTable.next())
    {
     String [] primaryKey = new String[ncol];
     primaryKey[0] = keysInTable.getString("PK_NAME");
     primaryKey[1] = keysInTable.getString("COLUMN_NAME");
     primaryKeys.add(primaryKey);
    }
    keysInTable.close();
   }
   catch (SQLException e) {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   String [][] allKeys = new String[primaryKeys.size()][ncol];
   primaryKeys.toArray(allKeys);
   return allKeys;  
  }
 }

 /**
  * Method to get all columns in a table.
  *
  * @param tableName Name of table whose columns are to be found.
  * 
  * @return A 2D array of String containing the name of every field in the table, and the field type name, size of the 
  * field, number of decimal places in the field, whether it is nullable, whether it is case sensitive, it's default value, 
  * and it's alternate collating sequence name, in that order, for every column in the table.
  * 
  * @exception DBException
  * 		An SQL error occurred of a connection error occurred.
  */
 @Override
public synchronized String [][] getColumns(String tableName) throws DBException {
  int ncol = 8;
  ArrayList<String[]> listOfColumns = new ArrayList<String[]>(100);
  // Computed once before the loop, since it depends only on the table.
  boolean isLegacy = isLegacyTable(tableName);
  
  while (true)
  {
   try {
    ResultSet columns = con.getMetaData().getColumns(null, null, tableName, null);
    while (columns.next()) {
     String [] aColumn = new String[ncol];
     aColumn[0] = columns.getString("COLUMN_NAME");
     aColumn[1] = columns.getString("TYPE_NAME");
     aColumn[2] = columns.getString("COLUMN_SIZE");
     aColumn[3] = columns.getString("DECIMAL_DIGITS");
     // For a legacy table the nullable entry is the text "NULL" instead of the driver's NULLABLE
     // value.
     if (isLegacy) {
      aColumn[4] = "NULL";
     } else {
      aColumn[4] = columns.getString("NULLABLE");
     }
     // Each column costs two more queries, isCaseSensitive and getAttribute. A DBException from
     // them also goes through retryConnection, because the catch takes any Exception.
     aColumn[5] = isCaseSensitive(tableName, aColumn[0]);
     aColumn[6] = columns.getString("COLUMN_DEF");
     aColumn[7] = getAttribute(tableName, aColumn[0], "O");
     listOfColumns.add(aColumn);
    }
    columns.close();
   } catch (Exception ex) {
    if (!retryConnection())  { throw new DBException(ex);}
    else {continue;}
   }
   break;
  }
  

  String [][] allColumns = new String[listOfColumns.size()][ncol];
  listOfColumns.toArray(allColumns);
  return allColumns;  
 }

 /**
  * Returns the current user name for the connection.
  * @return	Returns the username used to login to the server.
  */
 @Override
 public String getUserName()
 {
  return userName;
 }

 /**
  * Set the user name of the current PSQL user.  Note, this does not affect the login.
  * 
  * @param n	Username to be used on the server
  */
 @Override
 public void setUserName(String n)
 {
  userName = n;
 }
 
 /**
  * Looks up the index name in X$Field and joins it to X$Index through Xe$Offset = Xi$Number,
  * reading only part 0 of the index. Returns "1" when bit 0x200 of Xi$Flags is set, else "0". A
  * missing system table (S0002), no row, or a non-numeric value all give "0".
  */
 private String isIndexPartial(String tableName, String fieldName) throws DBException {
	 String Xi_Flags = "";
	 
     while (true) {
        try {
           if (indexModifiableStatement == null) {
              while (true) {
                 try {
                    indexModifiableStatement = con.prepareStatement(
                                                                         "select \"Xi$Flags\" "
                                                                         + " FROM \"X$Index\", \"X$File\", \"X$Field\" "
                                                                         + "where \"X$Index\".\"Xi$File\" = \"X$File\".\"Xf$Id\" "
                                                                         + " and \"X$Index\".\"Xi$Number\" = \"X$Field\".\"Xe$Offset\" "
                                                                         + " and \"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\" "
                                                                         + " and \"X$Index\".\"Xi$Part\" = 0 "
                                                                         + " and \"X$File\".\"Xf$Name\" = ? "
                                                                         + " and \"X$Field\".\"Xe$Name\" = ? ");                                                                                                       
                    break;
                 } catch (SQLException sqle2) {
                    // S0002 means the system table does not exist; the flag is reported as "0"
                    // without a reconnect.
                    if (sqle2.getSQLState().equals("S0002")) {return "0";}
                    if (!retryConnection()) {
                       throw new DBException(sqle2);
                    }
                 }
              }
           }

           indexModifiableStatement.setString(1, tableName);
           indexModifiableStatement.setString(2, fieldName);
           ResultSet columns2 = indexModifiableStatement.executeQuery();
           while (columns2.next()) {
              // Rows are concatenated before parsing, so a single row is expected. No row leaves
              // "" and parsing fails, which returns "0".
              Xi_Flags = Xi_Flags + columns2.getString("Xi$Flags").trim();
           }
           columns2.close();
        } catch (SQLException sqle) {
           if (!retryConnection())  { throw new DBException(sqle); }                     
           else {continue;}
        }
        break;
     }
 
     int flags = 0;
     try {
        flags = Integer.parseInt(Xi_Flags);
     } catch(NumberFormatException nfe) {
        //Ignore
        return "0"; //False
     }
     
     // Example: flags 514 give 514 & 512 = 512, so "1".
     if ((flags & Partial_Index_Flag) == Partial_Index_Flag)
        return "1";
     else
        return "0";
 }
 
 /**
  * Returns "1" when CASE_INSENSITIVE_FLAG is set in the field's Xe$Flags. It returns "0" when that
  * bit is clear, when no row matches, or when the system table is missing (S0002). Example: flags
  * 17 give 17 & 1 = 1, so "1".
  */
 private String isCaseSensitive(String tableName, String columnName) throws DBException
 {
  String Xe_Flags = "";
    while (true) 
    {
     try 
     {
      if (isCaseStatement == null)
      {
       while (true)
       {
        try {
         isCaseStatement = con.prepareStatement(
           "SELECT \"X$File\".\"Xf$Name\", \"X$Field\".\"Xe$Name\", \"X$Field\".\"Xe$Flags\" " +
             " FROM \"X$Field\", \"X$File\" " +
             " WHERE (\"X$Field\".\"Xe$Name\"= ? )" +
             "AND (\"X$File\".\"Xf$Name\"= ? ) AND (\"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\")");
         break;
        }
        catch (SQLException e)
        {
         if (e.getSQLState().equals("S0002")) {return "0";}
         if (!retryConnection()) {throw new DBException(e);}
        }
       }
      }
      // Parameter 1 is the column name and 2 the table name, matching the order in the WHERE
      // clause.
      isCaseStatement.setString(1, columnName);
      isCaseStatement.setString(2, tableName);
      ResultSet columns = isCaseStatement.executeQuery();
      while (columns.next())
      {
       Xe_Flags = Xe_Flags + columns.getString("Xe$Flags").trim();
      }
      columns.close();
      break;
     }
     catch (SQLException e)
     {
      if (!retryConnection()) {throw new DBException(e);}
      continue;
     } 
    }
    
    int flags = 0;
    try {
       flags = Integer.parseInt(Xe_Flags);
    } catch(NumberFormatException nfe) {
       //Ignore
       return "0"; //False
    }
    
    if ((flags & CASE_INSENSITIVE_FLAG) == CASE_INSENSITIVE_FLAG)
       return "1";
    else
       return "0";
 }
 
 /**
  * Bit 0x200 (512) of Xi$Flags is tested by isIndexPartial; bit 0x0001 of Xe$Flags is tested by
  * isCaseSensitive.
  */
 int Partial_Index_Flag = 0x200;
 private final static int CASE_INSENSITIVE_FLAG = 0x0001;
 
 /**
  * True only when the table's X$File row exists and Xf$Flags is exactly 0. No row leaves flags at
  * -1 and gives false, as does S0002.
  */
 private synchronized boolean isLegacyTable(String tableName) throws DBException
 {
  int flags = -1;
  
  while (true) 
  {
   try 
   {
    if (fileAttributeStatement == null)
    {
     while (true)
     {
      try {
       fileAttributeStatement = con.prepareStatement(
         "SELECT \"X$File\".\"Xf$Flags\" " +
           " FROM \"X$File\" " +
           " WHERE (\"X$File\".\"Xf$Name\"= ? )");
       break;
      }
      catch (SQLException e)
      {
       if (e.getSQLState().equals("S0002")) {return false;}
       if (!retryConnection()) {throw new DBException(e);}
      }
     }
    }
    fileAttributeStatement.setString(1, tableName);
    ResultSet resultSet = fileAttributeStatement.executeQuery();
    if (resultSet.next())
    {
     flags = resultSet.getInt("Xf$Flags");
    }
    resultSet.close();
    break;
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    continue;
   } 
  }
  
  if (flags == 0)
  {
   return true;  
  }
  else
  {
   return false;
  }
  
 }

 /**
  * Gets an attribute value for a field from X$Attrib.
  * 
  * @param tableName table the field is in
  * @param fieldName name of the field
  * @param attributeType the attribute type; for 'O' the value is returned as an alternate collating sequence name ending in ".alt"
  * 
  * @return The attribute value
  */
 private synchronized String getAttribute(String tableName, String fieldName, String attributeType) throws DBException
 {
  StringBuffer attributeValue = new StringBuffer("");   
  while (true) 
  {
   try 
   {
    if (attributeValueStatement == null)
    {
     while (true) {
      try {
       attributeValueStatement = con.prepareStatement(
         "SELECT \"X$Field\".\"Xe$Name\", \"X$Attrib\".\"Xa$Attrs\", \"X$Field\".\"Xe$Id\", \"X$File\".\"Xf$Name\", \"X$Attrib\".\"Xa$ASize\", \"X$Attrib\".\"Xa$Type\" " +
           "FROM \"X$Field\",\"X$Attrib\",\"X$File\" " +
            "WHERE (\"X$Field\".\"Xe$Name\"= ? )" +
            "AND (\"X$File\".\"Xf$Name\"= ? ) AND (\"X$Attrib\".\"Xa$Type\"= ? )" +
            "AND (\"X$Field\".\"Xe$Id\" = \"X$Attrib\".\"Xa$Id\")" +
            "         AND (\"X$Field\".\"Xe$File\" = \"X$File\".\"Xf$Id\")");
       break;
      }
      catch (SQLException e)
      {
       if (e.getSQLState().equals("S0002")) {return "";}
       if (!retryConnection()) {throw new DBException(e);}
      }
     }
    }
    attributeValueStatement.setString(1, fieldName);
    attributeValueStatement.setString(2, tableName);
    attributeValueStatement.setString(3, attributeType);
    ResultSet columns = attributeValueStatement.executeQuery();
    while (columns.next())
    {
     // Several rows are joined in order, each trimmed first.
     attributeValue = attributeValue.append(columns.getString("Xa$Attrs").trim());
    }
    columns.close();
    break;
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    continue;
   } 
  }
  // For attribute type O the first character is dropped and at most the next eight are kept,
  // trimmed, with ".alt" appended. Example: "xABCDEFGHIJ" gives "ABCDEFGH.alt"; a one-character
  // value gives ".alt". Other types and empty values are returned as read.
  String attributeStringValue = attributeValue.toString();
  int attributeValueLength = attributeStringValue.length() >= 9 ? 9 : attributeStringValue.length();
  if ((attributeStringValue.length() > 0) && attributeType.equals("O")) {
   attributeStringValue = attributeStringValue.substring(1,attributeValueLength).trim() + ".alt";  
  }
  return attributeStringValue;
 }

 /**
  * Get the current TCP/IP port number.
  * @return The current TCP/IP port number
  * 
  * @see #setTcpPort(String)
  */
 public String getTcpPort()
 {
  return tcpPort;
 }

 /**
  * Set the TCP/IP port number for the connection.  The default port is 1583.
  * @param t	The new port number
  */
 public void setTcpPort(String t)
 {
  // Takes effect at the next connect, when the URL is rebuilt.
  tcpPort = t;
 }

 /**
  * Sets the server address for the connection.
  */
	@Override
	public void setServer (String s)
	{
	 server = s;
	}


 /**
  * Returns the current server address.
  * 
  * @return The current server address
  */
 @Override
public  String getServer()
 {
  return server;
 }

 /**
  * Sets the password for the connection user.
  */
	@Override
	public void setPassword (String pwd)
	{
	 password = pwd;
	}

 /**
  * Returns the password.
  * @return The password.
  */
 
 @Override
public String getPassword()
 {
  return password;
 }

 /**
  * Get the current database name.
  * 
  * @return database name
  */
	@Override
	public String getDatabaseName() throws DBException
	{
	 if (database == null) { throw new DBException("Not connected to a database");}
	 else {return database;}
	}
	
 /**
  * Get a list of all users except Master, their ID, and whether the entry is a group.
  * 
  * @return A 2D array of String containing the ID, username and the group flag, in that order.
  * 
  * @exception DBException
  * 				An SQL error occurred or an connection error occurred.
  */
 @Override
public synchronized String [][] getAllUsers() throws DBException
 {
  ArrayList<String[]> userlist = new ArrayList<String[]>();
  while (true)
  { 
   try 
   {
    if (securityUsersStatement == null)
    {
     while (true) {
      try {
       securityUsersStatement = con.prepareStatement(
         "SELECT \"Xu$Id\", \"Xu$Name\", \"Xu$Flags\"FROM \"X$User\" ORDER BY \"Xu$Id\"");
       break;
      } catch (SQLException e1) {
       if (!retryConnection())  { throw new DBException (e1);}
      }
     }
    }
    
    ResultSet users = securityUsersStatement.executeQuery();
    
    while (users.next())
    {
     int ncol = 3;
     String [] userInfo = new String[ncol];
     // The name is read first so Master can be skipped, ignoring case, before the other columns
     // are read. Bit 0x40 of Xu$Flags is what is reported as the group flag.
     userInfo[1] = users.getString("Xu$Name").trim();
     //Don't include the master user
     if (userInfo[1].equalsIgnoreCase("Master"))
      continue;
     userInfo[0] = users.getString("Xu$Id").trim();
     userInfo[2] = Boolean.toString((users.getInt("Xu$Flags") & 0x40) == 0x40);
     userlist.add(userInfo);
    }
    users.close();
   }
   catch (SQLException e) 
   {  
    if (!retryConnection())  { throw new DBException (e);}
    else {continue;}
   }
   String [][] users = new String[userlist.size()][3];
   
   userlist.toArray(users);
   return users;
  }
 }
 
 /**
  * Returns the privileges of a user on the database and its objects.  
  * Each row is a 3 element String array with the object name, the column name and the privileges. The first row holds
  * the database privileges with empty object and column names.
  * 
  * @param userName	The name of the user whose privileges are to be found.
  * @param level	An integer denoting the version (1 or 2) of the metadata (Pervasive SQL 9 or 10, respectively)
  * @return			A 2D array containing the privileges of the user.
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 @Override
 public synchronized String [][] getUserPrivileges(String userName, int level) throws DBException
 {	 
  //get privileges on entire database
  metadata = level;

  // From here on metadata holds the caller's level instead of the probed value. getMetadata() and
  // every statement prepared later follow it.
  List<String []> privileges = new ArrayList<String []> ();
  // Create flags keep only bits 0x80, 0x100 and 0x200, while getPriviledges only yields bits 0x01
  // to 0x40, so OR-ing the two loses nothing.
  int dbPriviledges = getDBCreatePrivileges(userName, level) | getDBPrivileges(userName, level);
  privileges.add(new String[]{"","",String.valueOf(dbPriviledges)});
  
  //get table privileges
  privileges.addAll(getTablePrivileges(userName));
  //get table columns privileges
  privileges.addAll(getTableColumnPrivileges(userName));
  
  // View and stored procedure rights are only read for level 2.
  if (level == 2) {
   //get view privileges
   privileges.addAll(getViewPrivileges(userName));
   //get stored procedure privileges
   privileges.addAll(getSPPrivileges(userName));
  }
  
  String [][] privList = new String[privileges.size()][3];
  
  for(int i = 0; i < privileges.size(); i++) {
   privList[i] = privileges.get(i);
  }
  
  return privList;
 }
 
 /**
  * Maps X$Rights bits to the output flags. Each output bit is set only when all bits of its mask
  * are present. Example: 0xCA contains 0x40, 0x88, 0x82 and 0xC0 but not 0xA0, 0x84 or 0x90,
  * giving 0x01|0x02|0x04|0x40 = 0x47 (71).
  */
 private int getPriviledges(int privs) {
  int outVal = 0;
  
  if ((privs & 0x40) == 0x40) {
   outVal = outVal | 0x01;
  }
  
  if ((privs & 0x88) == 0x88) {
   outVal = outVal | 0x02;
  }
  
  if ((privs & 0x82) == 0x82) {
   outVal = outVal | 0x04;
  }
  
  if ((privs & 0xA0) == 0xA0) {
   outVal = outVal | 0x08;
  }
  
  if ((privs & 0x84) == 0x84) {
   outVal = outVal | 0x10;
  }
  
  if ((privs & 0x90) == 0x90) {
   outVal = outVal | 0x20;
  }
  
  if ((privs & 0xC0) == 0xC0) {
   outVal = outVal | 0x40;
  }
  
  return outVal;
 }
 
 /**
  * Returns the database user privileges for a given user.
  * @param userName	The name of the user in the database whose privileges are to be found.
  * @param level 	An integer giving the metadata version (1 or 2).
  * 
  * @return The privilege flags of the user on the database.
  * 
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 private synchronized int getDBPrivileges(String userName, int level) throws DBException
 {
  //get user information from X$Rights in the database for the user table
  ResultSet columns = null;
  int privileges = 0;
  try
  {
   if (securityDBStatement == null)
   {
    try {
     // Level 1 rights rows key objects by Xr$Table, level 2 by Xr$Object. The row with object 0
     // and column 0 holds the database-wide rights. The statement is prepared once, with the level
     // of the first call.
     if (level == 1)
     {
      securityDBStatement = con.prepareStatement(
        "SELECT \"Xu$Name\", \"Xr$Rights\" " +
          "FROM \"X$User\", \"X$Rights\" " +
          "WHERE \"Xu$Name\" = ? " +
          " AND \"Xu$Id\" = \"Xr$User\" " +
          " AND \"Xr$Table\" = 0 AND \"Xr$Column\" = 0");
     }
     else if (level == 2)
     {
      securityDBStatement = con.prepareStatement(
        "SELECT \"Xu$Name\", \"Xr$Rights\" " +
          "FROM \"X$User\", \"X$Rights\" " +
          "WHERE \"Xu$Name\" = ? " +
          " AND \"Xu$Id\" = \"Xr$User\" " +
          " AND \"Xr$Object\" = 0 AND \"Xr$Column\" = 0");
     }
     else
     {
      throw new DBException("Unsupported metadata level " + level);
     }
    }
    catch (SQLException e)
    {
     if (!retryConnection()) {throw new DBException(e);}
     return getDBPrivileges(userName, level);
    }
   }
   securityDBStatement.setString(1, userName);
   columns = securityDBStatement.executeQuery();
   // The result of next() is not checked. For a user without a database-wide row getInt throws,
   // and that becomes DBException while the connection still works.
   columns.next();
   
   privileges = getPriviledges(columns.getInt("Xr$Rights"));
  }
  catch (SQLException e)
  {
   // after a restored connection the query is run again
   if (!retryConnection()) {throw new DBException(e);}
   return getDBPrivileges(userName, level);
  } 
  finally 
  {
   try {if (columns != null) {columns.close();}} catch (Exception e){}
  }
  return privileges;
 }
 
 private synchronized int getDBCreatePrivileges(String userName, int level) throws DBException
 {
  ResultSet columns = null;
  int retVal = 0;
  try {
   if (securityDBCreateStatement == null)
   {
    try {
     securityDBCreateStatement = con.prepareStatement(
       "SELECT \"Xu$Flags\" " +
         "FROM \"X$User\" " +
         "WHERE \"Xu$Name\" = ?");
     
    }
    catch (SQLException e) 
    {
     if (!retryConnection()) {throw new DBException (e);}
     return getDBCreatePrivileges(userName, level);
    }
   }
   securityDBCreateStatement.setString(1, userName);
   columns = securityDBCreateStatement.executeQuery();	
   
   columns.next();
   
   int priv = columns.getInt("Xu$Flags");
   
   // Only bits 0x80, 0x100 and 0x200 of Xu$Flags are kept, the same as priv & 0x380. For example
   // 0x1C0 gives 0x180.
   if ((priv & 0x80) == 0x80)
    retVal = retVal | 0x80;
   
   if ((priv & 0x100) == 0x100)
    retVal = retVal | 0x100;
   
   if ((priv & 0x200) == 0x200)
    retVal = retVal | 0x200;
  }
  catch (SQLException e)
  {
   // after a restored connection the query is run again
   if (!retryConnection()) {throw new DBException(e);}
   return getDBCreatePrivileges(userName, level);
  } 
  finally 
  {
   try {if (columns != null) {columns.close();}} catch (Exception e){}
  }
  return retVal;
 }
 
 

 /**
  * Returns the database user table privileges for a given user.
  * 
  * @param userName	The name of the user whose privileges are to be found.
  * 
  * @return A list containing the name of each table and the user privileges on the table.
  * 
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 private synchronized List<String[]> getTablePrivileges(String userName) throws DBException
 {
  
  List<String []> privileges = new ArrayList<String []>();
  ResultSet tablePriviledges = null;
  //get privileges on tables
  while (true)
  {
   
   try {
    if (securityTablesStatement == null)
    {
     while (true)
     {
      try {
       // The statement text follows the metadata version at the time it is first prepared. Level 2
       // also restricts rows to Xr$Type = 1. Table names starting with X$ are left out.
       if (this.getMetadata() == 1)
       { 
        securityTablesStatement = con.prepareStatement(
          "SELECT \"Xf$Name\", \"Xr$Rights\", \"Xr$Table\", \"Xr$Column\" " +
            "FROM \"X$User\", \"X$Rights\", \"X$File\" " +
            "WHERE \"Xu$Name\" = ? " +
            "AND (NOT (\"Xf$Name\" LIKE 'X$%')) " +
            "AND \"Xu$Id\" = \"Xr$User\" " +
            "AND (\"Xf$Id\" = \"Xr$Table\" AND \"Xr$Column\" = 0) " +
            "ORDER BY \"Xf$Name\"");
        break;
       }
       else if (this.getMetadata() == 2)
       {
        securityTablesStatement = con.prepareStatement(
          "SELECT \"Xf$Name\", \"Xr$Rights\", \"Xr$Object\", \"Xr$Column\" " +
            "FROM \"X$User\", \"X$Rights\", \"X$File\" " +
            "WHERE \"Xu$Name\" = ? " +
            "AND (NOT (\"Xf$Name\" LIKE 'X$%')) " +
            "AND \"Xu$Id\" = \"Xr$User\" " +
              "AND (\"Xf$Id\" = \"Xr$Object\" AND \"Xr$Column\" = 0 AND \"Xr$Type\" = 1) " +
            "ORDER BY \"Xf$Name\"");
       }
       break;

      }
      catch (SQLException e)
      {
       // If preparing fails and no connection is restored, the result is an empty list rather than
       // an exception.
       if (!retryConnection())
       { 
        return new ArrayList<String []>(0);
       }
       continue;
      }
     }
    }
    
    // Closes a result set left over from an earlier pass of the retry loop.
    if (tablePriviledges != null) {tablePriviledges.close();}

    securityTablesStatement.setString(1, userName);

    tablePriviledges = securityTablesStatement.executeQuery();
    

    while (tablePriviledges.next())
    {
     String [] priviledge = new String[3];
     priviledge[0] = tablePriviledges.getString("Xf$Name").trim();
     priviledge[1] = "";
     priviledge[2] = String.valueOf(getPriviledges(tablePriviledges.getInt("Xr$Rights")));
     
     privileges.add(priviledge);
    }
    tablePriviledges.close();
    return privileges;
   }
   catch(SQLException sql)
   {
    if (!retryConnection()){throw new DBException(sql);}
   }
   finally 
   {
    if (tablePriviledges != null)
    {
     try {tablePriviledges.close();} catch (Exception e) {}
    }
   }
  }
  
 }
 
 /**
  * Returns the database user view privileges for a given user.
  * 
  * @param userName	The name of the user whose privileges are to be found.
  * 
  * @return A list containing the name of each view and the user privileges on the view.
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 private synchronized List<String[]> getViewPrivileges(String userName) throws DBException
 {
  
  List<String []> privileges = new ArrayList<String []>();
  ResultSet tablePriviledges = null;
  //get privileges on views
  while (true)
  {
   
   try {
    if (securityViewStatement == null)
    {
     while (true)
     {
      try {
       // Xr$Type = 4 selects view rights; view names starting with X$ are left out.
       securityViewStatement = con.prepareStatement(
         "SELECT Xv$Name, Xr$Rights,Xr$Object,Xr$Column " +
           "FROM X$User, X$Rights, X$View " +
           "WHERE Xu$Name =? " +
           "AND (NOT (Xv$Name LIKE 'X$%'))" +
           "AND Xu$Id = Xr$User " +
           "AND (Xv$Id = Xr$Object AND Xr$Column = 0 AND Xr$Type = 4)" +
           "ORDER BY Xv$Name");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new ArrayList<String []>(0);
       }
       continue;
      }
     }
    }
    
    if (tablePriviledges != null) {tablePriviledges.close();}

    securityViewStatement.setString(1, userName);

    tablePriviledges = securityViewStatement.executeQuery();
    

    while (tablePriviledges.next())
    {
     String [] priviledge = new String[3];
     priviledge[0] = tablePriviledges.getString("Xv$Name").trim();
     priviledge[1] = "";
     priviledge[2] = String.valueOf(getPriviledges(tablePriviledges.getInt("Xr$Rights")));
     privileges.add(priviledge);
    }
    tablePriviledges.close();
    return privileges;
   }
   catch(SQLException sql)
   {
    if (!retryConnection()){throw new DBException(sql);}
   }
   finally 
   {
    if (tablePriviledges != null)
    {
     try {tablePriviledges.close();} catch (Exception e) {}
    }
   }
  }
  
 }
 
 /**
  * Returns the database user stored procedure privileges for a given user.
  * 
  * @param userName	The name of the user whose privileges are to be found.
  * 
  * @return A list containing the name of each stored procedure and the user privileges on it.
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 private synchronized List<String[]> getSPPrivileges(String userName) throws DBException
 {
  
  List<String []> privileges = new ArrayList<String []>();
  ResultSet tablePriviledges = null;
  //get privileges on stored procedures
  while (true)
  {
   
   try {
    if (securitySPStatement == null)
    {
     while (true)
     {
      try {
       // Xr$Type = 3 selects stored procedure rights; names starting with X$ are left out.
       securitySPStatement = con.prepareStatement(
         "SELECT Xp$Name, Xr$Rights,Xr$Object,Xr$Column " +
           "FROM X$User, X$Rights, X$proc " +
           "WHERE Xu$Name =? " +
           "AND (NOT (Xp$Name LIKE 'X$%'))" +
           "AND Xu$Id = Xr$User " +
           "AND (Xp$Id = Xr$Object AND Xr$Column = 0 AND Xr$Type = 3)" +
           "ORDER BY Xp$Name");
       break;
      }
      catch (SQLException e)
      {
       e.printStackTrace();
       if (!retryConnection())
       { 
        return new ArrayList<String []>(0);
       }
       continue;
      }
     }
    }
    
    if (tablePriviledges != null) {tablePriviledges.close();}

    securitySPStatement.setString(1, userName);

    tablePriviledges = securitySPStatement.executeQuery();
    

    while (tablePriviledges.next())
    {
     String [] priviledge = new String[3];
     priviledge[0] = tablePriviledges.getString("Xp$Name").trim();
     priviledge[1] = "";
     priviledge[2] = String.valueOf(getPriviledges(tablePriviledges.getInt("Xr$Rights")));

     privileges.add(priviledge);
    }
    tablePriviledges.close();
    return privileges;
   }
   catch(SQLException sql)
   {
    if (!retryConnection()){throw new DBException(sql);}
   }
   finally 
   {
    if (tablePriviledges != null)
    {
     try {tablePriviledges.close();} catch (Exception e) {}
    }
   }
  }
  
 }
 
 /**
  * Returns the database user privileges on the table columns for a given user.
  * 
  * @param user	The name of the user whose privileges are to be found.
  * 
  * @return A list with the table name, column name and the user privileges, for each column with privileges.
  * 
  * @exception DBException
  * 					Thrown if an error occurs getting the privileges
  */
 private synchronized List<String[]> getTableColumnPrivileges(String user) throws DBException
 {
  //get privileges on columns
  ResultSet columnPriviledges = null;
  
  List<String [] > privileges = new ArrayList<String [] >();
  while (true)
  {
   try 
   {
    if (securityColumnsStatement == null)
    {
     while (true)
     {
      try {
       // Only fields with Xe$DataType below 27 are listed, and rights are joined on Xr$Table for
       // metadata version 1 and on Xr$Object for version 2. Table names starting with X$ are left out.
       String rightsObject = (this.getMetadata() == 2) ? "\"Xr$Object\"" : "\"Xr$Table\"";
       securityColumnsStatement = con.prepareStatement(
         "SELECT \"Xf$Name\", \"Xe$Name\",\"Xr$Rights\", " + rightsObject + ", \"Xr$Column\" " +
           "FROM \"X$User\", \"X$Rights\", \"X$File\", \"X$Field\" " +
           "WHERE \"Xu$Name\" = ? " +
           "AND (NOT (\"Xf$Name\" LIKE 'X$%')) " +
           " AND \"Xe$File\" = \"Xf$Id\" AND \"Xe$DataType\" < 27 AND" +
           "\"Xu$Id\" = \"Xr$User\" AND (\"Xf$Id\" = " + rightsObject + ") " +
           " AND (\"Xr$Column\" = \"Xe$Id\")" +
           "ORDER BY \"Xf$Name\", \"Xe$Name\"");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new ArrayList<String []>(0);
       }
       continue;
      }
     }
    }
    
    if (columnPriviledges != null) {columnPriviledges.close();}
    
    securityColumnsStatement.setString(1, user);
    
    
    columnPriviledges = securityColumnsStatement.executeQuery();
    while (columnPriviledges.next())
    {
     String [] priv = new String[3];
     priv[0] = columnPriviledges.getString("Xf$Name").trim();
     priv[1] = columnPriviledges.getString("Xe$Name").trim();
     priv[2] = String.valueOf(getPriviledges(columnPriviledges.getInt("Xr$Rights")));
     
     privileges.add(priv);
    }
    columnPriviledges.close();
    return privileges;
   }
   catch(SQLException sql)
   {
    if (!retryConnection()){throw new DBException(sql);}
   }
   finally 
   {
    if (columnPriviledges != null)
    {
     try {columnPriviledges.close();} catch (Exception e) {}
    }
   }
  }
  
 }


 @Override
public synchronized String [] getViews() throws DBException, LoginException
 {
  ArrayList<String> views = new ArrayList<String>();
  
  while (true)
  {
   try 
   {
    if (viewNamesStatement == null)
    {
     while (true)
     {
      try {
       // Every view in X$View is listed, with names trimmed and none filtered out.
       viewNamesStatement = con.prepareStatement(
         "SELECT \"Xv$Name\" FROM \"X$View\"");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new String[0];
       }
       else {continue;}
      }
     }
    }
    
    ResultSet views1 = viewNamesStatement.executeQuery();
    
    while (views1.next())
    {
     views.add(views1.getString("Xv$Name").trim());
    }
    
    views1.close();
   }
   catch (SQLException e) 
   {	
    if (!retryConnection()) { throw new DBException(e);}
    else {continue;}
   }
   String [] viewNames = new String[views.size()];
   views.toArray(viewNames);
   return viewNames; 
  }
 }
 
 @Override
public synchronized String getView(String viewName) throws DBException, LoginException, NotFoundException
 {
  while (true)
  {
   try
   {
    if (viewTextStatment == null)
    {
     while (true)
     {
      try {
       // The trustee lookup statement is prepared only for version 2, the only branch that uses
       // it.
       if (this.getMetadata() == 2)
       {
        viewTextStatment = con.prepareStatement("SELECT \"Xv$Misc\", \"Xv$Trustee\" FROM \"X$View\" WHERE \"Xv$Name\" = ?");
        viewTextTrusteeStatment = con.prepareStatement("SELECT \"Xu$Name\" FROM \"X$User\" WHERE \"Xu$Id\" = ?");
        break;
       }
       else
       {
        viewTextStatment = con.prepareStatement("SELECT \"Xv$Misc\" FROM \"X$View\" WHERE \"Xv$Name\" = ?");
        break;
       }
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       {
        // If preparing fails and no connection is restored, this is reported as NotFoundException.
        throw new NotFoundException();
       }
       else {continue;}
      }
     }
    }
    viewTextStatment.setString(1,viewName);
    ResultSet view = viewTextStatment.executeQuery();
    if(view.next())
    {
     // Trustee 0 adds WITH EXECUTE AS 'MASTER'. A positive id is resolved to its user name. An id
     // with no match, or a negative value, adds no clause.
     String viewStatement = "CREATE VIEW \"" + viewName + "\" ";
     if (this.getMetadata() == 2)
     {
      int trustee = view.getInt("Xv$Trustee");
      if(trustee == 0)
      {
       viewStatement += "WITH EXECUTE AS 'MASTER' ";
      }
      else if (trustee > 0)
      {
       viewTextTrusteeStatment.setInt(1, trustee);
       ResultSet trusteeSet = viewTextTrusteeStatment.executeQuery();
       if (trusteeSet.next())
       {
        viewStatement += "WITH EXECUTE AS '" + trusteeSet.getString("Xu$Name").trim() + "' ";
       }
       trusteeSet.close();
      }
     }
     viewStatement += "AS ";
     String temp = "";
     temp = view.getString("Xv$Misc");
     // the stored view text ends at the first NUL character
     int index = temp.indexOf(0);
     if(index == -1)
      index = temp.length();
     temp = temp.substring(0, index);
     viewStatement += temp;
     view.close();
     return viewStatement;
    }
    view.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException(e);
    }
    else {continue;}
   }
   throw new NotFoundException();
  }
 }

 @Override
public synchronized String [] getProcedures() throws DBException, LoginException
 {	
  ArrayList<String> procedures = new ArrayList<String>();
  
  while (true)
  {
   try 
   {
    if (procedureNamesStatement == null)
    {
     while (true)
     {
      try {
       // Xp$Flags 0 selects stored procedures; getFunctions uses 1 for functions.
       procedureNamesStatement = con.prepareStatement(
         "SELECT \"Xp$Name\" FROM \"X$Proc\" WHERE \"Xp$Flags\" = 0");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new String[0];
       }
       else {continue;}
      }
     }
    }
    
    ResultSet procs = procedureNamesStatement.executeQuery();
    
    while (procs.next())
    {
     procedures.add(procs.getString("Xp$Name").trim());
    }
    
    procs.close();
   }
   catch (SQLException e) 
   {	
    if (!retryConnection()) { throw new DBException(e);}
    else {continue;}
   }
   String [] procNames = new String[procedures.size()];
   procedures.toArray(procNames);
   return procNames; 
  }
 }
 
 @Override
public synchronized String getProcedure(String procName) throws DBException, LoginException, NotFoundException
 {
  while (true)
  {
   try
   {
    if (procedureTextStatment == null)
    {
     while (true)
     {
      try {
       procedureTextStatment = con.prepareStatement("SELECT \"Xp$Misc\" FROM \"X$Proc\" WHERE \"Xp$Flags\" = 0 AND \"Xp$Name\" = ?");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       {
        throw new DBException(e);
       }
       else {continue;}
      }
     }
    }
    procedureTextStatment.setString(1,procName);
    ResultSet proc = procedureTextStatment.executeQuery();
    if (proc.next())
    {
     return proc.getString("Xp$Misc").trim();
    }
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException(e);
    }
    else {continue;}
   }
   // No matching row gives NotFoundException; getTrigger returns null instead.
   throw new NotFoundException();
  }
 }

 @Override
public synchronized String [] getFunctions() throws DBException, LoginException
 {
  ArrayList<String> functions = new ArrayList<String>();
  
  while (true)
  {
   try 
   {
    if (functionNamesStatement == null)
    {
     while (true)
     {
      try {
       functionNamesStatement = con.prepareStatement(
         "SELECT \"Xp$Name\" FROM \"X$Proc\" WHERE \"Xp$Flags\" = 1");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new String[0];
       }
       else {continue;}
      }
     }
    }
    
    ResultSet functs = functionNamesStatement.executeQuery();
    
    while (functs.next())
    {
     functions.add(functs.getString("Xp$Name").trim());
    }
    
    functs.close();
   }
   catch (SQLException e) 
   {	
    if (!retryConnection()) { throw new DBException(e);}
    else {continue;}
   }
   String [] functNames = new String[functions.size()];
   functions.toArray(functNames);
   return functNames; 
  }
 }
 
 @Override
public synchronized String getFunction(String funcName) throws DBException, LoginException, NotFoundException
 {
  while (true)
  {
   try
   {
    if (functionTextStatment == null)
    {
     while (true)
     {
      try {
       functionTextStatment = con.prepareStatement("SELECT \"Xp$Misc\" FROM \"X$Proc\" WHERE \"Xp$Flags\" = 1 AND \"Xp$Name\" = ?");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       {
        throw new DBException(e);
       }
       else {continue;}
      }
     }
    }
    functionTextStatment.setString(1,funcName);
    ResultSet func = functionTextStatment.executeQuery();
    if (func.next())
    {
     return func.getString("Xp$Misc").trim();
    }
    
    func.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException(e);
    }
    else {continue;}
   }
   throw new NotFoundException();
  }
 }
 
 @Override
public void setPort(String port)
 {
  // Same field as setTcpPort; only the next connection uses it.
  tcpPort = port;
 }

 @Override
public synchronized String [] getUsersByGroup(String grpName) throws DBException
 {
  ArrayList<String> users = new ArrayList<String>();
  
  while (true)
  {
   try
   {
    if (getGroupMembersStatement == null)
    {
     while (true)
     {
      try {
       // Reads the rows that share the Xu$Id of the named entry, leaving out entries with bit
       // 0x40. A group name yields its members, and an unknown name an empty array. The subquery
       // must match at most one row.
       getGroupMembersStatement = con.prepareStatement(
         "SELECT * FROM \"X$User\" WHERE \"Xu$Id\" = (SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?)");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       {
        throw new DBException(e);
       }
       else {continue;}
      }
     }
    }
    getGroupMembersStatement.setString(1, grpName);
    ResultSet memberSet = getGroupMembersStatement.executeQuery();
    while(memberSet.next())
    {
     if((memberSet.getInt("Xu$Flags") & 0x40) != 0x40)
     {
      users.add(memberSet.getString("Xu$Name").trim());
     }
    }
    memberSet.close();
    
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     throw new DBException(e);
    }
    else {continue;}
   }
   String [] userArray = new String[users.size()];
   users.toArray(userArray);
   return userArray;
  }
 }

 @Override
public synchronized String getGroupContainingUser(String usrName)
 {
  while (true)
  {
   try
   {
    if (getGroupMembersStatement == null)
    {
     while (true)
     {
      try {
       // Shares the statement with getUsersByGroup. Returns the first row with bit 0x40 set, or
       // null when none matches or the statement cannot be prepared.
       getGroupMembersStatement = con.prepareStatement(
         "SELECT * FROM \"X$User\" WHERE \"Xu$Id\" = (SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?)");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       {
        return null;
       }
       else {continue;}
      }
     }
    }
    getGroupMembersStatement.setString(1, usrName);
    ResultSet memberSet = getGroupMembersStatement.executeQuery();
    while(memberSet.next())
    {
     if((memberSet.getInt("Xu$Flags") & 0x40) == 0x40)
     {
      String returnString = memberSet.getString("Xu$Name").trim();
      memberSet.close();
      return returnString;
     }
    }
    memberSet.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection())
    {
     return null;
    }
    else {continue;}
   }
   return null;
  }
  
 }

 /**
  * Returns all the constraints on the database
  */
 @Override
public synchronized String [][] getConstraints() throws DBException
 {
  ArrayList<String []> constraints = new ArrayList<String []> ();
  
  while (true)
  {
   try
   {
    if (constraintsStatement == null)
    {
     while (true)
     {
      try {
       // Columns in order: constraint name, primary table, foreign table, update rule, delete
       // rule, primary column, foreign column. Each value is trimmed when read.
       constraintsStatement = con.prepareStatement(
       "SELECT \"Xr$Name\", (SELECT xf$Name FROM x$file WHERE xf$id = b.xr$pid) \"PK Table\", (SELECT xf$name FROM x$file WHERE xf$id = b.xr$fid) \"FK Table\", \"Xr$UpdateRule\", \"Xr$DeleteRule\", (SELECT top 1 xe$name FROM x$field WHERE xe$id in (SELECT xi$field FROM x$index WHERE xi$file = b.xr$pid AND xi$number = b.xr$index) AND xe$file = b.xr$pid ) \"PK Column\", (SELECT top 1 xe$name FROM x$field WHERE xe$id in (SELECT xi$field FROM x$index WHERE xi$file = b.xr$fid AND xi$number = b.xr$findex) AND xe$file = b.xr$fid ) \"FK Column\" FROM x$relate b");
       break;
      }
      catch (SQLException e)
      {
       if (!retryConnection())
       { 
        return new String[0][0];
       }
       else {continue;}
      }
     }
    }
    
    ResultSet constrain = constraintsStatement.executeQuery();
    
    while (constrain.next())
    {
     String [] cons = new String[7];
     for (int i = 0; i < cons.length; i++)
     {
      cons[i] = constrain.getString(i+1).trim();
     }
     
     constraints.add(cons);
    }
    
    constrain.close();
    
   }
   catch (SQLException e) 
   {	
    if (!retryConnection()) { throw new DBException(e);}
    else {continue;}
   }
   String [][] cons = new String[constraints.size()][7];
   int count = 0;
   for (Iterator<String []> i = constraints.iterator(); i.hasNext();)
   {
    cons[count++] = i.next();
   }
   return cons; 
  }
 }
 
 /**
  * Returns all the sql used to create the triggers of a table
  */
 @Override
public String [] getTriggerSqlStatement(String tableName) throws DBException {
  ArrayList<String> tempVector = new ArrayList<String>();
  
  while(true) {
   try
   {
    if (null == triggerSqlStatement)
    {
     while(true) {
      try
      {
       // Xt$Misc is returned untrimmed, one entry per trigger on the table.
       triggerSqlStatement = con.prepareStatement("SELECT \"Xt$Misc\" FROM \"X$Trigger\", \"X$File\" WHERE \"Xt$File\" = \"Xf$Id\" AND \"Xf$Name\" = ?");
       break;
      }
      catch (SQLException sqle)
      {
       if (!retryConnection()) {throw new DBException(sqle);}
      }
     }
    }
    triggerSqlStatement.setString(1, tableName);

    ResultSet trigger = triggerSqlStatement.executeQuery();
    while (trigger.next())
    {
     tempVector.add(trigger.getString("Xt$Misc"));
    }
    trigger.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   
   
   String [] returnString = new String[tempVector.size()];
   tempVector.toArray(returnString);
   
   return returnString;
  }
 }

 /**
  * returns all triggers in the database
  */
 @Override
public String [] getTriggers() throws DBException {
  ArrayList<String> tempVector = new ArrayList<String>();
  
  while(true) {
   try
   {
    if (null == triggerStatement)
    {
     while(true) {
      try
      {
       triggerStatement = con.prepareStatement("SELECT \"Xt$Name\" FROM \"X$Trigger\"");
       break;
      }
      catch (SQLException sqle)
      {
       if (!retryConnection()) {return new String[0];}
      }
     }
    }

    ResultSet trigger = triggerStatement.executeQuery();
    while (trigger.next())
    {
     tempVector.add(trigger.getString("Xt$Name"));
    }
    trigger.close();
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   
   String [] returnString = new String[tempVector.size()];
   tempVector.toArray(returnString);
   
   return returnString;
  }
 }

 /**
  * Returns the sql used to create the trigger
  */
 @Override
public String getTrigger(String triggerName) throws DBException, LoginException {
  while (true) {
   try
   {
    if (null == triggerSqlStatement2)
    {
     while(true) {
      try
      {
       triggerSqlStatement2 = con.prepareStatement("SELECT \"Xt$Misc\" FROM \"X$Trigger\" WHERE \"Xt$Name\" = ?");
       break;
      }
      catch (SQLException sqle)
      {
       if (!retryConnection()) {throw new DBException(sqle);}
      }
     }
    }
    triggerSqlStatement2.setString(1, triggerName);

    ResultSet trigger = triggerSqlStatement2.executeQuery();
    // Stays null when no trigger of that name exists.
    String triggerTxt = null;
    if (trigger.next())
    {
     triggerTxt = trigger.getString("Xt$Misc");
    }
    trigger.close();
    
    return triggerTxt;
   }
   catch (SQLException e)
   {
    if (!retryConnection()) {throw new DBException(e);}
    else {continue;}
   }
   
  }
  
 }
}
