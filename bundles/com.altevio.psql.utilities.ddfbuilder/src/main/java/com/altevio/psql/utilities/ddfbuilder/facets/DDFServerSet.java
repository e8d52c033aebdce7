/*
 * Keeps the tree's list of server facets in step with the server manager. loadChildren fetches the
 * manager and adds one DDFServer per listed server. refreshChildren re-reads the manager, adds
 * only servers not yet present and drops facets whose names are no longer listed. Since the
 * manager is fetched only in loadChildren, a refresh relies on a prior load. Errors while listing
 * servers are logged rather than thrown.
 */
package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerManager;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;

public class DDFServerSet
 extends FacetSet
{
	IServerManager serverMgr = null;

	/**
	 * Create a new DDFServerSet holding one DDFServer per known server.
	 */
	public DDFServerSet()
	{
		super(DDFServerSet.class.getSimpleName());
	}

	protected void loadChildren()
	{
		serverMgr = ServerManager.getManager();

		try
		{
			IServer[] servList = serverMgr.getAllServers();
	
			for (int iServ = 0; iServ < servList.length; iServ++)
			{
				insert(new DDFServer(this, servList[iServ]));
			}
		}
		catch(CoreException e)
		{
			DDFBuilderPlugin.getDefault().log(e);
		}
	}

	/**
	 * Retrieves the name (label) to be attached to the node in the tree
	 */
	@Override
	public String getName()
	{
		return Messages.Engines;
	}

	public void refreshChildren()
	  throws CoreException
	{
		HashSet<String> aKeepers = new HashSet<String>();
		
		// This call sits outside the try, so a CoreException from it propagates to the caller
		// instead of being logged.
		serverMgr.refresh();
	
		try
		{
			IServer[] servers = serverMgr.getAllServers();

			for (int iServ = 0; iServ < servers.length; iServ++)
			{
				// Looking up by name first avoids a duplicate facet and leaves an existing server
				// facet and its children in place.
				if (super.getItem(servers[iServ].getName()) == null)
					insert(new DDFServer(this, servers[iServ]));
				
				aKeepers.add(servers[iServ].getName().toLowerCase());
			}
			
			// This runs only when listing succeeded, so a failed listing leaves the current
			// children untouched.
			super.keepValidFacets(aKeepers);
		}
		catch(CoreException e)
		{
			DDFBuilderPlugin.getDefault().log(e);
		}
	}
	
	public boolean isPermanent()
	{
		return true;
	}
	
	public boolean isEmpty()
	{
		return false;
	}
}
