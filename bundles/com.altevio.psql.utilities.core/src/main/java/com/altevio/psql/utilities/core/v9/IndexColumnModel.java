package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.ITableModel;

/**
 * One segment of an index or foreign key: a column and its sort order.
 */
class IndexColumnModel implements ITableModel.IndexSegment
{
	private final String name;
	private boolean isDescending;

	IndexColumnModel(String name)
	{
		this.name = name;
	}

	IndexColumnModel(IndexColumnModel source)
	{
		this.name = source.name;
		this.isDescending = source.isDescending;
	}

	public String getName()
	{
		return name;
	}

	public boolean getIsDescending()
	{
		return isDescending;
	}

	public void setIsDescending(boolean isDescending)
	{
		this.isDescending = isDescending;
	}

	/**
	 * Same column, compared regardless of case, and same order.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof IndexColumnModel))
			return false;
		IndexColumnModel segment = (IndexColumnModel) other;
		return name.equalsIgnoreCase(segment.name) && isDescending == segment.isDescending;
	}

	public int hashCode()
	{
		return name.toLowerCase().hashCode();
	}
}
