/*
 * Callback that BtrieveKeySegmentSelectionMgr calls with each selected key segment.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;

public interface BtrieveKeySegmentSelectionListener 
{
	public void selectionChanged(BtrieveSegment segment);
}
