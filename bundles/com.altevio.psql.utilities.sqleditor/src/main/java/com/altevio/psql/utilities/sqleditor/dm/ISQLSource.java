package com.altevio.psql.utilities.sqleditor.dm;

import com.altevio.psql.utilities.core.IDatabase;

import org.eclipse.ui.IEditorPart;

/**
 * An editor whose SQL the execution controller runs: the database it runs in and whether its
 * results go to the data grid.
 */
public interface ISQLSource extends IEditorPart {

	public IDatabase getDatabase();

	public void setDatabase(IDatabase database);

	public boolean hasGridData();
}
