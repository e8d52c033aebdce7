package com.altevio.psql.utilities.dbeditors.tableeditor;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.sqleditor.SqlEditorInput;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the table editor: the editable model of one table and its database. It is also the
 * input of the read-only SQL panes of the editor's SQL page, which run nothing.
 */
public class TableEditorModel extends SqlEditorInput
{
	private final ITableModel tableModel;
	private IDatabase database;
	private boolean isNewTable;

	public TableEditorModel(ITableModel tableModel)
	{
		this.tableModel = tableModel;
		this.database = tableModel.getDatabase();
	}

	public ITableModel getTableModel()
	{
		return tableModel;
	}

	public void setIsNewTable(boolean isNewTable)
	{
		this.isNewTable = isNewTable;
	}

	public boolean isNewTable()
	{
		return isNewTable;
	}

	public void setDatabase(IDatabase database)
	{
		this.database = database;
	}

	public IDatabase getDatabase()
	{
		return database;
	}

	/**
	 * True when the column is a segment of the primary key the database holds for the table.
	 */
	public boolean isPrimaryKeyColumn(ITable.Column column)
	{
		if (isNewTable || database == null)
			return false;
		try
		{
			String[] names = database.getPrimaryKey(tableModel.getName()).getColumnNames();
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].trim().equalsIgnoreCase(column.getName()))
					return true;
			}
		}
		catch (Exception e)
		{
			// no primary key
		}
		return false;
	}

	public boolean allowsSQLExecution()
	{
		return false;
	}

	public boolean doSave()
	{
		return false;
	}

	public boolean doSaveAs()
	{
		return false;
	}

	public boolean exists()
	{
		return !isNewTable;
	}

	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return tableModel.getName();
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public String getToolTipText()
	{
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return null;
	}

	/**
	 * A table opens in one editor: inputs of the same database and table name are equal.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TableEditorModel))
			return false;
		TableEditorModel other = (TableEditorModel) obj;
		return database == other.database && getName().equalsIgnoreCase(other.getName());
	}

	public int hashCode()
	{
		return getName().toLowerCase().hashCode();
	}
}
