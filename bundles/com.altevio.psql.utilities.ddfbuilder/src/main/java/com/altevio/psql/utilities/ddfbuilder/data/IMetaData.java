/*
 * Declares the model for one table's metadata. It joins the Btrieve side (file access and its
 * FileSpec) with the SQL side (column list, index list and table name), plus the database and
 * table URIs. Because it extends PropertyChangeListener and IIssueReporting, any implementation
 * also receives property change events and keeps an issue list.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;

import java.beans.PropertyChangeListener;

import pervasive.database.DBURI;

/**
 * The model interface for a table's metadata.
 * 
 */
public interface IMetaData extends PropertyChangeListener, IIssueReporting {
	
    /**
     * @return the btrieve object of interest.
     * @throws BtrieveException
     */
    BtrieveAccess getBtrieve() throws BtrieveException;
	
    /**
     * This is declared with BtrieveException, so callers must handle that failure here just as
     * they do for getBtrieve.
     */
    FileSpec getFileSpec() throws BtrieveException;
	
    SQLColumnList getSQLColumnList();
	
    SQLIndexList getSQLIndexList();
	
    DBURI getDatabaseURI();
	
    DBURI getTableURI();
	
    IServerDatabase getDatabase();
	
    ITable getTable();
	
    String getFileName();
	
    String getTableName();
	
    void setTableName(String name);
	
    void initializeListeners();
	
    void addPropertyChangeListener(PropertyChangeListener client);
	
    void removePropertyChangeListener(PropertyChangeListener client);
	
    boolean isModelReadOnly();
}
