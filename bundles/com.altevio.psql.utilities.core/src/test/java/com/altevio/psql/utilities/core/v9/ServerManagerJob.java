package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.IFacetSet;
import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IServerManager;
import com.altevio.psql.utilities.core.ITable;

import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;

/**
 * The job run inside the plug-ins (see ServerManagerTest): the servers of the product's tree,
 * one database of a server and a table of it, each from where the program takes it.
 */
public final class ServerManagerJob
{
	public static void run() throws Exception
	{
		Preferences preferences = DbcorePlugin.getDefault().getPluginPreferences();
		IServerManager manager = ServerManager.getManager();
		IFacetSet product = (IFacetSet) ProductManager.getProduct("com.altevio.psql", "9.00").getFacetRoot()
				.getItem("pervasive.psql");
		assertSame(manager, product.getItem("servers"));

		// no engine installed on this machine: no local server, and none added yet
		assertNull(manager.getLocalServer());
		assertEquals(0, manager.getAllServers().length);

		manager.addServer("localhost", "UTF-8");
		assertEquals("localhost", preferences.getString("engines"));
		IServer server = manager.getServer("LOCALHOST");
		assertEquals("UTF-8", server.getEncoding());

		// the databases from the engine's catalog (DTI), their tables through JDBC
		assertEquals(Arrays.asList("TESTDB"), Arrays.asList(server.getDatabases().getNames()));
		IServerDatabase database = server.getDatabase("testdb");
		database.executeSQLTransaction("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, PRIMARY KEY (\"Id\"));");
		ITable dept = database.getTables().getTable("dept");
		assertEquals("Id", dept.getAllColumns()[0].getName());
		assertTrue(dept.getTableModel().getCreateTableStatement().startsWith("CREATE TABLE \"Dept\"("));

		// refreshed, the manager reads the saved list again
		preferences.setValue("engines", "localhost,otherhost");
		manager.refresh();
		assertEquals(2, manager.getAllServers().length);
		assertTrue(manager.removeServer("OtherHost"));
		assertEquals("localhost", preferences.getString("engines"));
		assertNull(manager.getServer("otherhost"));
		assertEquals(1, manager.getAllServers().length);
		manager.close();
	}
}
