package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.IPrimaryKey;

import java.util.HashSet;
import java.util.Vector;

/**
 * The primary key of a table: its name and its columns in order. A change of the columns is
 * reported as the field "primaryKey" and altered as DROP PRIMARY KEY / ADD PRIMARY KEY.
 */
class PrimaryKeyModel extends ModelComparisonInfo implements IPrimaryKey
{
	private final String tableName;
	private final String keyName;
	private final Vector columns = new Vector();

	PrimaryKeyModel(String tableName, String keyName)
	{
		this.tableName = tableName;
		this.keyName = keyName;
	}

	PrimaryKeyModel(PrimaryKeyModel source)
	{
		super(source);
		this.tableName = source.tableName;
		this.keyName = source.keyName;
		this.columns.addAll(source.columns);
	}

	void addSegment(String column)
	{
		columns.add(column);
	}

	void setColumns(String[] names)
	{
		columns.clear();
		for (int i = 0; i < names.length; i++)
			columns.add(names[i]);
	}

	public String[] getColumnNames()
	{
		return (String[]) columns.toArray(new String[columns.size()]);
	}

	/**
	 * The PRIMARY KEY clause of a CREATE TABLE statement, or null without columns.
	 */
	String getCreateTableStatement()
	{
		if (columns.isEmpty())
			return null;
		StringBuffer clause = new StringBuffer(" PRIMARY KEY (");
		for (int i = 0; i < columns.size(); i++)
		{
			if (i > 0)
				clause.append(", ");
			clause.append('"').append(columns.get(i)).append('"');
		}
		return clause.append(")").toString();
	}

	public String[] getAlterStatement(ModelComparisonInfo initialState, HashSet fields)
	{
		StringBuffer statement = new StringBuffer();
		if (!((PrimaryKeyModel) initialState).columns.isEmpty())
			statement.append(" DROP PRIMARY KEY");
		String add = getCreateTableStatement();
		if (add != null)
		{
			if (statement.length() > 0)
				statement.append(",\n");
			statement.append(" ADD").append(add);
		}
		return new String[] {statement.toString()};
	}

	void compare(ModelComparisonInfo latest, Difference diff)
	{
		Vector latestColumns = ((PrimaryKeyModel) latest).columns;
		boolean same = columns.size() == latestColumns.size();
		for (int i = 0; same && i < columns.size(); i++)
			same = ((String) columns.get(i)).equalsIgnoreCase((String) latestColumns.get(i));
		if (!same)
		{
			Vector fields = new Vector();
			fields.add("primaryKey");
			diff.addChangedFields(this, latest, fields);
		}
	}

	String getClassName()
	{
		return "PrimaryKeyModel";
	}
}
