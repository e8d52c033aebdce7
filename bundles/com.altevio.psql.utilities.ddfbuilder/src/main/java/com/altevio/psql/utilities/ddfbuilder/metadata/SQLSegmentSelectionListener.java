/*
 * Callback that SQLSegmentSelectionMgr calls with each selected segment.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLSegment;

public interface SQLSegmentSelectionListener 
{
	public void selectionChanged(SQLSegment sseg);
}
