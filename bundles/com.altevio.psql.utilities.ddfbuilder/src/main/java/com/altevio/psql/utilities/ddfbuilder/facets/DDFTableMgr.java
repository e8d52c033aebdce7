/*
 * Keeps one shared registry of DDF tables by lower-cased key, and of each table's database by
 * database name. Callers fill both maps through put. The fire methods then refresh a registered
 * database on the workbench display thread.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.psql.utilities.core.ITable;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

import pervasive.database.DBURI;

public class DDFTableMgr  
{
	/**
	 * Both put and get lower-case the key, so lookups ignore case; a second put with the same key
	 * replaces the first.
	 */
	Hashtable<String, DDFTable> m_table = new Hashtable<String,DDFTable>();
	Hashtable<String, DDFDatabase> m_dbset = new Hashtable<String,DDFDatabase>();
	static DDFTableMgr mgr;
	
	public static synchronized DDFTableMgr getInstance() {
		if (mgr == null) {
			mgr = new DDFTableMgr();
		}
		return mgr;
	}
	
	private DDFTableMgr() {		
	}
	
	/**
	 * asyncExec returns at once, so the database is looked up only when the display thread runs
	 * the task; a name with no entry then does nothing.
	 */
	public void fireSQLTableSetRefreshEvent(final String database)
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        public void run() {
				try {
					if (m_dbset.get(database) != null)
						m_dbset.get(database).getSQLTableSet().refresh();
				} catch (CoreException e) {
					// refresh failures are ignored
				}
		}});
	}
	
	public void fireDatabaseRefreshEvent(final String database)
	{
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	        public void run() {
				try {
					if (m_dbset.get(database) != null)
						m_dbset.get(database).refresh();
				} catch (CoreException e) {
					// refresh failures are ignored
				}
		}});
	}
	
	public void put(DDFTable table) {
		m_table.put(table.getKey().toLowerCase(), table);
		// Takes the database object three parents above the table's file set; a different tree
		// shape makes this cast throw ClassCastException.
		DDFDatabase objdb = (DDFDatabase)table.getBtrieveFileSet().getParent().getParent().getParent();
		m_dbset.put(table.getDatabase().getName(), objdb); 
	}
	
	public DDFTable get(String key) {
		return m_table.get(key.toLowerCase());
	}
	
	public DDFTable get(ITable table) {
		// Finds a table only if a registered key equals this URI string, compared lower-cased.
		return get(DBURI.createTableURI(table.getDatabase().getServer().getName(), table.getDatabase().getName(), table.getName()).toString());
	}
}
