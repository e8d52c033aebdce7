/*
 * Keeps one DDFDatabase child per server database and adds new ones when server facets report them
 * through change events. For a reporting engine, loading shows an information dialog instead of
 * listing databases, and refresh does nothing.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class DDFDatabaseSet extends FacetSet implements IServerMember, IFacetChangeListener {
	DDFServer m_server = null;
 
	public DDFDatabaseSet(DDFServer node) {
		super("DDFDatabaseSet");
		m_server = node;
		// m_server must be assigned before this line because getServer reads it; the set then
		// listens on the server's facet root.
		getServer().getFacetRoot().addFacetChangeListener(null, this);
	}
	
	public void facetChanged(final IFacetChangeEvent event){
		IFacet facet = event.getFacet();
		if(facet instanceof IServerDatabase){
			IServerDatabase db=(IServerDatabase)facet;
			// Only event type 8 adds a DDFDatabase, and only for a name not yet listed.
			if(event.getType() == 8 && getItem(db.getName()) == null) { 
				DDFDatabase ddfDB = new DDFDatabase(this, db);
				insert(ddfDB);
			}
		} 
		else if(facet instanceof IServer){
			event.getType();
		}
	}
	
	protected void loadChildren() throws CoreException {
		if (m_server.getServer().isReportingEngine()) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.DatabasesNotAvailable_Title, Messages.DatabasesNotAvailable_Msg);
		} else {
			// Each wrapper is inserted before initProperties is called on its database.
			IServerDatabase ddfdbs[] = m_server.getServer().getAllDatabases ();
			DDFDatabase dbs[] = new DDFDatabase[ddfdbs.length];
			for(int i=0;i<ddfdbs.length;i++){
				dbs[i] = new DDFDatabase(this,ddfdbs[i]);
				insert(dbs[i]);
				ddfdbs[i].initProperties();
			}
		}
	}
	@Override
	public String getName() {
		return Messages.Databases;
	}
	public IServer getServer() {
		return m_server.getServer();
	}
	
	/**
	 * Every listed database is enabled again, whether it is new or already present. Any failure
	 * while listing returns before keepValidFacets, so a failed refresh leaves the children
	 * unchanged; DBException is logged and other throwables are printed.
	 */
	protected void refreshChildren() throws CoreException {
		if(m_server.getServer().isReportingEngine()) return;
		// Test to see which items are valid
		HashSet<String> oldItems = new HashSet<String>();
		try{
			IServerDatabase [] tables = m_server.getServer().getAllDatabases();
			for (int i = 0; i < tables.length; ++i) {
				String name = tables[i].getName(); 
				IFacet db = getItem(name);
				if (db == null) {
					DDFDatabase ddfdb = new DDFDatabase(this, tables[i]);
					ddfdb.setEnabled(true);
					insert(ddfdb);
					tables[i].initProperties();
				}
				else {
					((DDFDatabase)db).setEnabled(true);
				}
				oldItems.add(name.toLowerCase());
			}
		}catch(DBException dbe){
			DDFBuilderPlugin.getDefault().log(dbe);
			return;
		}catch(Throwable t){
			t.printStackTrace();
			return;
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
