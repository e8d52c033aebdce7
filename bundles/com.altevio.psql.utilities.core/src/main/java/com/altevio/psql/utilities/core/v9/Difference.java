/*
 * Collects the result of comparing a model snapshot with its edited form: added objects, removed
 * objects, and per-object sets of changed field names fed by compare methods such as
 * ColumnModel.compare. getAlterTableStatement turns these into an SQL script. Column-level clauses
 * are grouped into ALTER TABLE blocks, and index statements are appended as separate lines after
 * them.
 */
package com.altevio.psql.utilities.core.v9;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Object used to store changes made to a referenced object
 */
public class Difference{
    
    /**
     * These are raw Vectors: additions and removals hold ModelComparisonInfo objects, and
     * changedFields holds ChangedFields entries.
     */
    private Vector additions;
    private Vector removals;
    private Vector changedFields;
    
    Difference(){
        additions = new Vector();
        removals = new Vector();
        changedFields = new Vector();
    }
    
    /**
     * Each getter returns a new array in insertion order.
     */
    ModelComparisonInfo[] getAdditons(){
        ModelComparisonInfo[] mci = new ModelComparisonInfo[additions.size()];
        additions.toArray(mci);
        return mci;
    }
    
    void addAddition(Vector toAdd){
        additions.addAll(toAdd);
    }
    
    ModelComparisonInfo[] getRemovals(){
        ModelComparisonInfo[] mci = new ModelComparisonInfo[removals.size()];
        removals.toArray(mci);
        return mci;
    }
    
    void addRemovals(Vector toRemove){
        removals.addAll(toRemove);
    }
    
    ChangedFields[] getChangedFields(){
        ChangedFields[] changed = new ChangedFields[changedFields.size()];
        changedFields.toArray(changed);
        return changed;
    }
    
    /**
     * The field names are copied into a HashSet, so duplicates collapse and order is lost.
     */
    void addChangedFields(ModelComparisonInfo initialState, ModelComparisonInfo changed, Vector differences){
        changedFields.add(new ChangedFields(initialState, changed, differences));
    }
    
    public String toString(){
        StringBuffer contents = new StringBuffer();
        contents.append("Additions:\n");
        for (Iterator it = additions.iterator(); it.hasNext();){
            contents.append(((ModelComparisonInfo)it.next()).toString());
            contents.append("\n");
        }
        contents.append("Removals:\n");
        for (Iterator it = removals.iterator(); it.hasNext();){
            contents.append(((ModelComparisonInfo)it.next()).toString());
            contents.append("\n");
        }
        contents.append("Changes:\n");
        for (Iterator it = changedFields.iterator(); it.hasNext();){
            contents.append(((ChangedFields)it.next()).asString());
            contents.append("\n");
        }
        
        return contents.toString();
    }
    
    public String getAlterTableStatement(String tableName){
    	StringBuffer statements = new StringBuffer();
    	boolean hasIndices = false;
    	StringBuffer indexAlter = new StringBuffer();
    	// The same header opens every block, so each group of clauses becomes its own statement on
    	// the same table.
    	String initial = new String("ALTER TABLE \"" + tableName + "\"(\n");
    	boolean hasRemovals = false;
    	StringBuffer removeString = new StringBuffer();
    	removeString.append(initial);
    	// IndexModel drop statements go into indexAlter as standalone lines, outside any ALTER
    	// TABLE block.
    	for (Iterator it = removals.iterator(); it.hasNext();){
        	ModelComparisonInfo mci = (ModelComparisonInfo)it.next();
        	String currentStatement=mci.getDropStatement();
        	String objectType = mci.getClassName();
        	if (objectType.equals("IndexModel")){
                hasIndices = true;
        		indexAlter.append(currentStatement + "\n");
        	}else{
                hasRemovals = true;
                removeString.append(" " + currentStatement + ",\n");
        	}
    	}
    	boolean hasAdditions = false;
    	StringBuffer addString = new StringBuffer();
    	addString.append(initial);
    	// Additions are split the same way: index create statements go to indexAlter, and all
    	// others become comma-terminated clauses in the add block.
    	for (Iterator it = additions.iterator(); it.hasNext();){
    		ModelComparisonInfo mci = (ModelComparisonInfo)it.next();
    		String currentStatement = mci.getCreateStatement();
    		String objectType = mci.getClassName();
    		if (objectType.equals("IndexModel")){
                hasIndices = true;
    			indexAlter.append(currentStatement + "\n");
    		}else{
            	hasAdditions = true;
            	addString.append(" " +currentStatement + ",\n");
    		}
    	}
    	boolean hasRenameColumn = false;
        StringBuffer renameString = new StringBuffer();
        renameString.append(initial);
        boolean hasModifyColumn = false;
    	StringBuffer modifyString = new StringBuffer();
    	modifyString.append(initial);
    	boolean hasPrimaryKeySubrule = false;
    	StringBuffer primaryKeyAlter = new StringBuffer();
    	String[] currentStatement;
    	// Index changes use only their first statement; other objects with at least one statement
    	// are routed below.
    	for(Iterator it = changedFields.iterator(); it.hasNext();){
    	    ChangedFields cf = (ChangedFields)it.next();
            currentStatement = cf.getAlterStatement();
            String objectType = cf.getInitial().getClassName();
            if (objectType.equals("IndexModel")){
                hasIndices = true;
                indexAlter.append(currentStatement[0] + "\n");
            }else if(currentStatement.length > 0){
                //if the statement starts with RENAME COLUMN, it is a rename change
                //otherwise it is a modify column clause

                if (cf.fields.toString().equals("[primaryKey]")){
                    // Reached only when the field set is exactly {primaryKey}, because a
                    // one-element HashSet prints as "[primaryKey]". Each such change gets its own
                    // complete ALTER TABLE block.
                    hasPrimaryKeySubrule = true;
                    primaryKeyAlter.append(initial + currentStatement[0] + "\n);\n");
                }else{
                    // Null and blank entries are skipped; a clause goes to the rename block if its
                    // trimmed text starts with RENAME COLUMN, and to the modify block otherwise.
                    for(int i = 0; i < currentStatement.length; i++){
                        String alterStatement = currentStatement[i];
                        if (alterStatement != null){
                            String trimmedAlterStatement = alterStatement.trim();
                            if (trimmedAlterStatement.startsWith("RENAME COLUMN")){
                                hasRenameColumn = true;
                                renameString.append(alterStatement + ",\n");
                            } else{
                                if (trimmedAlterStatement.isEmpty()) {
                                    // Empty statement
                                    continue;
                                }
                                hasModifyColumn = true;
                                modifyString.append(alterStatement + ",\n");
                            }    
                        }
                    }
                }
            }
        }
    	// Replaces only the trailing comma. For example, `ALTER TABLE "t"(\n DROP COLUMN "c",\n`
    	// becomes `... DROP COLUMN "c"\n);\n`.
    	if(hasAdditions){
    	    addString = addString.replace(addString.length() - 2, addString.length() -1 , "\n);");
    	    statements.append(addString);
    	}
    	if (hasRemovals){
    	    removeString = removeString.replace(removeString.length() - 2, removeString.length() -1 , "\n);");
    		statements.append(removeString);
        }
    	if (hasRenameColumn){
    	    renameString = renameString.replace(renameString.length() - 2, renameString.length() -1 , "\n);");
    	    statements.append(renameString);
    	}
    	if (hasModifyColumn){
            modifyString = modifyString.replace(modifyString.length() - 2, modifyString.length() -1 , "\n);");
    	    statements.append(modifyString);
    	}
    	// The output order is additions, removals, renames, modifies, primary key blocks, then
    	// index statements.
    	if (hasPrimaryKeySubrule)
    	    statements.append(primaryKeyAlter);
        if (hasIndices){
            statements.append(indexAlter);
        }
    	return statements.toString();
    	
    }
    
    /**
     * Pairs two compared objects with the names of the fields that differ between them.
     */
    private class ChangedFields{
        
        private HashSet fields;
        
        private ModelComparisonInfo initial;
        
        private ModelComparisonInfo changed;
        
        
        ChangedFields(ModelComparisonInfo initial, ModelComparisonInfo changed, Vector fieldsToAdd){
            this.initial = initial;
            this.changed = changed;
            fields = new HashSet(fieldsToAdd);
        }
        
        String asString(){
            StringBuffer contents = new StringBuffer();
            contents.append(initial.toString());
            contents.append("\n");
            for (Iterator it = fields.iterator(); it.hasNext();){
                contents.append((String)it.next());
                contents.append("\n");
            }
            return contents.toString();
        }
        
        /**
         * Delegates to the object stored as changed, passing the one stored as initial and the
         * field set.
         */
        String[] getAlterStatement(){
            return changed.getAlterStatement(initial, fields);
        }
        
        ModelComparisonInfo getInitial(){
            return initial;
        }
        
        ModelComparisonInfo getChanged(){
            return changed;
        }
        
        
    }

}
