package com.altevio.psql.utilities.core;

/**
 * A table of a database, with its columns and indexes as the engine reports them.
 */
public interface ITable extends IDatabaseMember
{
	public Column[] getAllColumns() throws DBException, LoginException, NotFoundException;

	public Index[] getAllIndices() throws DBException, LoginException, NotFoundException;

	public Column getColumn(String name) throws DBException, LoginException, NotFoundException;

	/**
	 * An editable copy of the table; reads the table from the engine first.
	 */
	public ITableModel getTableModel() throws DBException, LoginException, NotFoundException;

	public interface Column
	{
		public String getName();

		/**
		 * The type, or null if the column's type is not one the database offers.
		 */
		public Type getType();

		public String getCollation();

		public String getDefaultValue();

		public boolean getIsUnique();

		public interface Type
		{
			public String getName();

			/**
			 * The attribute of the given key ("length", "precision", "scale", "NULLABLE",
			 * "CASE_SENSITIVE").
			 *
			 * @throws NotFoundException when the type has no such attribute
			 */
			public Attribute getAttribute(String key) throws NotFoundException;

			public interface Attribute
			{
				public String getValue();
			}
		}
	}

	public interface Index
	{
		public String getName();

		public boolean getIsUnique();

		public boolean getIsModifyable();

		public boolean getIsPartial();

		public IndexSegment[] getSegments();

		public String[] getColumnNames();
	}

	public interface IndexSegment
	{
		public String getName();

		public boolean getIsDescending();
	}
}
