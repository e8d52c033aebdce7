package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.ITableModel;

/**
 *
 * TableModel represents a database object as a set of SQL statements.
 * TableModels are used to support changing objects on live tables.
 * 
 */
public class TableModel extends Table implements ITableModel
{
	/** The live database object */
	private Table table;

	/**
	 * Creates a TableModel from another table object.
	 * 
	 * @param object current table information
	 */
	TableModel(final Table object)
	{
		super(object);
		this.table = object;
	}

	/**
	 * Creates or alters the table in the database.
	 * 
	 * @return true if the model was reloaded
	 */
	public boolean save(final boolean create) throws CollisionException,
			DBException
	{
		boolean updated = false;
		String sql = "";
		// A null initial state means the table doesn't exist yet. It is created, its state
		// recorded, and a new live Table is registered.
		if (this.initial == null)
		{
			sql = getCreateTableStatement();
			((ServerDatabase) this.databaseInterface).executeSQLCommands(sql);
			this.setInitialState();
			this.table = new Table(this);
			this.databaseInterface.getTables().insert(table);
		}
		else
		{
			try
			{
				sql = getAlterTableStatement();
				((ServerDatabase) this.databaseInterface).executeSQLCommands(sql);
				this.setInitialState();
			}
			finally
			{
				try
				{
					// The live table is updated from the model even when the ALTER throws, and the
					// exception still propagates.
					this.table.update(this);
				}
				catch (org.eclipse.core.runtime.CoreException e)
				{
					DbcorePlugin.getDefault().log(e);
				}
			}
		}

		// do we need to reload stuff?
		if (sql.indexOf("IDENTITY") > 0  || sql.indexOf("PRIMARY KEY") > 0 )
		{
			// reload everything now
			try
			{
				// After SQL containing IDENTITY or PRIMARY KEY, the model is cleared and reloaded.
				// A failed reload is logged and still returns true.
				this.clearState();
				this.load();
				updated = true;
			}
			catch (Exception e)
			{
				DbcorePlugin.getDefault().log(e);
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * Creates a copy of this table under the given name.
	 */
	public void saveAs(String name, boolean overwrite) throws CollisionException, DBException, org.eclipse.core.runtime.CoreException
	{
		// After trimming, the collision check compares names case-insensitively.
		name = name.trim();
		
		if (!overwrite)
		{
			// check for possible collision before doing anything
			final String[] names = ((IFacetSet) this.databaseInterface
					.getItem("tables")).getNames();
			for (int i = 0; i < names.length; i++)
			{
				if (name.toLowerCase().equals(names[i].toLowerCase()))
					throw new CollisionException("Table " + name
							+ " already exists");
			}
		}
		
		// Since this isn't a live Table we get the statement that recreates it as
		// a new Table. When creating we have to remove the foreign key info that
		// may have been gotten for this Table since those keys are not part of the new Table.
		// This takes the changed name just for the creation and removes the keys just for
		// the creation.  Then changes the name back so that the keys are showing in the current
		// table.
		String oldName = new String(this.active.name);
		// The name is switched only while the CREATE statement and the new Table's snapshot are
		// built, then restored.
		this.active.name = name;
		String createTableCmd = getCreateTableStatement();
		// This removes the first run of consecutive CONSTRAINT…FOREIGN KEY…REFERENCES lines, with
		// any leading comma, so the copy has no foreign keys.
		createTableCmd = createTableCmd.replaceFirst("(,?\n *CONSTRAINT[^\n]*FOREIGN KEY[^\n]*REFERENCES[^\n]*)+", "");
		final Table newTable = new Table(this);
		newTable.setInitialState();
		active.name = oldName;
		// create the new table
		((ServerDatabase) this.databaseInterface).executeSQLCommands(createTableCmd);
		// then add the new table to the list
		// The new table is registered only after the CREATE succeeded.
		this.databaseInterface.getTables().insert(newTable);
	}
	
	/**
	 * Change events are not sent for the model.
	 */
	protected void fireFacetChangeEvent(Object o,int type)
	{
		// nothing here
	}
}
