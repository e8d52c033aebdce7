/*
 * Wraps a Table for editing and writes the edits to the server. save runs CREATE TABLE for a table
 * that has no initial state yet. For an existing table it runs the ALTER script built from the
 * recorded differences, then copies the result into the wrapped Table. After certain kinds of
 * changes the metadata is reloaded from the server. saveAs creates a renamed copy without
 * foreign-key constraints.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.ITableModel;

import org.eclipse.core.runtime.CoreException;

public class TableModel extends Table implements ITableModel {

	private Table table;

	TableModel(Table table) {
		super(table);
		this.table = table;
	}

	/**
	 * A new table has no initial state. After CREATE succeeds it snapshots itself, builds a fresh
	 * Table with cleared state, makes that the wrapped table and inserts it into the database's
	 * table list.
	 */
	public boolean save(boolean clearLocks) throws CollisionException,
			DBException {
		String sqlCommands = null;
		
		if (initial == null) {
			sqlCommands = getCreateTableStatement();
			((ServerDatabase) databaseInterface)
					.executeSQLCommands(sqlCommands);
			this.setInitialState();
			Table t = new Table(this);
			t.clearState();
			
			table = t;
			((ServerDatabase)databaseInterface).getTables().insert(t);
		} else {

			// If executing the ALTER throws, the exception propagates after the finally block and
			// updateModelIfNecessary is not reached.
			try {
				sqlCommands = getAlterTableStatement();
				((ServerDatabase) databaseInterface)
						.executeSQLCommands(sqlCommands);
				this.setInitialState();
			} finally {
				// Runs even when the ALTER fails; a CoreException here is logged.
				try {
					table.update(this);
				} catch (CoreException e) {
					DbcorePlugin.getDefault().log(e);
				}
			}
		}
		
		return updateModelIfNecessary(sqlCommands);
	}
	
	private boolean updateModelIfNecessary(String sqlCommands) {
		boolean modelUpdated = false;
		try {
			// Reloads the metadata if the script contains IDENTITY, PRIMARY KEY, a mask clause or
			// MODIFY COLUMN anywhere after its first character (indexOf > 0).
			if (sqlCommands.indexOf("IDENTITY") > 0 
					|| sqlCommands.indexOf("PRIMARY KEY") > 0 
					|| sqlCommands.indexOf(" MASKED WITH ( FUNCTION = ") > 0 
					|| sqlCommands.indexOf(" MODIFY COLUMN ") > 0) {
				this.clearState(); // Clear original state
				load(); // Get new metadata
				modelUpdated = true;
			}				
		} catch (Exception e) {
			DbcorePlugin.getDefault().log(e);
			// A failed reload is logged and still reported as an update.
			modelUpdated = true;
		}
		
		return modelUpdated;
	}

	public void saveAs(String name, boolean clearLocks)
			throws CollisionException, DBException, CoreException {
		name = name.trim();
		
		// When clearLocks is false, a name that matches an existing table's name ignoring case
		// throws before anything runs.
		if (!clearLocks) {
			// check if name already exists
			String[] tables = ((IFacetSet)((ServerDatabase) databaseInterface)
			.getItem("tables")).getNames();
			for (int i = 0; i < tables.length; i++)
				if (name.toLowerCase().equals(tables[i].toLowerCase()))
					 throw new CollisionException("Table " + name + " already exists");			
		}
		
		String oldName = new String(active.name);
		// The name is changed temporarily so that the create statement and the new copy use it.
		// The regex removes the first run of consecutive foreign-key CONSTRAINT lines from that
		// statement.
		active.name = name;
		
		// Remove all referential constraint rules
		String dropSQL = getCreateTableStatement().replaceFirst("(,?\n *CONSTRAINT[^\n]*FOREIGN KEY[^\n]*REFERENCES[^\n]*)+", "");
		
		Table newCopy = new Table(this);
		newCopy.setInitialState();
		// The original name is restored before execution, so this model keeps its own name.
		active.name = oldName;
		((ServerDatabase)databaseInterface).executeSQLCommands(dropSQL);

		((ServerDatabase)databaseInterface).getTables().insert(newCopy);
	}
	
	protected void fireFacetChangeEvent(Object aSource, int aChange) {		
		
	}

	/**
	 * Returns the wrapped Table, which save replaces after a first-time create.
	 */
	public IFacet getDBElement() {
		return table;
	}

	
}
