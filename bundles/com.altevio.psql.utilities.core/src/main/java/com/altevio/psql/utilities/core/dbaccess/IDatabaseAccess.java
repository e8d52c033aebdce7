/*
 * Declares the low-level access layer to one database. It covers connection settings such as
 * server, port, credentials, security and encoding, the connection lifecycle, SQL execution
 * through java.sql statements, and catalog reads that return String[] or String[][]. Its int
 * constants name positions inside rows of those arrays, with each group restarting at 0. Seven
 * single-bit masks combine privilege rights into one int.
 */
package com.altevio.psql.utilities.core.dbaccess;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;

import java.sql.ResultSet;
import java.sql.Statement;

public interface IDatabaseAccess
{
  /**
   * Positions 0 to 7 inside one column-description row; for example row[DATA_TYPE] is row[1].
   * Since every group restarts at 0, a constant only has meaning for the row shape its group was
   * made for: INDEX_NAME used on a column row would read NAME.
   */
  public static final int NAME = 0;
  public static final int DATA_TYPE = 1;
  public static final int SIZE = 2;
  public static final int DECIMAL_DIGITS = 3;
  public static final int NULLABLE = 4;
  public static final int CASE = 5;
  public static final int DEFAULT = 6;
  public static final int ASC = 7;

  /**
   * Ten positions, 0 to 9, so a data-type row needs at least ten elements before
   * TYPE_UNSIGNED_ATTRIBUTE can be read. FIXED_PREC_SCALE belongs to this group at 7 despite
   * lacking the TYPE_ prefix.
   */
  public static final int TYPE_NAME = 0;
  public static final int TYPE_PRECISION = 1;
  public static final int TYPE_NULLABLE = 2;
  public static final int TYPE_CASE_SENSITIVE = 3;
  public static final int TYPE_AUTO_INCREMENT = 4;
  public static final int TYPE_MINIMUM_SCALE = 5;
  public static final int TYPE_MAXIMUM_SCALE = 6;
  public static final int FIXED_PREC_SCALE = 7;
  public static final int TYPE_CREATE_PARAMS = 8;
  public static final int TYPE_UNSIGNED_ATTRIBUTE = 9;

  public static final int INDEX_NAME = 0;
  public static final int COLUMN_NAME = 1;
  public static final int NON_UNIQUE = 2;
  public static final int ASC_OR_DESC = 3;
  
  public static final int PK_NAME = 0;
  public static final int PK_TABLE_NAME = 1;
  public static final int PK_COLUMN_NAME = 2;
  
  /**
   * Foreign-key rows carry five positions, two more than index-style and primary-key rows, for the
   * update and delete rules.
   */
  public static final int FK_NAME = 0;
  public static final int FK_TARGET_TABLE_NAME = 1;
  public static final int FK_COLUMN_NAME = 2;
  public static final int UPDATE_RULE = 3;
  public static final int DELETE_RULE = 4;

  /**
   * Two privilege groups share positions 0 to 2: the first for a user or group entry, the second
   * for a file, column and privilege entry. The same index therefore reads different fields
   * depending on the row.
   */
  public static final int PRIVILEGES_USER_ID = 0;
  public static final int PRIVILEGES_USER_NAME = 1;
  public static final int PRIVILEGES_IS_GROUP = 2;
  
  public static final int PRIVILEGES_FILE_NAME = 0;
  public static final int PRIVILEGES_COLUMN_NAME = 1;
  public static final int PRIVILEGES = 2;
  
  /**
   * Each mask sets a different bit, 0 through 6, so any mix of rights fits in 0 to 127. For
   * example, SELECT_BIT | UPDATE_BIT | INSERT_BIT is 1 + 4 + 16 = 21, and 21 & ALTER_BIT (8) is 0,
   * so alter is not included.
   */
  public static final int SELECT_BIT = 1 << 0; 
  public static final int DELETE_BIT = 1 << 1; 
  public static final int UPDATE_BIT = 1 << 2; 
  public static final int ALTER_BIT = 1 << 3; 
  public static final int INSERT_BIT = 1 << 4; 
  public static final int REFERENCES_BIT = 1 << 5; 
  public static final int CREATE_TABLE_BIT = 1 << 6;
  
  /**
   * Seven positions, 0 to 6; unlike the FK group, these rows hold both the PK and the FK column,
   * at 5 and 6.
   */
  public static final int RI_FK_NAME = 0;
  public static final int RI_PK_FNAME = 1;
  public static final int RI_FK_FNAME = 2;
  public static final int RI_UPDATE_RULE = 3;
  public static final int RI_DELETE_RULE = 4;
  public static final int RI_PK_COLUMN = 5;
  public static final int RI_FK_COLUMN = 6;

  public abstract void setServer(String server); 

  public abstract String getServer();

  public abstract void setUserName(String userName);

  public abstract String getUserName();

  public abstract void setPassword(String password);

  public abstract String getPassword();

  public abstract void setSecurity(String location)
    throws DBException;

  public abstract void disableSecurity() 
    throws DBException;
  
  /** 
   * <p>
   * Establishes connection with the given database using the given
   * user names and password that were set.
   * </p>
   * <p>
   * This method should be used to establish an active connection to the 
   * database prior to calling any other service method.
   * </p>
   * 
   * @throws DBException
   * @throws LoginException
   */
  public abstract void connect()
    throws DBException, LoginException;

  public abstract void disconnect()
    throws DBException;

  public abstract boolean isConnected();

  public abstract void executeSQLTransaction(String sqlDdl) 
    throws DBException;

  public abstract void executeDDLCommands(String sqlDdl) 
    throws DBException;

  public abstract Statement createStatement(int type, 
      int concurrency)
    throws DBException;

  public abstract Statement executeSQLCommand(String sql)
    throws DBException;
  
  public abstract Statement executeSQLCommand(String sql, int type, int concurrency)
    throws DBException;
  
  public abstract String[] getAllTableNames(String[] tableTypes)
    throws DBException;

  public abstract ResultSet getTablesResultSet(String[] tableTypes)
    throws DBException;

  public abstract String getDatabaseName()
    throws DBException;

  public abstract String[][] getForeignKeys(String tableName)
    throws DBException;

  public abstract String[][] getIndicies(String tableName)
    throws DBException;

  public abstract String[][] getAllPrimaryKeys()
    throws DBException;

  public abstract String[][] getDataTypes()
    throws DBException;

  public abstract String[][] getPrimaryKeys(String tableName)
    throws DBException;

  public abstract String[][] getColumns(String tableName)
    throws DBException;

  public abstract String[] getTriggers() 
    throws DBException;

  public abstract String[] getTriggerSqlStatement(String tableName) 
    throws DBException;

  public abstract String[][] getAllUsers()
    throws DBException;

  public abstract String[] getUsersByGroup(String name)
    throws DBException;

  /**
   * getGroupContainingUser declares only LoginException, not DBException as the other user and
   * group reads do.
   */
  public abstract String getGroupContainingUser(String user) 
    throws LoginException;

  public abstract String[][] getUserPrivileges(String user, int level) 
    throws DBException;

  /**
   * The metadata version: 1 short (V1), 2 long (V2).
   */
  public abstract int getMetadata();

  public abstract void setEncoding(String encoding);

  public abstract String getEncoding();

  public abstract void setAutoTranslation(boolean autoTranslate);

  public abstract void reconnect()
    throws DBException;

  /**
   * hasValidIndex answers with a boolean and declares no exception, unlike getIndicies.
   */
  public abstract boolean hasValidIndex(String tableName);

  public abstract String[][] getPrimaryKey(String tableName)
    throws DBException;

  public abstract void setPort(String port);

  public abstract java.sql.PreparedStatement prepareStatement(String sql, int type, int concurrency)
    throws DBException;

  public abstract java.sql.CallableStatement prepareCall(String sql, int type, int concurrency)
    throws DBException;

  public abstract String[] getViews() 
    throws DBException, LoginException;

  public abstract String getView(String viewName) 
    throws DBException, LoginException, NotFoundException;

  public abstract String getTrigger(String triggerName) 
    throws DBException, LoginException, NotFoundException;

  public abstract String[] getProcedures() 
    throws DBException, LoginException;

  public abstract String getProcedure(String procedureName) 
    throws DBException, LoginException, NotFoundException;

  public abstract String[] getFunctions() 
    throws DBException, LoginException;

  public abstract String getFunction(String functionName) 
    throws DBException, LoginException, NotFoundException;

  public abstract String[][] getConstraints()
    throws DBException;
}
