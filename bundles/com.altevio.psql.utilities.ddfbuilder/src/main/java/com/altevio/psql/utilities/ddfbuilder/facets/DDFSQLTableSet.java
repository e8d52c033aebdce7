package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableSet;
import com.altevio.psql.utilities.ddfbuilder.Messages;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

import pervasive.database.DBURI;

public class DDFSQLTableSet
 extends FacetSet
 implements DDFSQLTableSetRefreshListener
{
	/**
	 * This stores the DDFDatabase whose SQL tables are represented by this 
	 * DDFSQLTableSet
	 */
	DDFDatabase m_database = null;
	
	/**
	 * Create a new DDFSQLTableSet given a DDFDatabase object
	 * @param database A DDFDatabase object representing the SQL database whose
	 * tables should be included by this DDFSQLTableSet
	 */
	public DDFSQLTableSet(DDFDatabase database)
	{
		super(DDFSQLTableSet.class.getSimpleName());
		
		m_database = database;
	}

	/**
	 * Get the SQL database contained by this object
	 * @return an IServerDatabase object representing the SQL database contained 
	 * by this object
	 */
	public IServerDatabase getDatabase()
	{
		return m_database.getDatabase();
	}

	protected void loadChildren()
	  throws CoreException
	{
		// Refresh first so getTables reflects the server's current table list before URIs are
		// built.
		m_database.getDatabase().refreshTables();
		
		IFacet[] tables = m_database.getDatabase().getTables().toArray();

		for (int iTable = 0; iTable < tables.length; iTable++)
		{
			DBURI tableURI = genTableURI((ITable)tables[iTable]);
			// Only tables already registered with DDFTableMgr under their URI string become
			// children; the rest are skipped.
			DDFTable ddfTable = DDFTableMgr.getInstance().get(tableURI.toString());

			if (ddfTable !=null)
				super.insert(ddfTable);
		}
	}

	protected void refreshChildren() throws CoreException
	{
		m_database.getDatabase().refreshTables();
		m_database.getDDFDataPathSet().refresh();
		
		ITableSet tables = m_database.getDatabase().getTables();

		HashSet<String> aKeepers = new HashSet<String>();
		
		IFacet[] s_tables = tables.toArray();
 
		for (int iTable = 0; iTable < s_tables.length; iTable++)
		{
			DBURI tableURI = genTableURI((ITable)s_tables[iTable]);
			DDFTable ddfTable = DDFTableMgr.getInstance().get(tableURI.toString());

			if (ddfTable !=null)
				super.insert(ddfTable);
			
			// The keep list gets every table name in lower case, including tables that had no
			// DDFTable, as DDFServerSet does for server names.
			aKeepers.add(s_tables[iTable].getName().toLowerCase());
		}
		super.keepValidFacets(aKeepers);
	}

	
	/**
	 * Generate a table URI from the specified table
	 * @param table The table from which to generate a DBURI
	 * @return a new DBURI representing the specific table
	 */
	public DBURI genTableURI(ITable table)
	{
		// The URI is built from server name, database name and table name, in that order.
		return DBURI.createTableURI(
		 table.getDatabase().getServer().getName()
		,table.getDatabase().getName()
		,table.getName());
	}

	@Override
	public String getName()
	{
		return Messages.SQLTables;
	}

	/**
	 * Unlike DDFServer, this node reports itself as permanent.
	 */
	public boolean isPermanent()
	{
		return true;
	}

	public boolean isEmpty()
	{
		// Always reported as non-empty, even when the database has no tables.
		return false;
	}
}
