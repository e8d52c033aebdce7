package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacet;

/**
 * Each IPrivileges obtained here points back to this object through getParent().
 */
public interface IPrivileged extends IFacet, IDatabaseMember
{

  /**
   * Obtain all privileges for all tables and columns in schema of the user
   * that this object represents.
   */
  public abstract IPrivileges getPrivileges()
    throws DBException, LoginException, NotFoundException;

  public abstract IPrivileges getTablePrivileges(String table)
    throws NotFoundException, DBException, LoginException;

  public abstract IPrivileges getViewPrivileges(String view)
    throws NotFoundException, DBException, LoginException;

  public abstract IPrivileges getSPPrivileges(String procedure)
    throws NotFoundException, DBException, LoginException;

  public abstract IPrivileges getTableColumnPrivileges(String table)
    throws NotFoundException, DBException, LoginException;

  /**
   * The table name is required with the column, since a column name is looked up within its table.
   */
  public abstract IPrivileges getColumnPrivileges(String table, String column)
    throws NotFoundException, DBException, LoginException;

  public abstract IPrivileges[] getAllPrivileges()
    throws DBException, LoginException, NotFoundException;

  /**
   * Save privilege grant statements.
   * 
   */
  public abstract void save()
    throws DBException, LoginException;

  /**
   * Undo privilege grant statements.
   * 
   */
  public abstract void undo()
    throws DBException;

  /**
   * Obtain alter statements.
   * 
   */
  public abstract String getAlterStatements();
}
