/*
 * Declares the contract for one database. It covers setting credentials, connecting and
 * disconnecting, and running SQL through java.sql statements. It also covers reading catalog data
 * such as data types, primary keys, constraints, column names and index validity. It creates
 * tables, groups and users, and reaches the database's tables, groups, users, functions,
 * procedures, views and triggers as sets. It is itself a facet set and a database member, and most
 * lookups declare both DBException and LoginException.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

public interface IDatabase extends IFacetSet, IDatabaseMember
{
  /**
   * These String constants are compile-time constants, so their values are inlined into code that
   * uses them. A changed value reaches callers only when they are recompiled. The static final
   * modifiers are already implied for interface fields.
   */
  static final String GROUPS = "groups";
  static final String USERS = "users";
  static final String VIEWS = "views";
  static final String TABLES = "tables";
  static final String SYSTEM_TABLES = "systemtables";
  static final String TRIGGERS = "triggers";
  static final String SYSTEM = "system";
  static final String STORED_PROCEDURES = "storedprocedures";
  static final String USER_DEFINED_FUNCTIONS = "functions";


  /**
   * login reports its outcome as a boolean, while connect reports failure through DBException or
   * LoginException.
   */
  public abstract boolean login();
  
  public abstract void setSecurity(String directory, boolean enableTryAccessDLLFirst) 
    throws DBException, LoginException;
  
  public abstract ITable createTable(String name) 
    throws DBException, LoginException;

  public abstract IDataType getDataType(String name) 
    throws NotFoundException, DBException, LoginException;
  
  public abstract IDataType[] getAllDataTypes() 
    throws DBException, LoginException;
  
  public abstract IPrimaryKey[] getAllPrimaryKeys() 
    throws DBException, LoginException;
  
  public abstract IPrimaryKey getPrimaryKey(String key) 
    throws NotFoundException, DBException, LoginException;

  public abstract void registerDatabaseEventListener(IDatabaseListener listener);

  public abstract void unRegisterDatabaseEventListener(IDatabaseListener listener);

  public abstract String getDatabaseName() 
    throws DBException;
  
  public abstract void executeSQLTransaction(String sqlDdl) 
    throws DBException, LoginException;
    
  /**
   * The two ints follow the shape of java.sql.Connection.createStatement(int, int), and
   * createPreparedStatement, createCallableStatement and the three-argument executeSQLCommand take
   * the same pair.
   */
  public abstract java.sql.Statement createStatement(int type, int concurrency) 
    throws DBException;
    
  /**
   * Hands back the java.sql.Statement that ran the SQL, so the caller reads results or update
   * counts from it.
   */
  public abstract java.sql.Statement executeSQLCommand(String sql)
    throws DBException, LoginException;

  /**
   * A prepared statement of the SQL; type and concurrency as for createStatement.
   */
  public abstract java.sql.PreparedStatement createPreparedStatement(String sql, int type, int concurrency)
    throws DBException;

  public abstract java.sql.CallableStatement createCallableStatement(String sql, int type, int concurrency)
    throws DBException;
  
  public abstract java.sql.Statement executeSQLCommand(String sql, int type, int concurrency)
    throws DBException, LoginException;

  public abstract void connect()
    throws DBException, LoginException;

  public abstract boolean isSecurityEnabled() 
    throws DBException;
  
  public abstract boolean isConnected();

  public abstract void setCredentials(String userName, String password);

  public abstract boolean disconnect();

  public abstract String getUserName();

  public abstract String getUserPassword();

  public abstract IGroup createGroup(String name) 
    throws CollisionException, DBException;

  public abstract IUser createUser(String userName, String password)
    throws CollisionException, DBException, DBSecurityException, LoginException;

  /**
   * Of the two createUser overloads only this one, which also takes groupName, declares
   * NotFoundException.
   */
  public abstract IUser createUser(String userName, String password, String groupName)
  throws CollisionException, DBException, DBSecurityException, LoginException, NotFoundException;
  
  public abstract void showSystemTables(boolean showSystem);

  public abstract ITableSet getTables();

  /**
   * getGroups and getUsers declare DBException, while the getters for tables, functions,
   * procedures, views and triggers declare no exception.
   */
  public abstract IGroupSet getGroups() throws DBException;

  public abstract IUserSet getUsers() throws DBException;

  public abstract IUserDefinedFunctionSet getFunctions();

  public abstract IStoredProcedureSet getStoredProcedures();

  public abstract IViewSet getViews();

  public abstract ITriggerSet getTriggers();

  public abstract String[][] getConstraints() 
    throws DBException, LoginException;

  public abstract String[] getAllColumnNames(String table)
    throws NotFoundException, DBException, LoginException;

  /**
   * False when the index information of the table cannot be read.
   */
  public abstract boolean hasValidIndexes(String table);

  public abstract String getEncoding();

  public abstract void setEncoding(String encoding);

}
