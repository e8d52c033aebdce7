package com.altevio.psql.utilities.ddfbuilder.facets;

import com.altevio.core.facets.FacetSet;
import com.altevio.psql.utilities.core.IServer;

import org.eclipse.core.runtime.CoreException;

public class DDFServer
 extends FacetSet
{
	/**
	 * This stores the server object represented by this DDFServer instance
	 */
	IServer server;

	/**
	 * Create a new DDFServer instance given a server object
	 * @param servSet The enclosing DDFServerSet instance
	 * @param server The server object represented by this DDFServer instance
	 */
	public DDFServer(DDFServerSet servSet, IServer server)
	{
        super(DDFServer.class.getSimpleName());
        
        this.server = server;
    }
			
	/**
	 * Returns the server object represented by this DDFServer instance
	 * @return the server object
	 */
	public IServer getServer()
	{
		return server;
	}
	
	/**
	 * Returns the user name for this server
	 * @return the user name
	 */
	public String getUserName()
	{
		return server.getUserName();
	}

	public boolean isConnected()
	{
		return server.isConnected();
	}

    @Override
    public String getName()
    {
        return server.getName();
    }

    protected void loadChildren()
    {
        // A server's only child is a single DDFDatabaseSet bound to this server.
        super.insert(new DDFDatabaseSet(this));
    }

	public boolean isPermanent()
	{
		// Unlike the enclosing DDFServerSet, a server node reports itself as not permanent.
		return false;
	}
	
	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * Deletes this facet and the underlying server object
	 */
	@Override
	public void delete(boolean isPermanent)
	  throws CoreException
	{
		// The facet is always deleted with false whatever isPermanent holds; the server object
		// itself is deleted only afterwards.
		super.delete(false);
		
		server.delete();
	}
	
	@Override
	public void close()
	  throws CoreException
	{
		// The facet closes before the server it wraps.
		super.close();
		
		server.close();
	}
}
