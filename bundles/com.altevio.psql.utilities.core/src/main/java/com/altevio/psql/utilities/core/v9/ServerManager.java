/*
 * Keeps one lazily created set of server facets: the local engine, when the product has a server
 * or workgroup component, plus each remote name saved in the comma-separated "engines" plugin
 * preference. Adding or removing a server changes both the set and that preference, which is saved
 * at once so the list outlasts the session. loadChildren fills the set and assigns localServer, so
 * getLocalServer must trigger loading first. The login handler held here is what ServerDatabase
 * asks for credentials when a database is secured, and close stops the DTI layer after closing the
 * set.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.ILoginHandler;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerManager;
import com.altevio.psql.utilities.javadti.javadti;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.CoreException;

public class ServerManager
	extends com.altevio.core.facets.FacetSet
	implements IServerManager
{
	/**
	 * Shared instance, created on the first getManager call and reused after that.
	 */
	private static ServerManager manager = null;
	/**
	 * Stays null when neither component is installed, the host name can't be resolved or the
	 * Server can't be built.
	 */
	private IServer localServer;
	private ILoginHandler loginHandler;

	public static IServerManager getManager()
	{	
		if (manager == null)
			manager = new ServerManager();
		return manager;
	}

	ServerManager()
	{
		super("servers");
		setFacetRoot(com.altevio.core.products.ProductManager.getProduct("com.altevio.psql","9.0.0").getFacetRoot());
	}

	/**
	 * Without refresh, the servers are only loaded if that has not happened yet.
	 */
	public IServer getLocalServer(boolean refresh) throws CoreException
	{
		if (refresh)
			return getLocalServer();
		// Called only so that the children are loaded, which is what assigns localServer.
		getSize();
		return localServer;
	}

	public IServer getLocalServer() throws org.eclipse.core.runtime.CoreException
	{
		this.refresh();
		return localServer;
	}

	/**
	 * @throws CoreException 
	 * @see com.altevio.psql.utilities.core.IServerManager#getAllServers()
	 */
	public IServer[] getAllServers() throws CoreException
	{
		try
		{
			// Any failure is passed on to the caller.
			return (IServer[])toArray(new IServer[getSize()]);
		}
		catch (CoreException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Failures other than CoreException are wrapped in DBException.
			throw new DBException(e);
		}
	}

	public IServer getServer(final String name)
	{
		return (IServer) getItem(name);
	}

	public boolean addServer(final String serverName) throws DBException
	{
		return addServer(serverName, getDefaultEncoding());
	}

	public boolean addServer(final String name, final String encoding) throws DBException
	{
		// Empty user name and password; the encoding is set before insert so the server is
		// complete when it joins the set.
		final Server server = new Server(name,"","");
		server.setEncoding(encoding);
		insert(server);

    final String names = DbcorePlugin.getDefault().getPluginPreferences().getString("engines");
    // Example: saved "alpha" plus name "beta" gives "alpha,beta", and an empty preference gives
    // just "beta"; a name already listed is appended again.
    final String newServerList = names.equalsIgnoreCase("") ? name : (names+","+name);
    DbcorePlugin.getDefault().getPluginPreferences().setValue("engines",newServerList);
    DbcorePlugin.getDefault().savePluginPreferences();
	  
		// Listeners learn of the new server through event type 1.
		fireFacetChangeEvent(server, 1);
		return true;
	}

	public boolean removeServer(String serverName)
	{
    // This changes the saved "engines" list and, when the server was in it, this set. Matching
    // ignores case and drops every matching entry. It returns false for an unknown server or one
    // absent from the list.
    final IServer server = getServer(serverName);
    boolean removed = false;
    
	  if (server != null)
	  {
      final String names = DbcorePlugin.getDefault().getPluginPreferences().getString("engines");
      final java.util.StringTokenizer tokens = new java.util.StringTokenizer(names,",");
      String newList = "";
      
      while (tokens.hasMoreTokens())
      {
         final String name = tokens.nextToken();
         if (!name.equalsIgnoreCase(serverName))
         {
           // Rebuilds the list without matching names, e.g. "a,B,c" with serverName "b" gives
           // "a,c".
           newList += newList.length() == 0 ? name : "," + name;
         }
         else
         {
           removed = true;
         }
      }
          
      // The preference is rewritten and saved even when nothing matched.
      DbcorePlugin.getDefault().getPluginPreferences().setValue("engines",newList);
      DbcorePlugin.getDefault().savePluginPreferences();
      // A server whose name is not in the saved list, such as the local one, stays in the set.
      if (removed)
        ((Server) server).removeFromParent();
	  }
	  
	  return removed; 
	}

	protected void loadChildren() throws org.eclipse.core.runtime.CoreException
	{
		// check for local server
		final com.altevio.core.products.IProduct product = ProductManager.getProduct("com.altevio.psql","9.0.0");
		com.altevio.core.products.IComponent component = product.getComponent("server");
		if (component == null)
		{
			// try for the workgroup engine
			component = product.getComponent("workgroup");
		}

		if (component != null)
		{
			try
			{
				// The local server is named by the host name and is never written to "engines".
				localServer = new Server(true, InetAddress.getLocalHost().getHostName(),"","");
				insert(localServer);
			}
			catch (DBException e)
			{
				localServer = null;
			}
			catch (UnknownHostException e)
			{
				localServer = null;
			}
		}

    final String names = DbcorePlugin.getDefault().getPluginPreferences().getString("engines");
    final java.util.StringTokenizer tokens = new java.util.StringTokenizer(names,",");
    while (tokens.hasMoreTokens())
    {
        final String serverName = tokens.nextToken();
        // Each saved name becomes a Server with empty credentials.
        if (!serverName.equalsIgnoreCase(""))
          this.insert(new Server(serverName,"",""));
    }
	}

	/**
	 * Always reports a non-empty set without loading the children.
	 */
	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * @see com.altevio.psql.utilities.core.IServerManager#getLoginHandler()
	 */
	public ILoginHandler getLoginHandler()
	{
		return this.loginHandler;
	}

	/**
	 * @see com.altevio.psql.utilities.core.IServerManager#setLoginHandler(ILoginHandler)
	 */
	public void setLoginHandler(ILoginHandler lh)
	{
		this.loginHandler = lh;
	}

	/**
	* @throws CoreException 
	* @see com.altevio.core.facets.FacetSet#close()
	*/
	public void close() throws CoreException
	{		
		super.close();
		try
		{
			// Any Throwable from the native stop call is swallowed so close still returns
			// normally.
			javadti.JPvStop();
		}
		catch (Throwable t) {}
	}
	
	static String getDefaultEncoding()
	{
		String encoding = null;
		try
		{
			// The writer reports the platform default charset by its java.io name; "US-ASCII" is
			// used if that fails.
			encoding = new java.io.OutputStreamWriter(new java.io.ByteArrayOutputStream()).getEncoding();
		}
		catch (Exception e)
		{
			encoding = "US-ASCII";
		}
		return encoding;
	}
}
