/*
 * Callback that SQLIndexSelectionMgr calls with each selected index.
 */
package com.altevio.psql.utilities.ddfbuilder.metadata;

import com.altevio.psql.utilities.ddfbuilder.data.SQLIndex;

public interface SQLIndexSelectionListener {
	public void selectionChanged(SQLIndex index);
}
