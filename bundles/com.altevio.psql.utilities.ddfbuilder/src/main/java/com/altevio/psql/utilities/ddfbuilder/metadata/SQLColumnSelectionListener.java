/*
 * Callback that SQLColumnSelectionMgr calls with the selected columns.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;

public interface SQLColumnSelectionListener 
{
	public void selectionChanged(SQLColumn[] scol);
}
