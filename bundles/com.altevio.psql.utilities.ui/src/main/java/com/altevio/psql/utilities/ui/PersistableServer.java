package com.altevio.psql.utilities.ui;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseSet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.psql.utilities.core.v9.Server;
import com.altevio.psql.utilities.javadti.Connection;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Makes an IServer usable as a persistable, adaptable workbench input. Every server, facet and
 * adapter call goes to the wrapped instance. Only getFactoryId and saveState are implemented here.
 */
public class PersistableServer implements IServer, IPersistableElement, IAdaptable
{
	private IServer server;
	
	/**
	 * Keeps the given reference rather than a copy, so changes made through this wrapper act on
	 * the caller's server object. A null server makes every later call throw NullPointerException.
	 */
	public PersistableServer(IServer server) throws DBException
	{
	    this.server = server;
	}	/* end constructor */

	/**
	 * Builds a new v9 Server from a local flag and engine name. ServerElementFactory uses this
	 * with empty user and password when restoring saved state.
	 */
	public PersistableServer(boolean local, String engineName, String user, String password) throws DBException {

		server = new Server(local, engineName, user, password);
		
	}	/* end constructor */


	/**
	 * Unlike the other constructors, this one declares no DBException.
	 */
	public PersistableServer(String servername, String username, String password) {
		
		server = new Server(servername, username, password);
		
	}	/* end constructor */


	/**
	 * @see IPersistableElement#getFactoryId()
	 */
	public String getFactoryId()
	{
		// The workbench finds the factory for saved state by this id, so it must equal the id
		// ServerElementFactory is registered under. If it changes, previously saved inputs can no
		// longer be restored.
		return "com.altevio.psql.utilities.ui.serverElementFactory";
	}	/* end getFactoryId() */
	
	
	/**
	 * @see IPersistableElement#saveState(IMemento)
	 */
	public void saveState(IMemento memento)
	{
		// ServerElementFactory.createElement reads back the keys "isLocal" and "server", so a
		// rename here needs the same rename there. Only the flag and name are saved, not user or
		// password, so a restored server starts without credentials.
		memento.putString("isLocal", Boolean.toString(isLocal()));
		// The full name is later passed to the Server constructor as the engine name.
		memento.putString("server", getFullName());
	}	/* end saveState() */
	
	/**
	 * @see IServer#createDatabase(String, String, boolean, boolean, boolean, boolean, int, boolean, int, String, boolean)
	 */
	public IServerDatabase createDatabase(String username, String password, boolean createDSN, boolean optimize, boolean isCurrentSystemDatabase,
			boolean security, int index, boolean encrypt, int forceLevel, String collation, boolean accel)
			throws DBException
	{
		return server.createDatabase(username, password, createDSN, optimize, isCurrentSystemDatabase, security, index, encrypt, forceLevel,
				collation, accel);
	}	/* end createDatabase() */


	/**
	 * @see IServer#getDtiConnection()
	 */
	public Connection getDtiConnection() throws DBException
	{
		return server.getDtiConnection();
	}	/* end getDtiConnection() */


	/**
	 * @see IServer#getAllDatabases()
	 */
	public IServerDatabase[] getAllDatabases() throws DBException
	{
		return server.getAllDatabases();
	}	/* end getAllDatabases() */


	/**
	 * @see IServer#getAllDSNs(int)
	 */
	public String[] getAllDSNs(int version) throws DBException
	{
		return server.getAllDSNs(version);
	}	/* end getAllDSNs() */


	/**
	 * @see IServer#getDatabase(String)
	 */
	public IServerDatabase getDatabase(String fullName) throws DBException, NotFoundException
	{
		return server.getDatabase(fullName);
	}	/* end getDatabase() */


	/**
	 * @see IServer#dropDatabase(IDatabase, boolean)
	 */
	public boolean dropDatabase(IDatabase database, boolean version) throws DBException
	{
		return server.dropDatabase(database, version);
	}	/* end dropDatabase() */


	/**
	 * @see IServer#getServerConfigCategories()
	 */
	public IConfigurationCategory[] getServerConfigCategories() throws DBException
	{
		return server.getServerConfigCategories();
	}	/* end getServerConfigCategories() */


	/**
	 * @see IServer#getConfigurationCategory(String)
	 */
	public IConfigurationCategory getConfigurationCategory(String name)
	{
		return server.getConfigurationCategory(name);
	}	/* end getConfigurationCategory() */


	/**
	 * @see IServer#getUserName()
	 */
	public String getUserName()
	{
		return server.getUserName();
	}	/* end getUserName() */


	/**
	 * @see IServer#getPassWord()
	 */
	public String getPassWord()
	{
		return server.getPassWord();
	}	/* end getPassWord() */


	/**
	 * @see IServer#isLocal()
	 */
	public boolean isLocal()
	{
		return server.isLocal();
	}	/* end isLocal() */


	/**
	 * @see IServer#disconnect()
	 */
	public void disconnect()
	{
		server.disconnect();
	}	/* end disconnect() */


	/**
	 * @see IServer#isConnected()
	 */
	public boolean isConnected()
	{
		return server.isConnected();
	}	/* end isConnected() */


	/**
	 * @see IServer#checkRunning()
	 */
	public void checkRunning() throws DBException
	{
		server.checkRunning();
	}	/* end checkRunning() */


	/**
	 * @see INamedFacet#getName()
	 */
	public String getName()
	{
		return server.getName();
	}	/* end getName() */


	/**
	 * @see IServer#getDatabases()
	 */
	public IDatabaseSet getDatabases()
	{
		return server.getDatabases();
	}	/* end getDatabases() */


	/**
	 * @see IServer#getEngineType()
	 */
	public ServerTypeEnum getEngineType() throws DBException
	{
		return server.getEngineType();
	}	/* end getEngineType() */


	/**
	 * @see IServer#isReportingEngine()
	 */
	public boolean isReportingEngine()
	{
		return server.isReportingEngine();
	}	/* end isReportingEngine() */


	/**
	 * @see IServer#getEncoding()
	 */
	public String getEncoding()
	{
		return server.getEncoding();
	}	/* end getEncoding() */


	/**
	 * @see IServer#setEncoding(String)
	 */
	public void setEncoding(String encoding)
	{
		server.setEncoding(encoding);
	}	/* end setEncoding() */


	/**
	 * @see IServer#getEngineVersion()
	 */
	public String getEngineVersion() throws DBException
	{
		return server.getEngineVersion();
	}	/* end getEngineVersion() */


	/**
	 * @see IServer#removeDSNEntries(String[])
	 */
	public void removeDSNEntries(String[] dsnsToRemove) throws DBException
	{
		server.removeDSNEntries(dsnsToRemove);
	}	/* end removeDSNEntries() */


	/**
	 * @see IServer#login()
	 */
	public boolean login() throws DBException
	{
		return server.login();
	}	/* end login() */


	/**
	 * @see IFacetSet#getSize()
	 */
	public int getSize() throws CoreException
	{
		return server.getSize();
	}	/* end getSize() */


	/**
	 * @see IFacetSet#getItem(String)
	 */
	public IFacet getItem(String key)
	{
		return server.getItem(key);
	}	/* end getItem() */


	/**
	 * @see IFacetSet#getIterator()
	 */
	public Iterator getIterator() throws CoreException
	{
		return server.getIterator();
	}	/* end getIterator() */


	/**
	 * @see IFacetSet#insert(IFacet)
	 */
	public void insert(IFacet newval)
	{
		server.insert(newval);
	}	/* end insert() */

	
	/**
	 * @see IFacetSet#toArray()
	 */
	public IFacet[] toArray() throws CoreException
	{
		return server.toArray();
	}	/* end toArray() */

	/**
	 * @see IFacetSet#toArray(IFacet[])
	 */
	public IFacet[] toArray(IFacet[] facets) throws CoreException
	{
		return server.toArray(facets);
	}	/* end toArray() */
	

	/**
	 * @see IFacetSet#isEmpty()
	 */
	public boolean isEmpty() throws CoreException
	{
		return server.isEmpty();
	}	/* end isEmpty() */


	/**
	 * @see IFacetSet#refresh()
	 */
	public void refresh() throws CoreException
	{
		server.refresh();
	}	/* end refresh() */


	/**
	 * @see IFacetSet#getNames()
	 */
	public String[] getNames() throws CoreException
	{
		return server.getNames();
	}	/* end getNames() */


	/**
	 * @see IFacetSet#close()
	 */
	public void close() throws CoreException
	{
		server.close();
	}	/* end close() */


	/**
	 * 
	 * @see IFacet#getFullName()
	 */
	public String getFullName()
	{
		// LaunchHelper matches open windows to a server by comparing this value.
		return server.getFullName();
	}	/* end getFullName() */

	
	/** 
	 * @see IFacet#getParent()
	 */
	public IFacetSet getParent()
	{
		return server.getParent();
	}	/* end getParent() */


	/**
	 * @see IFacet#delete()
	 */
	public void delete() throws CoreException
	{
		server.delete();
	}	/* end delete() */
	
	/**
	 * @see IFacet#delete(boolean)
	 */
	public void delete(boolean remote) throws CoreException
	{
		server.delete(remote);
	}	/* end delete() */


	/**
	 * @see IFacet#isPermanent()
	 */
	public boolean isPermanent()
	{
		return server.isPermanent();
	}	/* end isPermanent() */


	/**
	 * @see IFacet#getFacetRoot()
	 */
	public IFacetRoot getFacetRoot()
	{
		return server.getFacetRoot();
	}	/* end getFacetRoot() */


	/**
	 * @see IFacet#rename(String)
	 */
	public void rename(String name) throws CoreException
	{
		server.rename(name);
	}	/* end rename() */

	
	/**
	 * @see IFacet#update(java.lang.Object)
	 */
	public void update(Object obj) throws CoreException
	{
		server.update(obj);
	}	/* end update() */


	/**
	 * @see IFacet#setProperty(String, String)
	 */
	public String setProperty(String k, String v)
	{
		return server.setProperty(k, v);
	}	/* end setProperty() */


	/**
	 * @see IFacet#getProperty(String)
	 */
	public String getProperty(String key)
	{
		return server.getProperty(key);
	}	/* end getProperty() */


	/**
	 * @see IFacet#getProperty(String, String)
	 */
	public String getProperty(String key, String defaultValue)
	{
		return server.getProperty(key, defaultValue);
	}	/* end getProperty() */


	/**
	 * @see IFacet#propertyNames()
	 */
	public String[] propertyNames()
	{
		return server.propertyNames();
	}	/* end propertyNames() */


	/**
	 * @see IFacet#removeProperty(String)
	 */
	public String removeProperty(String key)
	{
		return server.removeProperty(key);
	}	/* end removeProperty() */


	/**
	 * @see IFacet#isInUse()
	 */
	public boolean isInUse()
	{
		return server.isInUse();
	}	/* end isInUse() */


	/**
	 * @see IFacet#incrementUsageCount()
	 */
	public void incrementUsageCount()
	{
		// Usage counts live on the wrapped server, so several wrappers around one server share a
		// single count.
		server.incrementUsageCount();
	}	/* end incrementUsageCount() */


	/**
	 * @see IFacet#decrementUsageCount()
	 */
	public void decrementUsageCount()
	{
		server.decrementUsageCount();
	}	/* end decrementUsageCount() */


	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) 
	{
		// Adapters are resolved against the wrapped server, not against this wrapper class.
		return server.getAdapter(adapter);
	}	/* end getAdapter() */

	
	/**
	 * @see com.altevio.core.facets.IFacet#setOperationPending(com.altevio.core.facets.IFacet.PendingOp)
	 *
	 */
	public void setOperationPending(IFacet.PendingOp op) 
	{
		server.setOperationPending(op);
	}	/* end setOperationPending() */

	
	/**
	 * @see com.altevio.core.facets.IFacet#hasOperationPending()
	 *
	 */
	public boolean hasOperationPending() 
	{
		return server.hasOperationPending();
	}	/* end hasOperationPending() */

	
	/**
	 * @see com.altevio.core.facets.IFacet#getPendingOperationPresentation()
	 *
	 */
	public String getPendingOperationPresentation() 
	{
		return server.getPendingOperationPresentation();
	}	/* end getPendingOperationPresentation() */

}	/* end class PersistableServer() */
