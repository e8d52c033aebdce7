/*
 * Models one table column (name, type, collation, uniqueness and default value) and renders it as
 * SQL fragments for CREATE TABLE, ADD COLUMN, DROP COLUMN and column-level ALTER clauses. Each
 * setter first clears the parent table's redo stack and pushes an undo entry holding the old
 * value; setDefaultValue skips both when nothing changes. When that entry is undone, it queues a
 * redo entry holding the value being replaced, and the redo entry re-adds undoState to the undo
 * stack, so undo and redo alternate through the table's stacks. compare() diffs this column
 * against an earlier copy and hands the changed field names to a Difference, which later passes
 * them back to getAlterStatement.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;

import java.util.HashSet;
import java.util.Vector;

/**
 * 
 * Column implementation of ITableModel.  Columns, once created, stay 
 * associated with their parent table forever.  
 * 
 *
 */
class ColumnModel extends ModelComparisonInfo implements ITableModel.Column 
{
	/**
	 * Final: a column stays bound to the table it was created in, and every undo/redo entry goes
	 * through this table.
	 */
	protected final Table table;
	private String name; //Column name - typically set by the caller
	/**
	 * Built per column by DataTypeDefinition.instantiate, or copied in the copy constructor;
	 * setType can leave it null.
	 */
	private TypeModel type; //Type info for this column
	private String collationName;
	private boolean isUnique;
	private String defaultValue;
	
	/**
	 * A new column starts with no collation, no default and not unique.
	 */
	ColumnModel(Table parent, String name, DataTypeDefinition theDefinition) 
	{
		this.table = parent;
		this.name = name;
		collationName = null;
		
		//Important: we don't hold on to the type definition. There is a 1-1 
		//mapping between Column and Type.
		type = theDefinition.instantiate(this, parent); 
		isUnique = false;
		defaultValue = null;		
	}
	

	/**
	 * Copies every field into a column owned by newParent; the ModelComparisonInfo state is copied
	 * by super. A null default stays null because the field is left unassigned.
	 */
	ColumnModel(ColumnModel toCopy, Table newParent)
	{
		super(toCopy);
		table = newParent;
		name = toCopy.name;
		collationName = toCopy.collationName;
		type = new TypeModel(toCopy.type);
		isUnique = toCopy.isUnique;
		if (toCopy.defaultValue != null)
		{
			defaultValue = new String(toCopy.defaultValue);
		}
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Quoted name, then the type's fragment (which is given the default value), then optional
	 * UNIQUE and COLLATE. Example: name id, unique, no collation gives "id" + type fragment + "
	 * UNIQUE ".
	 */
	String getCreateTableStatement()
	{
		StringBuffer create = new StringBuffer();
		create.append("\"");
		create.append(name);
		create.append("\"");
		create.append(type.getCreateTableStatement(defaultValue));
		
		if (isUnique)
		{
			create.append(" UNIQUE ");
		}
		
		if (collationName != null)
		{
			create.append(" COLLATE '");
			create.append(collationName);
			create.append("'");
		}
		return create.toString();	
	}

	public void setName(String name) throws CollisionException
	{
		// Trimmed before the check; only the check uses the lowercased name, so the stored name
		// keeps its case.
		name = name.trim();
		
		if (table.columnExists(name.toLowerCase()))
		{
			throw new CollisionException("The name "+name+" is already in use by another column");
		}
		
		table.clearRedoStack();
		// The undo entry captures the old name because it is queued before the assignment below.
		table.addUndoOperation(new StoredState(this.name)
		{
			public void restore()
			{
				table.addRedoOperation(new StoredState(ColumnModel.this.name, this)
				{
					public void restore()
					{
						ColumnModel.this.name = (String) oldValue;
						table.refreshColumnNames();
						table.addUndoOperation(undoState);
					}
				});
				ColumnModel.this.name = (String) oldValue;
				table.refreshColumnNames();
			}
		});

		// Column names are refreshed on the table after each change, undo and redo included.
		this.name = name;
		table.refreshColumnNames();
	}

	public String getCollation()
	{
		return collationName;
	}
	
	public void setCollation(String name)
	{
		name = name.trim();

		table.clearRedoStack();
		table.addUndoOperation(new StoredState(collationName)
		{
			public void restore()
			{
				table.addRedoOperation(new StoredState(ColumnModel.this.collationName, this)
				{
					public void restore()
					{
						ColumnModel.this.collationName = (String) oldValue;
						table.addUndoOperation(undoState);
					}
				});
				ColumnModel.this.collationName = (String) oldValue;
			}
		});
		
		collationName = name;
	}

	public ITable.Column.Type getType()
	{
		return type;
	}


	/**
	 * The undo entry is queued before the lookup, so a failed lookup can still be undone back to
	 * the previous type.
	 */
	public ITableModel.Column.Type setType(String name)
	{
		name = name.trim();
		
		table.clearRedoStack();
		table.addUndoOperation(new StoredState(type)
			{
				public void restore()
				{
					table.addRedoOperation(new StoredState(ColumnModel.this.type, this)
					{
						public void restore()
						{
							ColumnModel.this.type = (TypeModel) oldValue;
							table.addUndoOperation(undoState);
						}
					});
					ColumnModel.this.type = (TypeModel) oldValue;
				}
			});
		
		try
		{
			// Type names are looked up in lowercase. If the lookup or instantiate throws, the type
			// becomes null and null is returned.
			type = table.getType(name.toLowerCase()).instantiate(this, table);
		}
		catch (Exception e)
		{
			type = null;
		}
		
		return type;
	}


	public String getDropStatement()
	{
		StringBuffer drop = new StringBuffer();
		drop.append("DROP COLUMN \"");
		drop.append(name);
		drop.append("\"");
		
		return drop.toString();
	}


	public String getCreateStatement()
	{
		StringBuffer create = new StringBuffer();
		create.append("ADD COLUMN ");
		create.append(getCreateTableStatement());
		
		return create.toString();	
	}


	/**
	 * Example: {name} gives only RENAME; {name, type} gives RENAME then MODIFY; {type} gives only
	 * MODIFY, which restates the full column definition.
	 */
	public String getAlterStatement(ModelComparisonInfo oldObject, HashSet changedFields)
	{
		StringBuffer alter = new StringBuffer();
		
		if (changedFields.contains("name"))
		{
			alter.append(" RENAME COLUMN \"");
			alter.append( ( (ColumnModel) oldObject).getName() );
			alter.append("\" TO \"");
			alter.append(name);
			alter.append("\"");
		}
		
		//if name is the only field change, we want to rename, but not modify
		//the column
		if (changedFields.size() > 1 || !changedFields.contains("name"))
		{
			//If anything other than the name changed, we will use the 
			//modify which recreates all column information.

			alter.append(" MODIFY COLUMN \"");
			alter.append(name);
			alter.append("\"");
			alter.append(type.getCreateTableStatement(defaultValue));

			if (isUnique)
			{
				alter.append(" UNIQUE ");
			}

			if (collationName != null)
			{
				alter.append(" COLLATE '");
				alter.append(collationName);
				alter.append("'");
			}
		}

		return alter.toString();
	}


	/**
	 * Field names added here must match the strings getAlterStatement tests for.
	 */
	void compare(ModelComparisonInfo old, Difference difference)
	{
		Vector changedFields = new Vector();
		ColumnModel oldCol = (ColumnModel) old;
		
		if (!name.equals( ( (ColumnModel) oldCol).name))
		{
			changedFields.add("name");
		}
		// Null-safe: two non-null defaults differ by equals; otherwise they differ when exactly
		// one is null. Collation below uses the same rule.
		if (defaultValue != null && oldCol.getDefaultValue() != null)
		{
			if (!defaultValue.equals(oldCol.getDefaultValue()))
				changedFields.add("defaultValue");
		}
		else if (defaultValue != oldCol.getDefaultValue())
		{
			changedFields.add("defaultValue");
		}
		
		if (collationName != null && oldCol.getCollation() != null)
		{
			if (!collationName.equals(oldCol.getCollation()))
				changedFields.add("collationName");
		}
		else if (collationName != oldCol.getCollation())
		{
			changedFields.add("collationName");
		}
		

		// The type counts as changed if its name differs or TypeModel.compare reports a
		// difference.
		if (!type.getName().equals( ( (ColumnModel) oldCol).type.getName()) ||
			!type.compare(oldCol.type))
		{
			changedFields.add("type");
		}
		
		if (changedFields.size() != 0)
		{
			difference.addChangedFields(this, old, changedFields);
		}
	}


	/**
	 * Difference routes entries whose name is IndexModel to separate statements, so columns go
	 * into the ALTER TABLE body.
	 */
	String getClassName()
	{
		return "ColumnModel";
	}


	public boolean getIsUnique()
	{
		return isUnique;
	}


	/**
	 * Unlike setDefaultValue, this records an undo entry even when the value is unchanged.
	 */
	public void setIsUnique(boolean unique)
	{
		table.clearRedoStack();
		table.addUndoOperation(new StoredState(new Boolean(isUnique))
		{
			public void restore()
			{
				table.addRedoOperation(new StoredState(new Boolean(ColumnModel.this.isUnique), this)
				{
					public void restore()
					{
						ColumnModel.this.isUnique = ((Boolean) oldValue).booleanValue();
						table.refreshColumnNames();
						table.addUndoOperation(undoState);
					}
				});
				ColumnModel.this.isUnique = ((Boolean) oldValue).booleanValue();
			}
		});
		
		isUnique = unique;
	}


	/**
	 * Blank input means no default and is stored as null. Example: "  " while the default is null,
	 * or "5" while it is "5", returns without an undo entry.
	 */
	public void setDefaultValue(String value)
	{
		value = value.trim();
		if (value.length() == 0)
		{
			value = null;
			if (defaultValue == null) //we're not changing anything real
			{
				return;
			}
		}
		else
		{
			if (defaultValue != null && value.equals(defaultValue)) //we're also not changing anything
			{
				return;
			}			
		}
		
		table.clearRedoStack();
		table.addUndoOperation(new StoredState(defaultValue)
		{
			public void restore()
			{
				table.addRedoOperation(new StoredState(ColumnModel.this.defaultValue, this)
				{
					public void restore()
					{
						ColumnModel.this.defaultValue = (String) oldValue;
						table.addUndoOperation(undoState);
					}
				});
				ColumnModel.this.defaultValue = (String) oldValue;
			}
		});
		
		defaultValue = value;
	}
	
	
	public String getDefaultValue()
	{
		return defaultValue;
	}
	
	Table getTable()
	{
		return table;
	}
}
