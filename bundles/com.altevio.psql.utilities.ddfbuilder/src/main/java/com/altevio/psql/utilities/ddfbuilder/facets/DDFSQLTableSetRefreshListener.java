package com.altevio.psql.utilities.ddfbuilder.facets;

import org.eclipse.core.runtime.CoreException;

/**
 * This interface must be implemented by any object that wishes to be notified
 * of a refresh request
 *
 */
public interface DDFSQLTableSetRefreshListener
{
	/**
	 * Reacts to a refresh request
	 */
	public void refresh()
	  throws CoreException;
}
