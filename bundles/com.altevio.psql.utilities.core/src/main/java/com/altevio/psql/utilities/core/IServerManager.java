package com.altevio.psql.utilities.core;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;

/**
 * The set of known servers: the local engine and the servers the user added.
 */
public interface IServerManager extends IFacetSet
{
	public IServer[] getAllServers() throws CoreException;

	/**
	 * The local engine after reloading the server list, or null if none is installed.
	 */
	public IServer getLocalServer() throws CoreException;

	/**
	 * As getLocalServer(); without refresh the servers are only loaded if that has not happened.
	 */
	public IServer getLocalServer(boolean refresh) throws CoreException;

	public IServer getServer(String name);

	public boolean addServer(String name) throws DBException;

	public boolean addServer(String name, String encoding) throws DBException;

	public boolean removeServer(String name);

	public ILoginHandler getLoginHandler();

	public void setLoginHandler(ILoginHandler handler);
}
