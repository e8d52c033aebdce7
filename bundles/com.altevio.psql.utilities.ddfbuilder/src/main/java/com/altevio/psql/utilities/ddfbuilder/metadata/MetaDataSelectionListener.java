/*
 * Callback that MetaDataSelectionMgr calls with each selected metadata item.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

public interface MetaDataSelectionListener 
{
	public void selectionChanged(IMetaData metadata);
}
