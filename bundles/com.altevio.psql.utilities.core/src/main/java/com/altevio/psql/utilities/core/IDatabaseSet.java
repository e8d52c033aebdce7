/*
 * Declares two ways to create an IServerDatabase within a facet set: by name and dictionary
 * directory, or by encoding, data file directory, several flags and an int open mode.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

public interface IDatabaseSet extends IFacetSet
{
  public abstract IServerDatabase createDatabase(String name, String dictionaryDirectory) throws DBException;

  public abstract IServerDatabase createDatabase(String encoding, String dataFileDirectory,
          boolean integrityEnforcement, boolean bindToEngine,
          boolean enableAcceleratedMode, boolean isReadOnly, int openMode) throws DBException;
}
