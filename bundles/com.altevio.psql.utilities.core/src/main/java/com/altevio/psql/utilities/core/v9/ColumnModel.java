/*
 * Models one editable table column and the SQL that creates, adds, drops or alters it. The setters
 * edit the name, collation, type, uniqueness, default value and mask function, and most of them
 * record paired undo/redo states on the owning table first. The copy constructor takes a snapshot
 * of a column. compare checks the live column against that snapshot and records the names of
 * changed fields in a Difference. Difference later calls getAlterStatement with those field names
 * to build RENAME COLUMN and MODIFY COLUMN clauses.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;

import java.util.HashSet;
import java.util.Vector;

/**
 * Extends ModelComparisonInfo so that Difference can handle columns and other model objects the
 * same way, through getClassName, getDropStatement, getCreateStatement and getAlterStatement.
 */
class ColumnModel extends ModelComparisonInfo implements ITableModel.Column {

    private String name;

    // The name of the collation
    private String collationName;

    // The column type
    private TypeModel type;

    // indicates of this column is unique or not
    private boolean isUnique;

    // The default value of the column, null if none
    private String defaultValue;

    // The containing table
    protected final Table table;
    
    // The mask function name
    private String maskFunction;

    /**
     * The type is built from the definition and bound to this column and its table; collation,
     * default and mask start as null, which means "none" in the generated SQL.
     */
    ColumnModel(Table table, String name, DataTypeDefinition defn) {
        this.table = table;
        this.name = name;
        this.collationName = null;
        this.type = defn.instantiate(this, table);
        isUnique = false;
        defaultValue = null;
        maskFunction = null;
    }

    /**
     * Takes a snapshot for later comparison, bound to the given table. The type is copied through
     * the TypeModel copy constructor, and default and mask are copied only when non-null;
     * otherwise they keep the field default of null.
     */
    ColumnModel(ColumnModel model, Table table) {
        super(model);
        this.table = table;
        this.name = model.name;
        this.collationName = model.collationName;
        this.type = new TypeModel(model.type);
        this.isUnique = model.isUnique;
        if (model.defaultValue != null){
        	this.defaultValue = new String(model.defaultValue);
        } 
        if (model.maskFunction != null){
        	this.maskFunction = new String(model.maskFunction);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Builds the column clause used in CREATE TABLE and ADD COLUMN: the quoted name, then the
     * type's text (which also receives the default value), then the optional UNIQUE, COLLATE and
     * MASKED WITH parts. For column c with collation x the tail reads `"c"<type text> COLLATE
     * 'x'`.
     */
    String getCreateTableStatement() {
    	StringBuffer rdlCmds = new StringBuffer();
        rdlCmds.append("\"");
        rdlCmds.append(name);
        rdlCmds.append("\"");
        rdlCmds.append(type.getCreateTableStatement(defaultValue));
        if (isUnique)
        	rdlCmds.append(" UNIQUE ");
        if (collationName != null) {
            rdlCmds.append(" COLLATE '");
            rdlCmds.append(collationName);
            rdlCmds.append("'");
        }
        if (maskFunction != null) {
        	rdlCmds.append(" MASKED WITH ( FUNCTION = ");
        	rdlCmds.append(maskFunction);
        	rdlCmds.append(" )");
        }
        return rdlCmds.toString();
    }

    /**
     * Trims the new name and passes its lowercased form to columnExists; a hit throws before any
     * state changes.
     */
    public void setName(String newName) throws CollisionException {
        newName = newName.trim();
        if (table.columnExists(newName.toLowerCase()))
            throw new CollisionException("The name " + newName
                    + " is already in use by another column");
        {
            // Clears the redo stack because a new edit invalidates redone history. Undo restores
            // the old name and pushes a redo state holding the name current at undo time together
            // with this undo state, so a redo can re-apply the name and push the same undo back.
            table.clearRedoStack();
            table.addUndoOperation(new StoredState(name) {
                public void restore() {
                    table.addRedoOperation(new StoredState(
                            ColumnModel.this.name, this) {
                        public void restore() {
                            ColumnModel.this.name = (String) oldValue;
                            table.refreshColumnNames();
                            table.addUndoOperation(undoState);
                        }

                    });
                    ColumnModel.this.name = (String) oldValue;
                    table.refreshColumnNames();
                }
            });
        }
        // Assigned only after the undo entry exists; refreshColumnNames keeps the table's
        // column-name list in step, and undo and redo also call it.
        name = newName;
        table.refreshColumnNames();
    }

    public String getCollation() {
        return collationName;
    }

    /**
     * The argument must be non-null because it is trimmed; a blank value becomes null, so no
     * COLLATE clause is emitted. An undo entry is recorded even when the value does not change.
     */
    public void setCollation(String collationName) {
        collationName = collationName.trim();
        if (collationName.length() == 0)
            collationName = null;
        {
            table.clearRedoStack();
            table.addUndoOperation(new StoredState(this.collationName) {
                public void restore() {
                    table.addRedoOperation(new StoredState(ColumnModel.this.collationName,
                            this) {
                        public void restore() {
                        	ColumnModel.this.collationName = (String) oldValue;
                            table.addUndoOperation(undoState);
                        }
                    });
                    ColumnModel.this.collationName = (String) oldValue;
                }
            });
        }
        this.collationName = collationName;
    }

    public String getMaskFunction() {
		return maskFunction;
	}
    
    /**
     * Null or blank input means no mask. It returns early without an undo entry when the mask
     * would not change: both null, or equal strings.
     */
    public void setMaskFunction(String maskFunction) {
    	if (maskFunction != null) {
    		maskFunction = maskFunction.trim();
    		if (maskFunction.length() == 0) {
    			maskFunction = null;
    		}
    	}
		if (this.maskFunction == null && maskFunction == null){
			return;
		} else if (this.maskFunction != null && this.maskFunction.equals(maskFunction)){
			return;
		}
		
        table.clearRedoStack();
        table.addUndoOperation(new StoredState(this.maskFunction) {
        	public void restore() {
        		table.addRedoOperation(new StoredState(ColumnModel.this.maskFunction, this) {
					public void restore() {
						ColumnModel.this.maskFunction = (String) oldValue;
						table.addUndoOperation(undoState);
					}
        		});
        		ColumnModel.this.maskFunction = (String) oldValue;
        	}
        });
        
		this.maskFunction = maskFunction;
	}
    
    
    public com.altevio.psql.utilities.core.ITable.Column.Type getType() {
        return type;
    }

    /**
     * Lowercases and trims the name, then records the current type for undo before the lookup;
     * this method does not clear the redo stack. An unknown name returns null and keeps the
     * current type. An exception during instantiation sets the type to null, which is also
     * returned.
     */
    public ITableModel.Column.Type setType(String typeName) {
        typeName = typeName.trim().toLowerCase();

        table.addUndoOperation(new StoredState(type) {
            public void restore() {
                table.addRedoOperation(new StoredState(ColumnModel.this.type,
                        this) {
                    public void restore() {
                        ColumnModel.this.type = (TypeModel) oldValue;
                        table.addUndoOperation(undoState);
                    }
                });
                ColumnModel.this.type = (TypeModel) oldValue;
            }
        });

        try {
            DataTypeDefinition defn = getTable().getType(typeName);
            if (defn != null)
                this.type = defn.instantiate(this, table);
            else
                return null;
        } catch (Exception e) {
            this.type = null;
        }

        return this.type;
    }

    /**
     * Yields for example `DROP COLUMN "c"`.
     */
    public String getDropStatement() {
    	StringBuffer dropColumnStatement = new StringBuffer();
        dropColumnStatement.append("DROP COLUMN \"");
        dropColumnStatement.append(name);
        dropColumnStatement.append("\"");
        return dropColumnStatement.toString();
    }

    /**
     * Prefixes the create clause, e.g. `ADD COLUMN "c"<type text>`.
     */
    public String getCreateStatement() {
    	StringBuffer addStatement = new StringBuffer();
        addStatement.append("ADD COLUMN ");
        addStatement.append(getCreateTableStatement());
        return addStatement.toString();
    }

    /**
     * Get an alter statement. Requires the change set for the alter statement
     * and the initial state for the the model.
     */
    public String[] getAlterStatement(ModelComparisonInfo initialState, HashSet changeSet) {
        // Traces: {name} gives one RENAME COLUMN clause; {name, type} gives rename then modify;
        // {type} gives only modify. The rename uses the name of initialState as the old name and
        // this column's name as the new one.
        int numberOfStatements = 0 ;
        StringBuffer renameColumnStatement = null;
        
        if (changeSet.contains("name")){
            numberOfStatements++;
            renameColumnStatement = new StringBuffer();
            renameColumnStatement.append(" RENAME COLUMN \"");
            renameColumnStatement.append(((ColumnModel)initialState).getName());
            renameColumnStatement.append("\" TO \"");
            renameColumnStatement.append(name);
            renameColumnStatement.append("\"");
        }
        
        StringBuffer modifyColumnStatement = null;
        // MODIFY is needed when any field besides name changed. An empty set also produces it,
        // because it does not contain "name".
        if (changeSet.size() > 1 || !changeSet.contains("name")){
            numberOfStatements++;
            modifyColumnStatement = new StringBuffer();
            modifyColumnStatement.append(" MODIFY COLUMN \"");
            modifyColumnStatement.append(name);
            modifyColumnStatement.append("\"");
            modifyColumnStatement.append(type.getCreateTableStatement(defaultValue));
            if (isUnique)
            	modifyColumnStatement.append(" UNIQUE ");
            if (collationName != null) {
            	modifyColumnStatement.append(" COLLATE '");
            	modifyColumnStatement.append(collationName);
            	modifyColumnStatement.append("'");
            }
            if (maskFunction != null) {
            	modifyColumnStatement.append(" MASKED WITH ( FUNCTION = ");
            	modifyColumnStatement.append(maskFunction);
            	modifyColumnStatement.append(" )");
            }
        }
        
        // The array is sized to the clauses actually built, with the rename placed before the
        // modify.
        String[] statements = new String[numberOfStatements];
        int index = 0;
        
        if (renameColumnStatement != null)
                statements[index++] = renameColumnStatement.toString(); 
        if (modifyColumnStatement != null)
                statements[index++] = modifyColumnStatement.toString();
        return statements;  
    }

    /**
     * Compares this column with its initial state and records any changed
     * fields in the given difference. In the case of no changes, nothing is
     * recorded
     */
    void compare(ModelComparisonInfo initialState, Difference changeSet) {
        // Each nullable string is compared null-safely. When both are non-null, equals decides.
        // Otherwise the reference check flags a change only when exactly one side is null. The
        // type counts as changed if its name differs or TypeModel.compare reports a difference.
        Vector differences = new Vector();
        ColumnModel initial = ((ColumnModel) initialState);
        if(!this.name.equals(initial.name)){
            differences.add("name");
        } 
        if (this.defaultValue != null && initial.getDefaultValue() != null){
            if(!this.defaultValue.equals(initial.getDefaultValue())){
                differences.add("defaultValue");
            }
        }else{
            if(this.defaultValue != initial.getDefaultValue()){
                differences.add("defaultValue");
            }
        }
        if (this.collationName != null && initial.getCollation() != null){
            if (!this.collationName.equals(initial.getCollation()))
                differences.add("collationName");
        }else{
            if(this.collationName != initial.getCollation()){
                differences.add("collationName");
            }
        }
        if (this.maskFunction != null && initial.getMaskFunction() != null){
        	if (!this.maskFunction.equals(initial.getMaskFunction()))
        		differences.add("maskFunction");
        } else {
        	if (this.maskFunction != initial.getMaskFunction()){
        		differences.add("maskFunction");
        	}
        }
        if(!this.type.getName().equals(initial.type.getName()) || !this.type.compare(initial.type)){
            differences.add("type");
        }
            
        if (differences.size() != 0)
            changeSet.addChangedFields(this, initialState, differences);
    }

    String getClassName() {
        return "ColumnModel";
    }
    
    public boolean getIsUnique(){
        return isUnique;
    }
    
    /**
     * Records an undo entry even when the value does not change. Redo refreshes column names but
     * undo does not.
     */
    public void setIsUnique(boolean unique){
        table.clearRedoStack();
        table.addUndoOperation(new StoredState(new Boolean(isUnique)) {
            public void restore() {
                table.addRedoOperation(new StoredState(new Boolean(
                        ColumnModel.this.isUnique), this) {
                    public void restore() {
                        ColumnModel.this.isUnique = ((Boolean) oldValue)
                                .booleanValue();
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
     * The argument must be non-null. Only trailing spaces are stripped; an empty result becomes
     * null, and an unchanged value returns without an undo entry.
     */
    public void setDefaultValue(String defaultValue) {
        defaultValue = removeSpacesFromDefaultValue(defaultValue);
        if (defaultValue.length() == 0) {
            defaultValue = null;
            if (this.defaultValue == null) {
                return;
            }
        } else {
            if (this.defaultValue != null && defaultValue.equals(this.defaultValue)) {
                return;
            }
        }

        table.clearRedoStack();
        table.addUndoOperation(new StoredState(this.defaultValue) {
            public void restore() {
                table.addRedoOperation(new StoredState(ColumnModel.this.defaultValue, this) {
                    public void restore() {
                        ColumnModel.this.defaultValue = (String) oldValue;
                        table.addUndoOperation(undoState);
                    }
                });
                ColumnModel.this.defaultValue = (String) oldValue;
            }
        });
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    Table getTable() {
        return table;
    }

    /**
     * Strips trailing spaces only: "abc  " becomes "abc" and "  a " becomes "  a". A value made
     * only of spaces, such as "  ", is returned unchanged, so it never turns empty or null.
     */
    private String removeSpacesFromDefaultValue(String defaultValue) {
        int length = defaultValue.length();
        if (length == 0) {
            return defaultValue;
        }

        StringBuilder sb = new StringBuilder(defaultValue);
        boolean onlySpaces = true;
        for (int i = 0; i < length; i++) {
            if (sb.charAt(i) != ' ') {
                onlySpaces = false;
                break;
            }
        }
        // If only space is default value, return directly
        if (onlySpaces) {
            return defaultValue;
        }

        // The loop stops before index 0, but the all-spaces check above guarantees a non-space
        // character, so the scan hits it first.
        for (int i = length - 1; i > 0; i--) {
            if (sb.charAt(i) == ' ')
                sb.deleteCharAt(i);
            else
                break;
        }
        return sb.toString();
    }
}
