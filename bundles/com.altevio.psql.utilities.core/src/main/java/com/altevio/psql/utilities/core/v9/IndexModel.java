package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.ITableModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * An IndexModel is the model for metadata associated with an SQL index.  
 * Internally it contains all of the information necessary to generate an SQL CREATE INDEX statement.
 * This includes the index name, the uniqueness and modifiable flags, and the columns that comprise
 * the index together with their sort order.
 */
public class IndexModel extends IndexRootModel implements ITableModel.Index
{
    /**
     * A new index defaults to modifiable and not unique.
     */
    private boolean isModifyable;
    private boolean isUnique;
    private boolean isPartial;

    /**
     * Constructs a new IndexModel
     *
     */
    IndexModel(Table table, String indexName)
    {
        super(table, indexName);
        isModifyable = true;
        isUnique = false;
    }

    /**
     * Copy constructor, creates a new IndexModel based on an existing one
     */
    IndexModel(IndexModel index, Table table)
    {
        super(index, table);
        isModifyable = index.isModifyable;
        isUnique = index.isUnique;
        isPartial = index.isPartial;
    }


    /**
     * Provides the SQL to remove the index from a table
     *
     */
    public String getDropStatement()
    {
        StringBuffer dropStatement = new StringBuffer();                

        // Produces e.g. DROP INDEX "t1"."ix1"; with the table and index names quoted and a
        // trailing semicolon.
        dropStatement.append("DROP INDEX \"");
        dropStatement.append(table.getName());
        dropStatement.append("\".\"");
        dropStatement.append(name);
        dropStatement.append("\";");
        return dropStatement.toString();
    }

    /**
     * Specifies if this is to be a unique index, a unique index will
     *  not allow a duplicate value among its segments.
     * @param isUnique true if a unique index, false otherwise
     */
    public void setIsUnique(final boolean isUnique)
    {
        // Unlike the foreign key setters, this records an undo even when the value does not
        // change, and it always clears redo.
        table.clearRedoStack();
        table.addUndoOperation (new StoredState(new Boolean(this.isUnique))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState(new Boolean(IndexModel.this.isUnique), this)
                {
                    public void restore()
                    {
                        IndexModel.this.isUnique = ((Boolean) oldValue).booleanValue();
                        // Redoing also refreshes the table's column names.
                        table.refreshColumnNames();
                        table.addUndoOperation(undoState);                        
                    }                
                });
                IndexModel.this.isUnique = ((Boolean) oldValue).booleanValue();
            }
        });
        
        this.isUnique = isUnique;
    }
    /**
     * Returns the value of the uniqueness flag
     *
     * @return True if a unique index false otherwise
     */
    public boolean getIsUnique()
    {
        return isUnique;
    }

    /**
     * Specifies if this specifies an index that is able to be modified
     * @param isModifyable true if the index may be modified
     */
    public void setIsModifyable(final boolean isModifyable)
    {
        table.clearRedoStack();
        table.addUndoOperation (new StoredState(new Boolean (this.isModifyable))
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState(new Boolean(IndexModel.this.isModifyable), this)
                {
                    public void restore()
                    {
                        IndexModel.this.isModifyable = ((Boolean) oldValue).booleanValue();
                        table.refreshColumnNames();
                        table.addUndoOperation(undoState);                        
                    }
                });
                IndexModel.this.isModifyable = ((Boolean) oldValue).booleanValue();
            }
        });
        
        this.isModifyable = isModifyable;
    }

    /**
     * Returns an index modifiable flag
     * @return True if an index may be modified, false otherwise
     */
    public boolean getIsModifyable()
    {
        return isModifyable;
    }

    /**
     * A partial index is read from the engine; it is not created from here.
     */
    void setIsPartial(boolean isPartial)
    {
        this.isPartial = isPartial;
    }

    public boolean getIsPartial()
    {
        return isPartial;
    }

    /**
     * Provides the entire CREATE INDEX statement needed to create this index
     * @return A String containing the complete CREATE INDEX statement
     */
    public String getCreateStatement()
    {
        StringBuffer createStatement = new StringBuffer();

        // For a unique, non-modifiable index ix1 on t1(a, b descending), this produces: CREATE
        // UNIQUE NOT MODIFIABLE INDEX "ix1" ON "t1"("a", "b" DESC);
        createStatement.append("CREATE");
        if (isUnique)
            createStatement.append(" UNIQUE");
        if (!isModifyable)
            createStatement.append(" NOT MODIFIABLE");
        createStatement.append(" INDEX \"");
        createStatement.append(name);
        createStatement.append("\" ON \"");
        createStatement.append(table.getName());
        createStatement.append("\"(\"");

        for (Iterator iter = columns.iterator(); iter.hasNext() != false;)
        {

            IndexColumnModel idxCol = (IndexColumnModel) iter.next();
            createStatement.append(idxCol.getName());
            createStatement.append('"');
            if (idxCol.getIsDescending() != false)
                createStatement.append(" DESC");

            if (iter.hasNext() != false)
                createStatement.append(", \"");                    
        }
        
        createStatement.append(");");                        
        return createStatement.toString();
    }

    void compare(ModelComparisonInfo dbfieldobj, final Difference info)
    {
        Vector fields = new Vector();
        IndexModel compModel = (IndexModel) dbfieldobj;

        if (!name.equals(compModel.name))
            fields.add("name");

        if (isModifyable != compModel.isModifyable)
            fields.add("isModifyable");

        // A uniqueness difference is reported under the key "isDuplicate". Anything reading the
        // field set must use that string.
        if (isUnique != compModel.isUnique)
            fields.add("isDuplicate");

        if (columns.size() == compModel.columns.size())
        {
            IndexColumnModel[] columns = (IndexColumnModel[]) getSegments();
            IndexColumnModel[] compColumns = (IndexColumnModel[]) compModel.getSegments();
            
            for (int i=0; i < columns.length; i++)
            {                
                if (!columns[i].equals(compColumns[i]))
                    fields.add("columns[" + i + "]");
            }
        }
        else
            fields.add("columns");



        if (fields.size() != 0)
            info.addChangedFields(this, dbfieldobj, fields);
    }

    public String[] getAlterStatement(ModelComparisonInfo updateObj, HashSet fields)
    {
        StringBuffer statement = new StringBuffer();

        // updateObj supplies the old name, so a rename emits e.g. "RENAME INDEX ix_old TO ix_new"
        // on its own line. A drop and a create using this model's name always follow.
        if (fields.contains("name"))
        {
            statement.append("RENAME INDEX ");
            statement.append(((IndexModel) updateObj).getName());
            statement.append(" TO ");
            statement.append(name);
            statement.append("\n");
        }
        
        statement.append(getDropStatement());
        statement.append("\n");
        statement.append(getCreateStatement());

        return new String[] {statement.toString()};
    }

    /**
     * Sets the name of this index
     */
    public void setName(String name) throws CollisionException
    {
        final String newName = name.trim();

        // The check is case-insensitive because the lowercased name is used.
        if (table.indexExists(newName.toLowerCase()))
        {
            throw new CollisionException("The name " + newName + " is already in use by another index");
        }

        table.clearRedoStack();
        table.addUndoOperation (new StoredState(this.name)
        {
            public void restore()
            {
                table.addRedoOperation (new StoredState(IndexModel.this.name, this)
                {
                    public void restore()
                    {
                        IndexModel.this.name = (String) oldValue;
                        // The table's index names are refreshed after the change, undo and redo
                        // alike.
                        table.updateIndexNames();
                        table.addUndoOperation(undoState);
                    }
                });
                IndexModel.this.name = (String) oldValue;
                table.updateIndexNames();
            }
        });

        this.name = newName;
        table.updateIndexNames();
    }

    String getClassName()
    {
        return "IndexModel";
    }
}
