/*
 * Callback that BtrieveFilePositionMgr calls for each fired position.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

public interface BtrieveFilePositionListener 
{
	public void positionChanged(BtrieveFilePosition bfpospath);
}
