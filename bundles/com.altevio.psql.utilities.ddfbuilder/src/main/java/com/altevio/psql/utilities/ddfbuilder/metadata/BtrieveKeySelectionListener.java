/*
 * Callback that BtrieveKeySelectionMgr calls with each selected key.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;

public interface BtrieveKeySelectionListener 
{
	public void selectionChanged(BtrieveKey btk);
}
