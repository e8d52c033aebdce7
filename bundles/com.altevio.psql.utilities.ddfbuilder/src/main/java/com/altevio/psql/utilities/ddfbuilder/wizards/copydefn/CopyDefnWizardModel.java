/*
 * Holds the state shared by the copy-definition wizard and its page. init fills the source table,
 * database, server and metadata. CopyDefnPage.applyPage fills the target table name, server and
 * database that finish reads. Column and index lists are not stored here but are read through the
 * metadata on each call.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.copydefn;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumnList;
import com.altevio.psql.utilities.ddfbuilder.data.SQLIndexList;

/**
 * Data store for the Copy Table Definition Wizard
 *
 */

public class CopyDefnWizardModel
{
	
	/**
	 * Server to retrieve SQL tables.
	 */
    private IServer m_targetServer;
	
	/**
	 * Database the new table is created in, set from the page's database combo.
	 */
	private IDatabase m_targetDatabase;
	
	/**
	 * Name of the target SQL table
	 */
	private String m_targetTable;
	
	/**
	 * Server to retrieve SQL tables.
	 */
	private IServer m_sourceServer;
		/**
	 * Database to retrieve SQL tables.
	 */
	private IDatabase m_sourceDatabase;
	/**
	 * Table whose DDF index definitions are copied. Its name is also appended to the page title.
	 */
	private ITable m_sourceTable;
	
	/**
	 * Boolean to do copy definition and data.
	 */
	private boolean m_copydata;

	/**
	 * Meta data file
	 */
	private IMetaData m_metadata;
	
	  /**
	   * The constructor is package-private, so only classes in this package can create the model.
	   */
	  CopyDefnWizardModel() {}

	  /**
	   * Both list getters delegate to the metadata, so setMetadata must be called first or they
	   * throw NullPointerException.
	   */
	  public SQLColumnList getSQLColumnList()   { return m_metadata.getSQLColumnList();  }
	  public SQLIndexList  getSQLIndexList()    { return m_metadata.getSQLIndexList();   }
	  public void setCopyData( boolean b ) { m_copydata = b; }
	  public boolean getCopyData() { return (m_copydata); }
	  public void setSourceTable( ITable table ) { m_sourceTable = table; }
	  public ITable getSourceTable() { return m_sourceTable; }
	  public void setTargetTable( String table ) { m_targetTable = table; }
	  public String getTargetTable() { return m_targetTable; }
	  public void setSourceServer(IServer server) { m_sourceServer = server; }
	  public IServer getSourceServer() { return m_sourceServer; }
	  public void setTargetServer(IServer server) { m_targetServer = server; }
	  public IServer getTargetServer() { return m_targetServer; }
	  public void setSourceDatabase(IDatabase db ) { m_sourceDatabase = db; }
	  public IDatabase getSourceDatabase() { return m_sourceDatabase; }
	  public void setTargetDatabase(IDatabase db ) { m_targetDatabase = db; }
	  public IDatabase getTargetDatabase() { return m_targetDatabase; }
	  public void setMetadata( IMetaData data ) { m_metadata = data;}
	  public IMetaData getMetadata() { return m_metadata; }

}
