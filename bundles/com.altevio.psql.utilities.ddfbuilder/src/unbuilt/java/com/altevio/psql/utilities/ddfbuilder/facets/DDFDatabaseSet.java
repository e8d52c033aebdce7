/*
 * Holds one DDFDatabase node per database on a server and keeps that list in step with the server.
 * The constructor registers the set as a facet change listener on the server's facet root, so a
 * database-added event inserts a new node. loadChildren builds nodes for all current databases.
 * refreshChildren adds nodes for new databases, re-enables existing ones, and passes the
 * lower-cased names it found to keepValidFacets.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IServerMember;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

public class DDFDatabaseSet extends FacetSet implements IServerMember, IFacetChangeListener {
    DDFServer m_server = null;

    public DDFDatabaseSet(DDFServer server) {
        super("DDFDatabaseSet");
        m_server = server;
        // Registration happens in the constructor, so add events can arrive before loadChildren
        // has run.
        getServer().getFacetRoot().addFacetChangeListener(null, this);
    }

    public void facetChanged(IFacetChangeEvent iFacetChangeEvent) {
        IFacet f = iFacetChangeEvent.getFacet();
        if (f instanceof IServerDatabase) {
            IServerDatabase d = (IServerDatabase)f;
            // Event type 8: a database was added
            if (iFacetChangeEvent.getType() == 8) {
                // The new node starts enabled and unloaded; its children load only when
                // loadChildren is called on it.
                insert(new DDFDatabase(this, d));
            }
        }
        else if (f instanceof IServer) {
            iFacetChangeEvent.getType();
        }    
    }
    
    protected void loadChildren() throws CoreException {
    IServerDatabase[] dbs;
    DDFDatabase[] my_dbs;

        // Errors from getAllDatabases propagate to the caller here, whereas refreshChildren logs
        // them.
        dbs = m_server.getServer().getAllDatabases();
        my_dbs = new DDFDatabase[dbs.length];
    
        for (int i = 0; i < dbs.length; i++) {
            my_dbs[i] = new DDFDatabase(this, dbs[i]);
            insert(my_dbs[i]);
            // initProperties is called on each server database after its node is inserted.
            dbs[i].initProperties();
        }
    }
    
    /**
     * Returns the display name of this set
     */
    @Override
    public String getName() {
        return Messages.Databases;
    }
    
    public IServer getServer() {
        return m_server.getServer();
    }

    protected void refreshChildren() throws CoreException {
        IFacet f = null;
        DDFDatabase db_child = null;
        String name = null;
        
        // Lower-cased names of the databases still on the server
        HashSet<String> names = new HashSet<String>();
        
        // A failure stops the loop early, so names holds only the databases seen before the error,
        // and keepValidFacets still runs with that partial set.
        try {
            // Put new entries in the tree, re-enable existing ones
            IServerDatabase[] dbs = m_server.getServer().getAllDatabases();
            for (int i = 0; i < dbs.length; i++) {
                name = dbs[i].getName();
                // A name that is already present reuses the existing node instead of creating a
                // duplicate.
                if ((f = getItem(name)) == null) {
                    db_child = new DDFDatabase(this, dbs[i]);
                    db_child.setEnabled(true);
                    insert(db_child);
                    dbs[i].initProperties();
                }
                else {
                    db_child = (DDFDatabase)f;
                    db_child.setEnabled(true);
                }
                // Stored lower-cased, e.g. DemoData becomes demodata.
                names.add(name.toLowerCase());
            }
        }
        catch (DBException e) {
            DDFBuilderPlugin.getDefault().log(e);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        
        keepValidFacets(names);
    }

    /**
     * The databases node itself is always permanent and never reports empty, even when the server
     * has no databases.
     */
    public boolean isPermanent() {
        return true;
    }

    public boolean isEmpty() {
        return false;
    }
}
