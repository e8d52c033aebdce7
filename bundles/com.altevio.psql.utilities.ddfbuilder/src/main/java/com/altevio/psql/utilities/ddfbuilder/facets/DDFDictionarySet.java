/*
 * Shows the database's SQL system dictionary tables as a facet set with one DDFDictionaryFile
 * child per table name that DDFAccess reports. Loading inserts every name, while refreshing
 * inserts only unknown names and passes the full lowercased name set to keepValidFacets.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

public class DDFDictionarySet extends FacetSet {
	IServerDatabase m_database;

	public DDFDictionarySet(IServerDatabase db) {
			super("DDFDictionarySet");
			m_database = db;
	}
	
	/**
	 * One child for each SQL system table name the database reports.
	 */
	protected void loadChildren() throws CoreException {
		DDFAccess ddf = new DDFAccess(m_database);
		String files[] = ddf.getSQLSystemTables();
		for (int i = 0; i < files.length; ++i) insert(new DDFDictionaryFile(m_database, files[i]));
	}
	
	protected void refreshChildren() throws CoreException {

		HashSet<String> oldItems = new HashSet<String>();
		
		// A new DDFAccess is built on each call, so every refresh reads the table list from the
		// database again.
		DDFAccess ddf = new DDFAccess(m_database);
		String files[] = ddf.getSQLSystemTables();
		for (int i = 0; i < files.length; ++i) {
			// The lookup uses the trimmed name, so a name reported with padding still matches its
			// existing child.
			if (getItem(files[i].trim()) == null) insert(new DDFDictionaryFile(m_database, files[i]));
			// Trimmed and lowercased to match the trimmed names the children store.
			String fileName = files[i].toLowerCase().trim();
			oldItems.add(fileName);
			
		}
		keepValidFacets(oldItems);
	}

	@Override
	public String getName() {
		return Messages.Dictionaries;
	}

	public boolean isPermanent() {
		return true;
	}

	public boolean isEmpty() {
		return false;
	}

}
