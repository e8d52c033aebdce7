package com.altevio.psql.utilities.core;

import org.eclipse.core.runtime.CoreException;

/**
 * An editable copy of a table. Changes stay in the model until save(), which sends the CREATE
 * statement for a new table and the ALTER statements for an existing one.
 */
public interface ITableModel extends ITable
{
	public String getCreateTableStatement();

	public String getAlterTableStatement();

	/**
	 * @return true when the model was read again from the engine after the save
	 */
	public boolean save(boolean clearLocks) throws CollisionException, DBException;

	/**
	 * Creates a copy of the table, without its foreign keys, under another name.
	 */
	public void saveAs(String name, boolean clearLocks) throws CollisionException, DBException, CoreException;

	public Column createColumn();

	public ForeignKey createForeignKey(String name) throws CollisionException;

	public ForeignKey getForeignKey(String name) throws NotFoundException;

	public Index createIndex();

	public Index getIndex(String name) throws NotFoundException;

	public void setPrimaryKey(String[] columnNames);

	/**
	 * Takes the column out of the table; saving an existing table then drops it.
	 */
	public void removeColumn(String name) throws NotFoundException;

	/**
	 * Takes the index out of the table; saving an existing table then drops it.
	 */
	public void removeIndex(String name) throws NotFoundException;

	public interface Column extends ITable.Column
	{
		public void setName(String name) throws CollisionException;

		/**
		 * Sets the type by name; returns it, or null if the database has no such type.
		 */
		public Type setType(String typeName);

		public void setCollation(String collation);

		public void setDefaultValue(String defaultValue);

		public void setIsUnique(boolean unique);

		public String getMaskFunction();

		public void setMaskFunction(String maskFunction);

		public interface Type extends ITable.Column.Type
		{
			public interface Attribute extends ITable.Column.Type.Attribute
			{
				public void setValue(String value);
			}
		}
	}

	public interface Index extends ITable.Index
	{
		public void setName(String name) throws CollisionException;

		public void setIsUnique(boolean unique);

		public void setIsModifyable(boolean modifyable);

		/**
		 * Appends a segment on the given column.
		 */
		public Object addSegment(String columnName) throws CollisionException;

		/**
		 * Puts the given column at the given segment position.
		 */
		public void updateSegment(String columnName, int position) throws CollisionException;
	}

	public interface IndexSegment extends ITable.IndexSegment
	{
		public void setIsDescending(boolean isDescending);
	}

	public interface ForeignKey
	{
		public String getName();

		public void setName(String name) throws CollisionException;

		public String[] getColumnNames();

		public Object addSegment(String columnName) throws CollisionException;

		public void updateSegment(String columnName, int position) throws CollisionException;

		public String getTargetTableName();

		public void setTargetTableName(String name) throws NotFoundException;

		public String[] getTargetColumnNames();

		public void addTargetTableColumnName(String name) throws CollisionException, NotFoundException;

		public void addTargetTableColumnName(String name, int index) throws CollisionException, NotFoundException;

		public void removeTargetTableColumnName(String name) throws NotFoundException;

		public void updateTargetColumnName(String name, int index) throws CollisionException, NotFoundException;

		public boolean getUpdateRestrict();

		public void setUpdateRestrict(boolean restrict);

		public boolean getDeleteRestrict();

		public void setDeleteRestrict(boolean restrict) throws CollisionException;

		public boolean getDeleteCascade();

		public void setDeleteCascade(boolean cascade) throws CollisionException;
	}
}
