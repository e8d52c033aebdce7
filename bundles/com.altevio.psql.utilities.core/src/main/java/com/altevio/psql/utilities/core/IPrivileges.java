/*
 * Holds one set of privilege flags on a table, column, view or stored procedure. Each right is
 * read through a boolean getter and changed through a setter that declares CollisionException.
 * getParent leads back to the IPrivileged owner.
 */
package com.altevio.psql.utilities.core;

public interface IPrivileges
{
  public abstract String getTableName();
  
  public abstract String getColumnName();

  /**
   * The name of the table, view or procedure the privileges are on.
   */
  public abstract String getName();
  
  public abstract boolean getCreateView();

  /**
   * The setters for create view, create SP, create table, delete, alter and references also
   * declare NotFoundException, while those for select, update, insert, execute and unmask declare
   * only CollisionException.
   */
  public abstract void setCreateView(boolean create)
    throws CollisionException, NotFoundException;

  public abstract boolean getCreateSP();

  public abstract void setCreateSP(boolean create)
    throws CollisionException, NotFoundException;

  /**
   * The right to execute a stored procedure.
   */
  public abstract boolean getExecute();

  public abstract void setExecute(boolean execute)
    throws CollisionException;

  /**
   * The right to see masked column values unmasked.
   */
  public abstract boolean getUnmask();

  public abstract void setUnmask(boolean unmask)
    throws CollisionException;
  
  public abstract boolean getCreateTable();
  
  public abstract void setCreateTable(boolean create)
    throws CollisionException, NotFoundException;

  public abstract boolean getSelect();

  public abstract void setSelect(boolean select)
    throws CollisionException;

  public abstract boolean getDelete();

  public abstract void setDelete(boolean delete)
    throws CollisionException, NotFoundException;

  public abstract boolean getUpdate();

  public abstract void setUpdate(boolean update)
    throws CollisionException;

  public abstract boolean getAlter();

  public abstract void setAlter(boolean alter)
    throws CollisionException, NotFoundException;

  public abstract boolean getInsert();

  public abstract void setInsert(boolean insert)
    throws CollisionException;

  public abstract boolean getReferences();
  
  public abstract void setReferences(boolean references)
    throws CollisionException, NotFoundException;
  
  /**
   * The reverse link to the IPrivileged object, whose get...Privileges methods return instances of
   * this type.
   */
  public abstract IPrivileged getParent();
}
