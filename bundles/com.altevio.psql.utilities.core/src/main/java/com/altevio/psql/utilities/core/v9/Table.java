package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.Facet;
import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * A table of a database. The columns, primary key, foreign keys and indexes are read from the
 * engine on first use (a table not yet in a table set is a new one and is not read). The table
 * keeps two states: the initial one, as last read or saved (null for a table never created), and
 * the active one, which the models change. The ALTER statement is the difference of the two.
 */
public class Table extends Facet implements ITable
{
	protected TableState initial;
	protected TableState active;
	protected Database databaseInterface;
	private boolean loaded;
	private final Stack undoStack = new Stack();
	private final Stack redoStack = new Stack();

	Table(String name, Database database)
	{
		super(name);
		this.databaseInterface = database;
		this.active = new TableState(name);
	}

	/**
	 * A copy of the given table (or table model) with copies of both its states.
	 */
	Table(Table source)
	{
		super(source.getName());
		this.databaseInterface = source.databaseInterface;
		this.active = source.active.copy(this);
		this.initial = source.initial == null ? null : source.initial.copy(this);
		this.loaded = source.loaded;
	}

	public String getName()
	{
		return active.name;
	}

	public boolean isPermanent()
	{
		return false;
	}

	public IDatabase getDatabase()
	{
		return databaseInterface;
	}

	public IServer getServer()
	{
		return databaseInterface.getServer();
	}

	/**
	 * Drops what was read, so that the next use reads the table again.
	 */
	public void clearState()
	{
		loaded = false;
	}

	/**
	 * Drops the table in the engine, then removes it from its set.
	 */
	public void delete() throws CoreException
	{
		databaseInterface.dropTable(getName());
		super.delete();
	}

	/**
	 * The saved model changed the table: it is read again on next use.
	 */
	public void update(Object model) throws CoreException
	{
		clearState();
		fireFacetChangeEvent(this, 1);
	}

	public Column[] getAllColumns() throws DBException, LoginException, NotFoundException
	{
		ensureLoaded();
		return (Column[]) active.columns.toArray(new Column[active.columns.size()]);
	}

	public Index[] getAllIndices() throws DBException, LoginException, NotFoundException
	{
		ensureLoaded();
		return (Index[]) active.indexes.toArray(new Index[active.indexes.size()]);
	}

	public Column getColumn(String columnName) throws DBException, LoginException, NotFoundException
	{
		ensureLoaded();
		ColumnModel column = findColumn(columnName);
		if (column == null)
			throw new NotFoundException("Column " + columnName + " does not exist");
		return column;
	}

	public ITableModel getTableModel() throws DBException, LoginException, NotFoundException
	{
		ensureLoaded();
		return new TableModel(this);
	}

	public String getCreateTableStatement()
	{
		StringBuffer sql = new StringBuffer("CREATE TABLE \"");
		sql.append(active.name).append("\"(");
		String separator = "\n";
		for (Iterator it = active.columns.iterator(); it.hasNext();)
		{
			sql.append(separator).append(" ").append(((ColumnModel) it.next()).getCreateTableStatement());
			separator = ",\n";
		}
		String primaryKey = active.primaryKey.getCreateTableStatement();
		if (primaryKey != null)
		{
			sql.append(separator).append(primaryKey);
			separator = ",\n";
		}
		for (Iterator it = active.foreignKeys.iterator(); it.hasNext();)
		{
			sql.append(separator).append(((ForeignKeyModel) it.next()).getCreateTableStatement());
			separator = ",\n";
		}
		sql.append("\n);");
		for (Iterator it = active.indexes.iterator(); it.hasNext();)
			sql.append("\n").append(((IndexModel) it.next()).getCreateStatement());
		return sql.toString();
	}

	/**
	 * The statements that take the table from its initial state to the active one; "" for a table
	 * never created.
	 */
	public String getAlterTableStatement()
	{
		if (initial == null)
			return "";
		Difference diff = new Difference();
		compare(initial.columns, active.columns, diff);
		compare(initial.foreignKeys, active.foreignKeys, diff);
		compare(initial.indexes, active.indexes, diff);
		initial.primaryKey.compare(active.primaryKey, diff);
		return diff.getAlterTableStatement(active.name);
	}

	/**
	 * Models of the initial state missing from the latest one are removals, new ones additions,
	 * and the others are compared field by field.
	 */
	private static void compare(Vector initialModels, Vector latestModels, Difference diff)
	{
		HashMap latestById = new HashMap();
		for (Iterator it = latestModels.iterator(); it.hasNext();)
		{
			ModelComparisonInfo model = (ModelComparisonInfo) it.next();
			latestById.put(model.getId(), model);
		}
		Vector removals = new Vector();
		for (Iterator it = initialModels.iterator(); it.hasNext();)
		{
			ModelComparisonInfo model = (ModelComparisonInfo) it.next();
			ModelComparisonInfo latest = (ModelComparisonInfo) latestById.remove(model.getId());
			if (latest == null)
				removals.add(model);
			else
				model.compare(latest, diff);
		}
		Vector additions = new Vector();
		for (Iterator it = latestModels.iterator(); it.hasNext();)
		{
			ModelComparisonInfo model = (ModelComparisonInfo) it.next();
			if (latestById.containsKey(model.getId()))
				additions.add(model);
		}
		diff.addRemovals(removals);
		diff.addAddition(additions);
	}

	public ColumnModel createColumn()
	{
		ColumnModel column = new ColumnModel(this, uniqueName("Column", active.columns), defaultType());
		active.columns.add(column);
		return column;
	}

	public ForeignKeyModel createForeignKey(String keyName) throws CollisionException
	{
		keyName = keyName.trim();
		if (indexExists(keyName.toLowerCase()))
			throw new CollisionException("The name " + keyName + " is already in use");
		ForeignKeyModel key = new ForeignKeyModel(this, keyName);
		active.foreignKeys.add(key);
		return key;
	}

	public ForeignKeyModel getForeignKey(String keyName) throws NotFoundException
	{
		ForeignKeyModel key = (ForeignKeyModel) find(active.foreignKeys, keyName);
		if (key == null)
			throw new NotFoundException("Foreign key " + keyName + " does not exist");
		return key;
	}

	public IndexModel createIndex()
	{
		IndexModel index = new IndexModel(this, uniqueName("Index", active.indexes));
		active.indexes.add(index);
		return index;
	}

	public IndexModel getIndex(String indexName) throws NotFoundException
	{
		IndexModel index = (IndexModel) find(active.indexes, indexName);
		if (index == null)
			throw new NotFoundException("Index " + indexName + " does not exist");
		return index;
	}

	public void setPrimaryKey(String[] columnNames)
	{
		active.primaryKey.setColumns(columnNames);
	}

	public void removeColumn(String columnName) throws NotFoundException
	{
		ColumnModel column = findColumn(columnName);
		if (column == null)
			throw new NotFoundException("Column " + columnName + " does not exist");
		active.columns.remove(column);
	}

	public void removeIndex(String indexName) throws NotFoundException
	{
		active.indexes.remove(getIndex(indexName));
	}

	/**
	 * The active state becomes the initial one; nothing is left to undo.
	 */
	void setInitialState()
	{
		initial = active.copy(this);
		undoStack.clear();
		redoStack.clear();
	}

	/**
	 * Reads the table from the engine into the active state, which is then the initial one.
	 */
	void load() throws NotFoundException, DBException, LoginException
	{
		active = new TableState(active.name);
		initial = null;
		databaseInterface.loadTable(this);
		loaded = true;
	}

	private void ensureLoaded() throws NotFoundException, DBException, LoginException
	{
		if (!loaded && getParent() != null)
			load();
	}

	void clearRedoStack()
	{
		redoStack.clear();
	}

	void addUndoOperation(StoredState state)
	{
		undoStack.push(state);
	}

	void addRedoOperation(StoredState state)
	{
		redoStack.push(state);
	}

	boolean columnExists(String lowerCaseName)
	{
		return findColumn(lowerCaseName) != null;
	}

	/**
	 * True when an index or a foreign key has the name.
	 */
	boolean indexExists(String lowerCaseName)
	{
		return find(active.indexes, lowerCaseName) != null || find(active.foreignKeys, lowerCaseName) != null;
	}

	boolean tableExists(String tableName)
	{
		try
		{
			String[] names = databaseInterface.getAllTableNames();
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].trim().equalsIgnoreCase(tableName.trim()))
					return true;
			}
		}
		catch (CoreException e)
		{
		}
		return false;
	}

	/**
	 * Names are looked up in the models themselves, so a renamed column, index or key is found
	 * under its new name at once; nothing is kept to bring up to date.
	 */
	void refreshColumnNames()
	{
	}

	void updateIndexNames()
	{
	}

	void updateForeignKeyNames()
	{
	}

	/**
	 * The data type of the given lower-case name.
	 */
	DataTypeDefinition getType(String lowerCaseName) throws DBException, NotFoundException
	{
		DataTypeDefinition type = (DataTypeDefinition) databaseInterface.getTypeMap().get(lowerCaseName);
		if (type == null)
			throw new NotFoundException("Data type " + lowerCaseName + " does not exist");
		return type;
	}

	private DataTypeDefinition defaultType()
	{
		try
		{
			return getType("char");
		}
		catch (CoreException e)
		{
			try
			{
				return (DataTypeDefinition) databaseInterface.getTypeMap().values().iterator().next();
			}
			catch (Exception e1)
			{
				return new DataTypeDefinition("CHAR");
			}
		}
	}

	private ColumnModel findColumn(String columnName)
	{
		return (ColumnModel) find(active.columns, columnName);
	}

	private static Object find(Vector models, String modelName)
	{
		for (Iterator it = models.iterator(); it.hasNext();)
		{
			Object model = it.next();
			String name = model instanceof ColumnModel ? ((ColumnModel) model).getName() : ((IndexRootModel) model).getName();
			if (name.equalsIgnoreCase(modelName.trim()))
				return model;
		}
		return null;
	}

	private static String uniqueName(String prefix, Vector models)
	{
		int number = models.size() + 1;
		while (find(models, prefix + number) != null)
			number++;
		return prefix + number;
	}

	/**
	 * One state of the table: its name, columns, primary key, foreign keys and indexes.
	 */
	static class TableState
	{
		String name;
		Vector columns = new Vector();
		PrimaryKeyModel primaryKey;
		Vector foreignKeys = new Vector();
		Vector indexes = new Vector();

		TableState(String name)
		{
			this.name = name;
			this.primaryKey = new PrimaryKeyModel(name, null);
		}

		/**
		 * A deep copy whose models belong to the given table; they keep their ids.
		 */
		TableState copy(Table table)
		{
			TableState copy = new TableState(name);
			for (Iterator it = columns.iterator(); it.hasNext();)
				copy.columns.add(new ColumnModel((ColumnModel) it.next(), table));
			copy.primaryKey = new PrimaryKeyModel(primaryKey);
			for (Iterator it = foreignKeys.iterator(); it.hasNext();)
				copy.foreignKeys.add(new ForeignKeyModel((ForeignKeyModel) it.next(), table));
			for (Iterator it = indexes.iterator(); it.hasNext();)
				copy.indexes.add(new IndexModel((IndexModel) it.next(), table));
			return copy;
		}
	}
}
