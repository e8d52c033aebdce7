/*
 * Wraps one server database as a node in a facet tree whose children are loaded lazily.
 * loadChildren connects, then adds data path, SQL table and dictionary sets and loads the data
 * paths under a busy cursor; the isLoaded flag stops repeat loads until refreshChildren clears it.
 * delete removes the DSN entries that reference the database, retries once after reconnecting on
 * an access-right error, then drops the database and this node. The three child set fields stay
 * null until a load gets past the connect and version checks, so their getters and delete(String)
 * depend on loadChildren having run.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.javadti.DTICONSTS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DDFDatabase extends FacetSet implements IServerMember {
    IServerDatabase m_database;
    DDFDatabaseSet db_set;
    DDFSQLTableSet tableSet;
    DDFDataPathSet pathSet;
    DDFDictionarySet dictSet;
    String m_error = "";
    /**
     * When false, loadChildren does nothing and isEmpty reports true;
     * DDFDatabaseSet.refreshChildren sets it back to true for databases still on the server.
     */
    boolean m_enabled = true;
    /**
     * Stops loadChildren from inserting the child sets a second time; refreshChildren clears it.
     */
    boolean isLoaded = false;

    public DDFDatabase(DDFDatabaseSet db_set, IServerDatabase db) {
        super("DDFDatabase");
        this.db_set = db_set;
        m_database = db;
    }

    public void setEnabled(boolean enabled) {
        this.m_enabled = enabled;
    }

    public void setError(String error) {
        m_error = error;
    }

    public String getError() {
        return m_error;
    }

    /**
     * Returns the name of this database
     */
    @Override
    public String getName() {
        return m_database.getName();
    }

    /**
     * Returns the server for this database
     */
    public IServer getServer() {
        return this.db_set.getServer();
    }

    public String getUserName() {
        return m_database.getUserName();
    }

    public IServerDatabase getDatabase() {
        return m_database;
    }

    public DDFSQLTableSet getSQLTableSet() {
        return tableSet;
    }

    public DDFDataPathSet getDDFDataPathSet() {
        return pathSet;
    }

    public DDFDictionarySet getDictionarySet() {
        return dictSet;
    }

    public boolean isEnabled() {
        return this.m_enabled;
    }

    public boolean isConnected() {
        return m_database.isConnected();
    }

    /**
     * Deletes the SQL Table w/ the input name from the server.
     * @param name the full table name
     * @throws CoreException
     */
    public void delete(String name) throws CoreException {
        // If the children were never loaded, tableSet is null; if no table has this name, getItem
        // gives null; either way this throws NullPointerException.
        DDFTable table = (DDFTable)tableSet.getItem(name);
        table.delete();
    }

    public void loadChildren() throws CoreException {
        // A disabled or already loaded database returns without connecting.
        if (!m_enabled || isLoaded) {
            return;
        }

        // Login and database errors reach the caller unchanged, and no child sets are inserted in
        // that case.
        try {
            m_database.connect();
        }
        catch (LoginException e) {
            throw e;
        }
        catch (DBException e) {
            throw e;
        }

        // When DDFAccess reports Scalable SQL 3, the warning is shown and the connection closed;
        // isLoaded stays false, so the next call connects and checks again.
        if (new DDFAccess(m_database).isScalableSQL3()) {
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
            // busyCursorWhile runs the runnable behind a busy cursor while pathSet.getSize forces
            // the data paths to load. A CoreException is shown on the UI thread through asyncExec
            // and marks the monitor cancelled, but the load still counts as done.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                    new IRunnableWithProgress() {
                        Exception ex;
                        public void run(IProgressMonitor pm) {
                            pm.beginTask(NLS.bind(Messages.DDFDatabase_Loading, m_database.getName()), IProgressMonitor.UNKNOWN);
                            try {
                                pathSet.getSize();
                            } catch (final CoreException e) {
                                ex = e;
                                Display.getDefault().asyncExec(new Runnable() {
                                   @Override
                                   public void run() {
                                       DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
                                   }
                                });
                                pm.setCanceled(true);
                            }
                            pm.done();
                        }
                    });
        } catch (Exception e1) {
            DDFBuilderPlugin.getDefault().log(e1);
        }
        // Set even when the path load failed or the progress service threw, so the load is not
        // retried until refreshChildren clears the flag.
        isLoaded = true;
        return;
    }

    @Override
    public void close() throws CoreException {
        // The server connection is closed before the facet set closes itself.
        m_database.close();
        super.close();
    }

    protected void refreshChildren() throws CoreException {
        // Only clears the flag; the next loadChildren call reconnects and builds the child sets
        // again.
        isLoaded = false;    // force a cache reload
    }

    @Override
    public void delete()  throws CoreException {
        // Sanity check before doing anything
        if (DdfController.getController().isEditorOpen(getName(), null)) {
            // Checked before any server change, so a database with an open editor is left
            // untouched.
            throw new DBException(Messages.DDFDatabase_OpenEditorError);
        }
        
        // Remove this database from any DSNs it may have
        try {
            m_database.getServer().removeDSNEntries(m_database.getReferencingDSNEntries());
        } catch (DBException e) {
            // Check for access error, try to reconnect with supplied credentials, and drop again
            if (e.getErrorCode() == DTICONSTS.P_E_ACCESS_RIGHT) {
                m_database.reconnectWithCredentials();
                m_database.getServer().removeDSNEntries(m_database.getReferencingDSNEntries());
            } else {
                // Propagate error otherwise
                throw e;
            }
        }
        
        // Delete the database
        m_database.delete();

        // Remove from list
        this.delete(false);
    }

    public boolean isPermanent() {
        // Case-insensitive, so any casing of DefaultDB is permanent.
        if (getName().equalsIgnoreCase("DefaultDB")) {
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        // A disabled database reports itself empty.
        if (!this.m_enabled) {
            return true;
        }
        return false;
    }
}
