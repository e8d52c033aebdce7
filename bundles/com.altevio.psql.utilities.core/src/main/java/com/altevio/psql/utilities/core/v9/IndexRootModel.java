package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.CollisionException;

import java.util.Iterator;
import java.util.Vector;

/**
 * What indexes and foreign keys share: a name, the owning table and the columns, in order.
 * Changes of the columns can be undone through the table.
 */
abstract class IndexRootModel extends ModelComparisonInfo
{
	protected Table table;
	protected String name;
	protected Vector columns;

	IndexRootModel(Table table, String name)
	{
		this.table = table;
		this.name = name;
		this.columns = new Vector();
	}

	/**
	 * Copy for the given table; the segments are copied too.
	 */
	IndexRootModel(IndexRootModel source, Table table)
	{
		super(source);
		this.table = table;
		this.name = source.name;
		this.columns = copy(source.columns);
	}

	public String getName()
	{
		return name;
	}

	public IndexColumnModel[] getSegments()
	{
		return (IndexColumnModel[]) columns.toArray(new IndexColumnModel[columns.size()]);
	}

	public String[] getColumnNames()
	{
		String[] names = new String[columns.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((IndexColumnModel) columns.get(i)).getName();
		return names;
	}

	/**
	 * Appends a segment on the given column and returns it.
	 *
	 * @throws CollisionException when the column is already a segment
	 */
	public Object addSegment(String columnName) throws CollisionException
	{
		checkNotSegment(columnName);
		recordColumns();
		IndexColumnModel segment = new IndexColumnModel(columnName.trim());
		columns.add(segment);
		return segment;
	}

	/**
	 * Puts the column at the given position, replacing the segment there; a position past the
	 * end appends it.
	 */
	public void updateSegment(String columnName, int position) throws CollisionException
	{
		checkNotSegment(columnName);
		recordColumns();
		IndexColumnModel segment = new IndexColumnModel(columnName.trim());
		if (position < 0)
			position = 0;
		if (position < columns.size())
			columns.set(position, segment);
		else
			columns.add(segment);
	}

	private void checkNotSegment(String columnName) throws CollisionException
	{
		for (Iterator it = columns.iterator(); it.hasNext();)
		{
			if (((IndexColumnModel) it.next()).getName().equalsIgnoreCase(columnName.trim()))
				throw new CollisionException("The column " + columnName + " is already part of " + name);
		}
	}

	private void recordColumns()
	{
		table.clearRedoStack();
		table.addUndoOperation(new StoredState(copy(columns))
		{
			void restore()
			{
				table.addRedoOperation(new StoredState(columns, this)
				{
					void restore()
					{
						columns = (Vector) oldValue;
						table.addUndoOperation(undoState);
					}
				});
				columns = (Vector) oldValue;
			}
		});
	}

	private static Vector copy(Vector segments)
	{
		Vector result = new Vector();
		for (Iterator it = segments.iterator(); it.hasNext();)
			result.add(new IndexColumnModel((IndexColumnModel) it.next()));
		return result;
	}
}
