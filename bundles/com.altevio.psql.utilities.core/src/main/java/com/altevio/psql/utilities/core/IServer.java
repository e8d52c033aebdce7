package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

/**
 * Server represents any service in which databases can be created 
 * and serviced.
 */
public interface IServer extends IFacetSet
{
  //Open Mode Values
  public static final int OPEN_MODE_NORMAL = 0;
  /**
   * These are distinct codes, not bit flags. EXCLUSIVE is 3, which is not ACCELERATED (1) combined
   * with READONLY (2), so values must not be OR-ed together.
   */
  public static final int OPEN_MODE_ACCELERATED = 1;
  public static final int OPEN_MODE_READONLY = 2;
  public static final int OPEN_MODE_EXCLUSIVE = 3;
  
  /**
   * Creates a database in the engine's catalog, its dictionary in dictionaryPath, optionally with
   * its dictionary files and a DSN of the given open mode (one of the OPEN_MODE constants).
   * databaseEncoding is the code page of the database (0 for the default); connections to it use
   * connectionEncoding, or translate automatically.
   */
  public abstract IServerDatabase createDatabase(String name, String dictionaryPath,
          boolean integrityEnforced, boolean bound, boolean createDDF, boolean createDSN,
          int openMode, boolean longMetadata, int databaseEncoding,
          String connectionEncoding, boolean autoTranslation) throws DBException;

  /**
   * Obtain all of the databases from the server.
   * 
   * @return an array of IServerDatabase
   * @throws DBException
   */
  public abstract IServerDatabase[] getAllDatabases()
    throws DBException;

  /**
   * get String[] of all DSNs
   * 
   * @param serverOnly
   * @return String[] dsnNames
   * @throws DBException
   */
  public abstract String[] getAllDSNs(int serverOnly)
    throws DBException;

  /**
   * Obtain a specific database from the server.
   * 
   * Any of the <code>createDatabase()</code> calls should also return a 
   * IServerDatabase wizard to the caller.
   * 
   * @param name
   * @return an IServerDatabase wizard
   */
  public abstract IServerDatabase getDatabase(String name)
    throws DBException, NotFoundException;
  
  /**
   * Drops a database from the server, accepts "metabase" portal objects such
   * as IServerDatabase, etc.
   * 
   * @param database
   * @return true if drop succeeded, false if did not
   * @throws DBException  if erred trying to drop
   */
  public abstract boolean dropDatabase(IDatabase database, boolean deleteFiles)
    throws DBException;
  
  /**
   * Server configuration parameters.
   * 
   * @throws DBException
   */
  public abstract IConfigurationCategory[] getServerConfigCategories()
    throws DBException;
  
  /**
   * Looks up one category by id. getServerConfigCategories() returns them all and declares
   * DBException, which this method does not.
   */
  public abstract IConfigurationCategory getConfigurationCategory(String id);
  
  public abstract String getUserName();
  
  public abstract boolean isLocal();
  
  /**
   * Severs the connection to the engine.
   */
  public abstract void disconnect();
  
  /**
   * disconnect() returns nothing here, unlike IDatabase.disconnect(), which returns a boolean.
   * This is the way to confirm the connection state afterwards.
   */
  public abstract boolean isConnected();
  
  public abstract String getName();

  public abstract IDatabaseSet getDatabases();

  public abstract String getPassWord();

  /**
   * @throws DBException when the engine does not answer
   */
  public abstract void checkRunning()
    throws DBException;

  public abstract com.altevio.psql.utilities.javadti.Connection getDtiConnection()
    throws DBException;

  /**
   * A reporting engine serves no databases.
   */
  public abstract boolean isReportingEngine();

  public abstract ServerTypeEnum getEngineType()
    throws DBException;
  
  public abstract String getEncoding();
  
  public abstract void setEncoding(String encoding);

  /**
   * Engine version, such as 9.5.204, or 10.19.017, etc.
   */
  public abstract String getEngineVersion()
    throws DBException;

  /**
   * Remove selected DSN entries.
   * @param aliasesToRemove
   * @throws DBException
   */
  public abstract void removeDSNEntries(String[] aliasesToRemove)
    throws DBException;
  
  /**
   * Unlike IDatabase.login(), this declares DBException, so a failure can surface as an exception
   * as well as a false result.
   */
  public abstract boolean login() 
    throws DBException;
}
