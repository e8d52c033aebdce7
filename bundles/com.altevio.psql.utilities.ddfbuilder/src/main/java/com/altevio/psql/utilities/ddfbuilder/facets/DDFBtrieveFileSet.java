/*
 * Facet for one Btrieve file under a data path. It wraps a BtrieveFile built from the file's URI
 * together with an IssueReporting, and the issue methods delegate to that report. loadChildren
 * asks the data dictionary which tables use this file and adds a DDFTable child for each one.
 * refreshChildren uses the DDFAccess created in loadChildren, so loadChildren must run first.
 * After initializeListeners, changes to the file's column and index lists are re-fired to this
 * facet's own listeners.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableSet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveFile;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.Issue;
import com.altevio.psql.utilities.ddfbuilder.data.IssueReporting;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

import pervasive.database.DBURI;

public class DDFBtrieveFileSet extends FacetSet implements IMetaData {

	/**
	 * The owning data path, which also supplies the database used for dictionary and table
	 * lookups.
	 */
	DDFDataPath m_parent;
	BtrieveFile m_file;
	/**
	 * Created in loadChildren and reused by refreshChildren; it stays null until loadChildren has
	 * run.
	 */
	DDFAccess m_ddf;
	/**
	 * A copy taken from the file at construction; setTableName changes only this copy.
	 */
	private String tableName;
	private boolean initListeners = false;
	private DBURI m_uri;
	private List<PropertyChangeListener> listeners;
	IssueReporting m_issueReport;
	/**
	 * Creates the facet for the given Btrieve file under its data path.
	 */
	public DDFBtrieveFileSet(DDFDataPath parent, DBURI fileURI) {
		super("DDFBtrieveFileSet"); //$NON-NLS-1$
		m_parent = parent;
		m_uri = fileURI;
		// Created before the BtrieveFile because the file receives it and records its issues in
		// it.
		m_issueReport = new IssueReporting();

		m_file = new BtrieveFile(fileURI, m_issueReport);
		tableName = m_file.getTableName();
		listeners = new ArrayList<PropertyChangeListener>();
	}



    public Issue getHighestSeverity() {
        return m_issueReport.getHighestSeverity();
    }

    public boolean hasIssues() {
        return m_issueReport.hasIssues();
    }

    /**
     * Fixes nothing and always reports zero issues fixed.
     */
    public int autoFixIssues() {
        return 0;
    }

    public void addIssue(Issue addIssue) {
        m_issueReport.addIssue(addIssue);
    }

    public void dropIssue(Issue dropIssue) {
        m_issueReport.dropIssue(dropIssue);
    }

    public void clearIssues() {
        m_issueReport.clearIssues();
    }

    public Issue[] getIssues() {
        return m_issueReport.getIssues();
    }

    public int getNumIssues() {
        return m_issueReport.getNumIssues();
    }


	public DDFDataPath getParent() {
		return m_parent;
	}

	public DBURI getURI() {
		return m_uri;
	}


	public BtrieveAccess getBtrieve() throws BtrieveException {
		return m_file.getBtrieve();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public ITable getTable() {
	       return null;

	}
	
	public SQLIndexList getSQLIndexList() {
		return m_file.getSQLIndexList();
	}
	
	public SQLColumnList getSQLColumnList() {
		return m_file.getSQLColumnList();
	}
	
	public DBURI getTableURI() {
	      return null;

	}

	public BtrieveFile getFile() {
		return m_file;
	}

	public DBURI getDatabaseURI() {
		return m_file.getURI();
	}

	public FileSpec getFileSpec() throws BtrieveException  {
		return m_file.getFileSpec();
	}

	public boolean openFile() throws BtrieveException {
		return m_file.open();
	}

	public IServerDatabase getDatabase() {
		return m_parent.getDatabase();
	}

	public String getFileName() {
		return m_file.getURI().getDBFile();
	}

	/**
	 * Returns the same database file name as getFileName.
	 */
	public String getName() {
		return m_file.getURI().getDBFile();
	}

	/**
	 * Adds a table facet for each dictionary table that uses this file and is not yet loaded.
	 * @throws CoreException
	 * @throws DBException
	 */
	protected void loadChildren() throws CoreException, DBException {

			m_ddf = new DDFAccess(m_parent.getDatabase());
			// Names of the dictionary tables whose file entry matches this Btrieve file.
			String[] tableNames = m_ddf.findTableNames(m_file.getURI().getDBFile());
			DDFTable ddfTable;
			
			// Refreshes the table list before reading it, so tables defined since the last read
			// can be found by name.
			m_parent.getDatabase().refreshTables();
			ITableSet tableSet = m_parent.getDatabase().getTables();
			DDFTableMgr mgr = DDFTableMgr.getInstance();

			for (String name : tableNames) {

				ITable table = (ITable) tableSet.getItem(name);
				// Skips names that have no table in the set, and tables that DDFTableMgr already
				// holds a DDFTable for.
				if (table != null && mgr.get(table) == null) {
					ddfTable = new DDFTable(this, table);
					insert(ddfTable);
				}
			}				
				
	}

	protected void refreshChildren() throws CoreException {

		DDFTable ddfTable;

		// Only tables that are not already present are added; all others
		// found in the dictionary are kept.

		HashSet<String> keepList = new HashSet<String>();
		try {
			String[] tableNames = m_ddf.findTableNames(m_file.getURI().getDBFile());
			m_parent.getDatabase().refreshTables();
			ITableSet tableSet = m_parent.getDatabase().getTables();

			for (int i = 0; i < tableNames.length; i++) {
				ITable table = (ITable) tableSet.getItem(tableNames[i]);
				if (table != null) {
					// Looks the table up among this facet's existing children by name.
					ddfTable = (DDFTable) super.getItem(table.getName());
					if (ddfTable == null) {
						DDFTable loadedDDFTable = DDFTableMgr.getInstance().get(table);
						if(loadedDDFTable == null) {
							ddfTable = new DDFTable(this, table);
							insert(ddfTable);
						} else {
							// A DDFTable the manager already holds is adopted only when it has no
							// file set; it is then re-parented here and inserted.
							if (loadedDDFTable.getBtrieveFileSet() == null)
							{
								loadedDDFTable.setParent(this);
								insert(loadedDDFTable);
							}
						}
					}
					// Every dictionary table that still exists is recorded in lower case, whether
					// it was just added or already present.
					keepList.add(table.getName().toLowerCase());
				}

			}
			keepValidFacets(keepList);
		} catch (DBException e) {
			DDFBuilderPlugin.getDefault().log(e);
		} catch (Throwable t) {
			t.printStackTrace();
		}	
	}
	
	
	@Override
	public void delete() throws DBException, CoreException {
		// The Btrieve handle below is closed even if deleting the children throws.
		try {
			delete(true);
		} catch (DBException e) {
			throw e;
		} finally {
			m_file.getBtrieve().close();
		}
	}
		
	public void removefacet(IFacet facet) throws CoreException {
		this.removeFacet(facet);
	}

	public String getKey() {
		// The key is the file URI's string form, the same URI that getDatabaseURI returns.
		return this.getDatabaseURI().toString();
	}

	public boolean isPermanent() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Overridden to return true by DDFBtrieveFileReadOnly.
	 */
	public boolean isModelReadOnly() {
		return false;
	}


	
	public void setSQLColumnList(SQLColumnList columnList) {
		m_file.setSQLColumnList(columnList);
	}
	
	public void setSQLIndexList(SQLIndexList indexList) {
		m_file.setSQLIndexList(indexList);
		
	}
	

	public void initializeListeners() {
		// The flag makes repeat calls harmless; without it this facet would be registered twice
		// and would re-fire every change twice.
		if(!initListeners) {
			m_file.getSQLColumnList().addPropertyChangeListener(this);
			m_file.getSQLIndexList().addPropertyChangeListener(this);
			// The column list also notifies the index list directly, so index data can react to
			// column edits.
			m_file.getSQLColumnList().addChangeListener(m_file.getSQLIndexList());
			
			initListeners = true;
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	      // Duplicates are allowed, and such a listener is notified once per registration.
	      listeners.add(listener);

		
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);		
	}

	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	      for (PropertyChangeListener l : listeners) {
	         // Each listener receives its own event object, with this facet as the source.
	         l.propertyChange(new PropertyChangeEvent( this, propertyName, oldValue, newValue));
	      }

	}
	
	   public void propertyChange(PropertyChangeEvent evt) {

	      // Only the property name is forwarded; the old and new values arrive as null.
	      firePropertyChange(evt.getPropertyName(), null, null);
	   }
}
