package com.altevio.psql.utilities.core.v9;

import java.util.HashSet;

/**
 * The ModelComparisonInfo is an abstract class used for comparing the properties of database
 * model objects.
 */
 
abstract class ModelComparisonInfo
{
    private String id;
    
    protected ModelComparisonInfo()
    {
        // Each new object takes the next value of the shared counter, e.g. 0, 1, 2. The copy
        // constructor keeps the source's id instead, so a copy can be matched to its source.
        id = String.valueOf(nextId++);
    }
    
    protected ModelComparisonInfo(ModelComparisonInfo mci)
    {
        id = mci.getId();
    }
    
    String getId()
    {
        return id;
    }
    
    /**
     * The defaults return empty strings (no statements for the alter). Subclasses override the
     * ones they can generate.
     */
    public String getDropStatement()
    {
        return "";
    }

    public String getCreateStatement()
    {
        return "";    
    }
    
    public String[] getAlterStatement(ModelComparisonInfo updateObj, HashSet fields) 
    {
        return new String[0];
    }
    
    abstract void compare(ModelComparisonInfo latest, Difference diff);

    abstract String getClassName();
    
    static int nextId = 0;
}
