/*
 * Represents one dictionary file of a database as a leaf facet: it loads no children and reports
 * itself as empty and permanent.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.IServerDatabase;

import org.eclipse.core.runtime.CoreException;

public class DDFDictionaryFile extends FacetSet {
	IServerDatabase m_database;
	String m_name;

	public DDFDictionaryFile(IServerDatabase db, String name) {
		super("DDFDictionaryFile");
		m_database = db;
		// Surrounding spaces are dropped, so " FILE.DDF " is named "FILE.DDF".
		m_name = name.trim();
	}

	protected void loadChildren() throws CoreException {
	}

	public IServerDatabase getDatabase() {
		return m_database;
	}

	@Override
	public String getName() {
		return m_name;
	}

	public boolean isPermanent() {
		return true;
	}

	public boolean isEmpty() {
		return true;
	}

}
