/*
 * Rebuilds a server page input from a memento holding the "isLocal" and "server" strings that
 * PersistableServer.saveState writes. It starts the DTI connection and builds a server with empty
 * credentials. For a remote server it prefers the instance registered with ServerManager, and logs
 * in when no user name is set.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ServerElementFactory implements IElementFactory {

	/**
	 * @see IElementFactory#createElement(IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		// A missing "isLocal" key parses as false, so the saved name is treated as remote.
		boolean isLocal = Boolean.parseBoolean(memento.getString("isLocal"));	
		String  serverName = memento.getString("server");
		PersistableServer server = null;
		
		try {
			Connection.start();
			server = new PersistableServer(isLocal, serverName, "", "");

			if (!server.isLocal()) {
				// The managed instance is used only when found; otherwise the freshly built server
				// stays.
				IServer tempServer = ServerManager.getManager().getServer(serverName); 
				if (tempServer != null) {
					server = new PersistableServer(tempServer);					
				}

				if (server.getUserName().equals("")) {
					if (!server.login()) {
						// Fall back to the local server when login fails
						server = new PersistableServer(true, "localhost", "", "");
					}
				}					
			}					

		} catch (DBException e) {
			// Returning null lets LaunchHelper.restoreFromMementoFile fall back to its own server
			// input.
			server = null;

		} catch (DTIException e) {
			server = null;
		}
		
		return server;
	}	/* end createElement() */

}	/* end class ServerElementFactory */
