package com.altevio.psql.utilities.core;

/**
 * Psql Server Database wizard interface.
 */
public interface IServerDatabase extends IDatabase
{

  public abstract String getDictionaryDirectory();

  /**
   * A database has one dictionary directory but may have several data file directories.
   */
  public abstract String[] getDataFileDirectories();

  // Null allowed - to leave the setting the same
  public abstract void setDictionaryDirectory(String dictDir);

  // Null allowed - to leave the setting the same
  public abstract void setDataFileDirectory(String[] dataDir);

  /**
   * The setter and getter names differ: setEnforceIntegrity pairs with isIntegrityEnforced, and
   * setBound pairs with isBound.
   */
  public abstract void setEnforceIntegrity(boolean booleanValue);

  public abstract void setBound(boolean booleanValue);

  public abstract boolean isBound();

  public abstract boolean isIntegrityEnforced();
  
  public abstract BtrieveSecurityEnum getBtrieveSecurity();
  
  public abstract void setBtrieveSecurity(BtrieveSecurityEnum security);
  
  
  /**
   * Obtain file name connected to the given table.
   * 
   * @param table
   */
  public abstract String getFileName(String table);

  /**
   * Obtain names of DSNs referencing this database.
   */
  public abstract String[] getReferencingDSNEntries()
    throws DBException;

  /**
   * The Btrieve files in a data directory of the database. A DBException carries the DTI status
   * code.
   */
  public abstract String[] getBtrieveFileList(String dataPath)
    throws DBException;

  public abstract com.altevio.psql.utilities.core.util.DBIdentifierLimits getLimitsObj();

  public abstract com.altevio.psql.utilities.core.v9.TableStatModel getTableStat(String table)
    throws DBException;

  /**
   * Reads the catalog properties of the database ahead of their first use.
   */
  public abstract void initProperties();

  /**
   * True for a database with long (V2) metadata.
   */
  public abstract boolean isLongMetadata();

  /**
   * Drops the connection and connects again, asking for credentials if the database is secured.
   */
  public abstract void reconnectWithCredentials()
    throws DBException, LoginException;

  /**
   * Lists the tables of the database anew.
   */
  public abstract void refreshTables()
    throws org.eclipse.core.runtime.CoreException;
}
