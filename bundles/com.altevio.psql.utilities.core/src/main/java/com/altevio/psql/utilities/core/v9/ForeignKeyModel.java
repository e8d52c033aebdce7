/*
 * Models one foreign key constraint of a table and turns it into SQL. getCreateTableStatement
 * builds the CONSTRAINT ... FOREIGN KEY ... REFERENCES clause from the inherited source columns,
 * the target table, the target column list and the three action flags, and getCreateStatement and
 * getAlterStatement wrap that clause with ADD and DROP. Every public setter follows one pattern:
 * reject invalid input, clear the table's redo stack, push an undo StoredState holding the old
 * value, then change the field. Undoing pushes a matching redo state which, when run, reapplies
 * the value and puts the same undo state back, so undo and redo can alternate. compare lists the
 * fields that differ from another ForeignKeyModel.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.NotFoundException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * A ForeignKeyModel is the model for metadata associated with a SQL FOREIGN KEY constraint.
 * Internally it contains all of the information necessary to generate an ADD CONSTRAINT ... FOREIGN KEY
 * clause.  At a minimum this includes:
 * <ul>
 * <li> The foreign key constraint name
 * <li> The column names in the current table
 * <li> The target table name; 
 * <li> The column names in the target table
 * <li> Whether or not updates are restricted
 * <li> Whether or not deletes are restricted
 * <li> Whether or not the delete operation on the target table is to be cascaded 
 * </ul>
 */

public class ForeignKeyModel extends IndexRootModel implements ITableModel.ForeignKey
{
    /**
     * Set either by setTargetTableName, which checks the table, or by initializeTargetTableName,
     * which does not. It stays null after the two-argument constructor until one of them runs.
     */
    private String targetTableName;
    /**
     * Ordered names of the referenced columns, stored lowercased and trimmed by the add method.
     * Their order pairs them with the source columns in the generated REFERENCES list.
     */
    private Vector targetColumnNames;
    private boolean updateRestrict;
    /**
     * deleteRestrict and deleteCascade are kept mutually exclusive by their setters, which refuse
     * to turn one on while the other is set.
     */
    private boolean deleteRestrict;
    private boolean deleteCascade;

    /** 
     * Constructs a ForeignKeyModel which is associated with an existing target table
     */

    public ForeignKeyModel(String targetTableName, Table table, String foreignKeyName)
    {
        super(table, foreignKeyName);
        this.targetTableName = targetTableName;
        targetColumnNames = new Vector();
    }

    /**
     *  Constructs a ForeignKeyModel for which the target table must be provided later
     */

    public ForeignKeyModel(Table table, String foreignKeyName)
    {
        super(table, foreignKeyName);
        targetColumnNames = new Vector();
    }

    /**
     * Copy constructor, associates the content of a previous ForeignKeyModel with a new table. 
     */

    ForeignKeyModel(ForeignKeyModel foreignKey, Table table)
    {
        super(foreignKey, table);
        this.targetTableName = foreignKey.targetTableName;
        // A fresh Vector is filled with new String copies, so later edits to either model's list
        // do not show up in the other.
        targetColumnNames = new Vector();
        this.updateRestrict = foreignKey.updateRestrict;
        this.deleteRestrict = foreignKey.deleteRestrict;
        this.deleteCascade = foreignKey.deleteCascade;

        for (int i=0; i < foreignKey.targetColumnNames.size(); i++)
            targetColumnNames.add(new String((String)foreignKey.targetColumnNames.elementAt(i)));    
    }

    /**
     * Associates a target table name with this foreign key, the table must already exist 
     */

    public void setTargetTableName(String targetTableName) throws NotFoundException
    {
        // The name is trimmed before both the lookup and the store, so " orders " is checked and
        // saved as "orders". A null argument fails here with a NullPointerException before any
        // undo state is recorded.
        final String newTargetTableName = targetTableName.trim();

        if (table.tableExists(newTargetTableName))
        {
            // Any new edit invalidates what could be redone, so the redo stack is cleared before
            // the undo entry is pushed.
            table.clearRedoStack();
            // The undo state captures the name before the change. Its restore first records the
            // current name as a redo state linked to this undo state, then puts the old name back.
            table.addUndoOperation (new StoredState(this.targetTableName)
            {
                public void restore()
                {
                    table.addRedoOperation (new StoredState(ForeignKeyModel.this.targetTableName, this)
                    {
                        public void restore()
                        {
                            // Redo reapplies the captured name and pushes the original undo state
                            // again, so the step can be undone once more.
                            ForeignKeyModel.this.targetTableName = (String) oldValue;
                            table.addUndoOperation(undoState);
                        }
                    });
                    ForeignKeyModel.this.targetTableName = (String) oldValue;                                            
                }
            });
            // The field changes only after the undo entry exists, the same order the other setters
            // use.
            this.targetTableName = newTargetTableName;
        }
        else
            throw new NotFoundException ("Table " + newTargetTableName + " does not exist");
    }

    /**
      * Initializes a ForeignKeyModel with a table name without recording an undo operation.
      */

    void initializeTargetTableName (String targetTableName)
    {
        // Used where the change must not enter undo history; the table is not checked for the
        // name's existence.
        this.targetTableName = targetTableName.trim();
    }

    /**
     * Returns the target table name associated with this foreign key
     */

    public String getTargetTableName()
    {
        return targetTableName;
    }

    /**
     * Returns an array of the names of the columns in the target table 
     */

    public String [] getTargetColumnNames()
    {
        // Returns a new array, so callers can change it without touching the stored list.
        String [] tcnames = new String [targetColumnNames.size()];
        targetColumnNames.toArray(tcnames);
        return tcnames;
    }

    /**
     * Associates a new column in the target table with this foreign key.
     * A negative index inserts at the front; an index past the end appends the column name to the list
     */

    public void addTargetTableColumnName(String targetColumnName, int index) throws CollisionException, NotFoundException
    {
        // Names are lowercased and trimmed, so "  CustID " is stored as "custid". This is the form
        // that compare and getCreateTableStatement see.
        final String newTargetColumnName = targetColumnName.toLowerCase().trim();

        for (Iterator iter = targetColumnNames.iterator(); iter.hasNext() != false; )
        {
            String tcn = (String) iter.next();

            if (tcn.equals(newTargetColumnName))
            {
            }
        }

        table.clearRedoStack();
        // The snapshot is a copy because the list is changed in place below. The redo state can
        // hold the live list, since undo swaps the field to the snapshot instead of editing it.
        table.addUndoOperation (new StoredState(new Vector(targetColumnNames))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState (targetColumnNames, this)
                {
                    public void restore()
                    {
                        targetColumnNames = (Vector) oldValue;
                        table.addUndoOperation(undoState);
                    }
                });
                targetColumnNames = (Vector) oldValue;
            }
        });

        // The index is clamped. With the list [a, b], index -3 inserts at 0 giving [x, a, b], and
        // index 7 appends giving [a, b, x].
        if (index < 0)
            index = 0;

        if (index < targetColumnNames.size())
            targetColumnNames.add(index, newTargetColumnName);
        else
            targetColumnNames.add(newTargetColumnName);
    }                

    public void addTargetTableColumnName(String targetColumnName) throws CollisionException, NotFoundException
    {
        // Passing the current size takes the append branch, so names added one after another keep
        // call order.
        addTargetTableColumnName(targetColumnName, targetColumnNames.size());
    }          

    /**
     * Removes the given column name from the target table of this foreign key. 
     * The column must currently be associated with this foreign key.
     */

    public void removeTargetTableColumnName (String targetColumnName) throws NotFoundException
    {                                                
        // Both the argument and every stored name are lowercased and trimmed before comparing, so
        // the match ignores case and surrounding spaces.
        final String searchName = targetColumnName.toLowerCase().trim();

        for (Iterator iter = targetColumnNames.iterator(); iter.hasNext() != false; )
        {
            String tcn = ((String) iter.next()).toLowerCase().trim();

            if (tcn.equals(searchName))
            {
                table.clearRedoStack();
                // Undo is recorded only once a match is found. A missing name leaves the undo and
                // redo stacks untouched and ends in the NotFoundException below.
                table.addUndoOperation (new StoredState(new Vector(targetColumnNames))
                {
                    public void restore()
                    {
                        table.addRedoOperation (new StoredState (targetColumnNames, this)
                        {
                            public void restore()
                            {
                                targetColumnNames = (Vector) oldValue;
                                table.addUndoOperation(undoState);
                            }
                        });
                        targetColumnNames = (Vector) oldValue;
                    }
                });                                
                // Removal goes through the iterator, which is allowed during iteration. The return
                // stops after the first match, so only one occurrence is removed.
                iter.remove();
                return;
            }            
        }
        throw new NotFoundException("Column " + targetColumnName + " does not exist in foreign key " + name);
    }

    /**
     * Replaces an existing target table column name with a new one.  If the specified index is past the end
     * then the last column name is replaced
     */

    public void updateTargetColumnName (String targetColumnName, int replaceIndex) throws CollisionException, NotFoundException
    {
        // Works as insert-then-remove. With [a, b, c] and index 1, the insert gives [a, x, b, c]
        // and removing index 2 gives [a, x, c]. An index of 5 becomes 2, giving [a, b, x, c] and
        // then [a, b, x].
        if (replaceIndex >= targetColumnNames.size())
            replaceIndex = targetColumnNames.size() - 1;

        addTargetTableColumnName (targetColumnName, replaceIndex);                     
        targetColumnNames.removeElementAt(replaceIndex + 1);
    }

    /**
     * Sets the name of this foreign key
     */
    public void setName (String name) throws CollisionException
    {
        final String newName = name.trim();

        // The name is lowercased for the table-wide check but stored with its original case. A
        // name already in use throws before any undo state is recorded.
        if (table.indexExists(newName.toLowerCase()))
            throw new CollisionException("The name " + newName + " is already in use by another foreign key");

        table.clearRedoStack();
        table.addUndoOperation (new StoredState(this.name)
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState(ForeignKeyModel.this.name, this)
                {
                    public void restore()
                    {
                        ForeignKeyModel.this.name = (String) oldValue;
                        // The table's foreign key names are refreshed on every name change made
                        // here: the edit itself, undo and redo.
                        table.updateForeignKeyNames();
                        table.addUndoOperation(undoState);
                    }
                });
                ForeignKeyModel.this.name = (String) oldValue;

                table.updateForeignKeyNames();
            }
        });

        this.name = newName;
        table.updateForeignKeyNames();
    }

    /**
      *  Provides the ADD clause of an ALTER TABLE statement to create this foreign key
      */

    public String getCreateStatement()
    {
        StringBuffer foreignKeyStatement = new StringBuffer();            

        // The clause starts with a space so it can be appended directly after preceding statement
        // text.
        foreignKeyStatement.append(" ADD");
        foreignKeyStatement.append(getCreateTableStatement());
        return foreignKeyStatement.toString();                
    }

    /**
     * Provides the constraint definition without the ADD keyword
     */

    String getCreateTableStatement ()
    {
        // Example: name fk1, source columns a and b, target orders with columns x and y, and
        // deleteCascade set give " CONSTRAINT fk1 FOREIGN KEY ("a", "b") REFERENCES
        // orders("x","y") ON DELETE CASCADE ". Column names are quoted; the constraint and target
        // table names are not.
        StringBuffer foreignKeyStatement = new StringBuffer();                
        foreignKeyStatement.append(" CONSTRAINT ");
        foreignKeyStatement.append(name);
        foreignKeyStatement.append(" FOREIGN KEY (");
        // The first column's opening quote is written before the loop. Each later column's opening
        // quote comes from the separator.
        foreignKeyStatement.append('"');

        for (Iterator iter = columns.iterator(); iter.hasNext() != false;)
        {
            IndexColumnModel idxCol = (IndexColumnModel) iter.next();
            foreignKeyStatement.append(idxCol.getName());
            foreignKeyStatement.append('"');
            if (iter.hasNext() != false)
                foreignKeyStatement.append(", \"");
        }

        foreignKeyStatement.append(") REFERENCES ");
        foreignKeyStatement.append(targetTableName);

        // With no target columns, the REFERENCES clause names only the table.
        if (targetColumnNames.size() > 0)
        {
            foreignKeyStatement.append("(" + '"'); 
            for (Iterator iter = targetColumnNames.iterator(); iter.hasNext() != false;)
            {        
                String targetColumn = (String) iter.next();
                foreignKeyStatement.append(targetColumn);

                if (iter.hasNext() != false)
                    foreignKeyStatement.append("\",\"");
            }
            foreignKeyStatement.append('"'+")");
        }

        if (updateRestrict)
            foreignKeyStatement.append(" ON UPDATE RESTRICT ");

        // Restrict is checked first, so at most one ON DELETE action is written.
        if (deleteRestrict)
            foreignKeyStatement.append(" ON DELETE RESTRICT ");
        else if (deleteCascade)
            foreignKeyStatement.append(" ON DELETE CASCADE ");                                
        return foreignKeyStatement.toString();                
    }    

    /**
      * Produces the SQL to transform a given foreign key into another 
      */

    public String[] getAlterStatement(ModelComparisonInfo updateObj, HashSet fields)
    {
        StringBuffer alterStatement = new StringBuffer();
        // The constraint is rebuilt whole, whichever fields changed. The drop and add are joined
        // by a comma and newline and returned as a single statement.
        alterStatement.append(this.getDropStatement());
        alterStatement.append(",\n");
        alterStatement.append(this.getCreateStatement());
        
        return new String[] {alterStatement.toString()}; 
    }         

    /** 
      * Provides the SQL to remove the foreign key from a table
      */

    public String getDropStatement()
    {
        StringBuffer dropStatement = new StringBuffer();                

        dropStatement.append(" DROP CONSTRAINT ");
        dropStatement.append(name);
        return dropStatement.toString();
    }

    void compare (ModelComparisonInfo dbfieldobj, final Difference info) 
    { 
        Vector fields = new Vector();
        // The argument must be a ForeignKeyModel; anything else fails the cast with
        // ClassCastException.
        ForeignKeyModel compModel = (ForeignKeyModel) dbfieldobj;
        if (!targetTableName.equals(compModel.targetTableName))
            fields.add("targetTableName");

        if (!name.equals(compModel.name))
            fields.add("name");

        if (updateRestrict != compModel.updateRestrict)
            fields.add("updateRestrict");
            
        if (deleteRestrict != compModel.deleteRestrict)
            fields.add("deleteRestrict");
        
        if (deleteCascade != compModel.deleteCascade)
            fields.add("deleteCascade");
        
        // Same-length lists are compared by position, so [a, b] against [a, c] adds
        // "targetColumnNames[1]". Lists of different lengths add only "targetColumnNames".
        if (targetColumnNames.size() == compModel.targetColumnNames.size())
        {                                        
            for (int i=0; i < targetColumnNames.size(); i++)
            {                
                if (!targetColumnNames.elementAt(i).equals(compModel.targetColumnNames.elementAt(i)))
                    fields.add("targetColumnNames[" + i + "]");
            }
        } 
        else
        {
            fields.add("targetColumnNames");
        }

        if (columns.size() == compModel.columns.size())
        {                        
            // These local arrays shadow the inherited columns field within this block.
            IndexColumnModel[] columns = getSegments();
            IndexColumnModel[] compColumns = compModel.getSegments();
            
            for (int i=0; i < columns.length; i++)
            {                
                if (!columns[i].equals(compColumns[i]))
                    fields.add("columns[" + i + "]");
            }
        }
        else
            fields.add("columns");


        // Differences are reported only when at least one field differs.
        if (fields.size() != 0) 
            info.addChangedFields (this, dbfieldobj, fields);
    }

    String getClassName()
    {
        return "ForeignKeyModel";
    }

    public void setUpdateRestrict(boolean isRestrict)
    {
        // Setting the current value returns early, so no undo entry is pushed and the redo stack
        // is kept.
        if(isRestrict == this.updateRestrict)
            return;
        
        table.clearRedoStack();
        // The flag is boxed because StoredState values are read back as Objects and unboxed in
        // restore.
        table.addUndoOperation (new StoredState (new Boolean(this.updateRestrict))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState (new Boolean (ForeignKeyModel.this.updateRestrict), this)
                {
                    public void restore()
                    {
                        ForeignKeyModel.this.updateRestrict = ((Boolean) oldValue).booleanValue();
                        table.addUndoOperation(undoState);
                    }
                });
                ForeignKeyModel.this.updateRestrict = ((Boolean) oldValue).booleanValue(); 
            }
        });

        this.updateRestrict = isRestrict;
    }

    public void setDeleteRestrict(boolean deleteRestrict) throws CollisionException
    {
        if(deleteRestrict == this.deleteRestrict)
            return;
        
        // Because the setters keep the flags exclusive, reaching this check with cascade on means
        // restrict is being turned on, which is refused.
        if(deleteCascade)
            throw new CollisionException("Delete Restrict and Delete Cascade are mutually exclusive");
        
        table.clearRedoStack();
        table.addUndoOperation (new StoredState (new Boolean(this.deleteRestrict))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState (new Boolean (ForeignKeyModel.this.deleteRestrict), this)
                {
                    public void restore()
                    {
                        ForeignKeyModel.this.deleteRestrict = ((Boolean) oldValue).booleanValue();
                        table.addUndoOperation(undoState);
                    }
                });
                ForeignKeyModel.this.deleteRestrict = ((Boolean) oldValue).booleanValue();                                            
            }
        });

        this.deleteRestrict = deleteRestrict;
    }    

    public void setDeleteCascade(boolean deleteCascade) throws CollisionException
    {
        if(deleteCascade == this.deleteCascade)
            return;
        
        // Mirrors setDeleteRestrict: cascade cannot be turned on while restrict is set, so
        // restrict must be cleared first.
        if(this.deleteRestrict)
            throw new CollisionException("Delete Restrict and Delete Cascade are mutually exclusive");
        
        table.clearRedoStack();
        table.addUndoOperation (new StoredState (new Boolean(this.deleteCascade))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState (new Boolean(ForeignKeyModel.this.deleteCascade), this)
                {
                    public void restore()
                    {
                        ForeignKeyModel.this.deleteCascade = ((Boolean) oldValue).booleanValue();
                        table.addUndoOperation(undoState);
                    }
                });
                ForeignKeyModel.this.deleteCascade = ((Boolean) oldValue).booleanValue();
            }
        });

        this.deleteCascade = deleteCascade;
    }

    public boolean getUpdateRestrict()
    {
        return this.updateRestrict;
    }
    public boolean getDeleteRestrict()
    {
        return this.deleteRestrict;
    }
    public boolean getDeleteCascade()
    {
        return this.deleteCascade;
    }
}
