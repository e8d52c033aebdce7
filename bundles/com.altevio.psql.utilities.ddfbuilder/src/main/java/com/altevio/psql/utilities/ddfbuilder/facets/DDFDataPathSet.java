/*
 * Lists a database's data file directories as DDFDataPath children and adds or removes directories
 * on the server. Server calls that fail with an access-rights error are retried once after
 * reconnecting; other errors propagate.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.javadti.DTICONSTS;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

public class DDFDataPathSet extends FacetSet {
	DDFDatabase m_database;

	public DDFDataPathSet(DDFDatabase parent) {
		super("DDFDataPathSet");
		m_database = parent;
	}

	public IServerDatabase getDatabase() {
		return m_database.getDatabase();
	}

	/**
	 * Registration on the server comes first, so a failure leaves the tree unchanged. getSize is
	 * called before insert and its CoreException is ignored, so the directory is listed even if
	 * its files could not be read.
	 */
	public void addDataFileDirectory(String path) throws DBException {
		try{
			DDFAccess.addDataFileDirectory(m_database.getDatabase(), path);
		}
		catch(DBException e){
			int error = e.getErrorCode();
			if (error == DTICONSTS.P_E_ACCESS_RIGHT) {
				m_database.getDatabase().reconnectWithCredentials();
				DDFAccess.addDataFileDirectory(m_database.getDatabase(), path);
			}
			else{
				throw e;
			}
		} 
		DDFDataPath dp = new DDFDataPath(this, path, m_database);
		try {
			dp.getSize();
		} catch (CoreException e) { }
		
		insert(dp);
	}
	
	/**
	 * This only removes the directory on the server; DDFDataPath.delete removes the facet
	 * afterwards.
	 */
	public void deleteDataFileDirectory(String path) throws DBException, CoreException{
		try{
			DDFAccess.deleteDataFileDirectory(m_database.getDatabase(), path);
		}
		catch(DBException e){
			int error = e.getErrorCode();
			if (error == DTICONSTS.P_E_ACCESS_RIGHT) {
				m_database.getDatabase().reconnectWithCredentials();
				DDFAccess.deleteDataFileDirectory(m_database.getDatabase(), path);
			}
			else{
				throw e;
			}
		} 
	}

	protected void loadChildren() throws CoreException {
		// The DTI connection is opened first when the server is not connected, because the
		// directory list comes from the server.
		if (!m_database.getServer().isConnected()) m_database.getServer().getDtiConnection();
		String dataFileDirectories[] = m_database.getDatabase().getDataFileDirectories();
		for (int i = 0; i < dataFileDirectories.length; i++) {
			DDFDataPath dp = new DDFDataPath(this, dataFileDirectories[i], m_database);
			insert(dp);
			dp.getSize();
		}
	}

	@Override
	public String getName() {
		return Messages.DataPaths;
	}

	protected void refreshChildren() throws CoreException {
		HashSet<String> oldItems = new HashSet<String>();
		
		String dataFileDirectories[] = m_database.getDatabase().getDataFileDirectories();
		for (int i = 0; i < dataFileDirectories.length; i++) {
			// A DDFDataPath is built for each entry to get its normalized name, so "C:\data\"
			// matches an existing "C:\data". It is discarded when that name is already present,
			// and new ones are inserted without loading their files.
			DDFDataPath dp = new DDFDataPath(this, dataFileDirectories[i], m_database);
			String name = dp.getName();
			if (super.getItem(name) == null){
				insert(dp);
			}
			oldItems.add(name.toLowerCase());
		}
		super.keepValidFacets(oldItems);
	}

	public boolean isPermanent() {
		return true;
	}

	public boolean isEmpty() {
		return false;
	}

}
