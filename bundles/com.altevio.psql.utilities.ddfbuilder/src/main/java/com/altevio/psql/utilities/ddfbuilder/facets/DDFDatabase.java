/*
 * Wraps one server database as a facet. On its first load it connects and adds three child sets:
 * data paths, SQL tables and dictionaries. m_enabled and isLoaded guard the load, and refresh only
 * clears isLoaded so that the next load runs again. The data path set is loaded at once under a
 * busy cursor, and a failure there is shown in a dialog on the display thread.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabaseFacet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DDFDatabase extends FacetSet implements
		IServerMember, IDatabaseFacet {
	IServerDatabase m_database;
	DDFDatabaseSet db_set; 
	DDFSQLTableSet tableSet;
	DDFDataPathSet pathSet;
	DDFDictionarySet dictSet;
	/**
	 * m_error is only stored and returned here. When m_enabled is false, loadChildren does nothing
	 * and isEmpty returns true.
	 */
	String m_error = "";
	boolean m_enabled = true,
			isLoaded = false;

	public DDFDatabase(DDFDatabaseSet ddfDatabaseSet, IServerDatabase db) {
		super("DDFDatabase");
		db_set = ddfDatabaseSet;
		m_database = db;
	}
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}
	public void setError(String msg) {
		m_error = msg;
	}
	
	public String getError() {
		return m_error;
	}

	@Override
	public String getName() {
		return m_database.getName();
	}

	public IServer getServer() {
		return db_set.getServer();
	}

	public String getUserName() {
		return m_database.getUserName();
	}

	public IServerDatabase getDatabase() {
		return m_database;
	}

	/**
	 * tableSet, pathSet and dictSet stay null until loadChildren gets past the ScalableSQL check.
	 */
	public DDFSQLTableSet getSQLTableSet() {
		return tableSet;
	}

	public DDFDataPathSet getDDFDataPathSet() {
		return pathSet;
	}

	public DDFDictionarySet getDictionarySet() {
		return dictSet;
	}

	public boolean isEnabled(){
		return m_enabled;
	}

	public boolean isConnected(){
		return m_database.isConnected();
	}

	/**
	 * fileName must name a table in tableSet, so a successful load must come first.
	 */
	public void delete(String fileName) throws CoreException {
		DDFTable tab = (DDFTable)tableSet.getItem(fileName);
		tab.delete();
	}

	public void loadChildren() throws CoreException {
		if (m_enabled && !isLoaded){
			try {
				m_database.connect();
				} catch (LoginException e) {
					throw e;
				} catch (DBException e) {
					throw e; 
			}
			//check if DB is scalableSQL R3, if so stop loading, return
			DDFAccess ddf = new DDFAccess(m_database);
			// A ScalableSQL 3 database is closed again and isLoaded stays false, so each later
			// load connects, warns and closes once more.
			if (ddf.isScalableSQL3()) {
				DDFAccess.scalableSQL3Warning();
				m_database.close();
				return;
			}
			pathSet = new DDFDataPathSet(this);
			insert(pathSet);
			
			tableSet = new DDFSQLTableSet(this); 
			insert(tableSet);
			
			dictSet = new DDFDictionarySet(m_database);
 			insert(dictSet);
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					Exception ex;
					// A CoreException is kept in ex for the asyncExec runnable, which shows it on
					// the display thread; the monitor is then cancelled.
					public void run(final IProgressMonitor monitor) {
						monitor.beginTask(NLS.bind(Messages.DDFDatabase_Loading, m_database.getName()), -1);
						try {
							pathSet.getSize();
						} catch (final CoreException e) {
							ex = e;
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
								}
							});
							monitor.setCanceled(true);
						}
						monitor.done();
					}
				});
			} catch (Exception e) {
				DDFBuilderPlugin.getDefault().log(e);
			}
			// Set even when loading the path set failed, so the load is not retried until
			// refreshChildren clears the flag.
			isLoaded = true;
		}
	}
	
	@Override
	public void close() throws CoreException{
		m_database.close();
		super.close();
	}
	
	protected void refreshChildren() throws CoreException{
		isLoaded = false;
	}
	public boolean isInUse() {
		return getDatabase().isInUse();
	}
	/**
	 * The database is deleted on the server first, then the facet is removed with bUser false.
	 */
	@Override
	public void delete(boolean bUser) throws CoreException {
		m_database.delete(bUser);
		super.delete(false);
	}

	public boolean isPermanent() {
		// DefaultDB, in any letter case, is permanent; every other database is not.
		if (getName().equalsIgnoreCase("DefaultDB")){
			return true;
		}
		return false;
	}

	public boolean isEmpty() {
		if(!m_enabled) return true;
		return false;
	}
}
