/*
 * Builds a facet tree with a Server inserted under the product's root and checks when the server's
 * database set reads the catalog file in the temporary home, how refresh updates it in place, and
 * which change events reach the root's listeners. catalog rewrites that file. recorder returns
 * listeners that log each event as prefix, type and facet name into the shared heard list, and can
 * cancel type 128 events. The change-event switch is static, so setUp and tearDown both turn it
 * back on after a test that turns it off.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.FacetRoot;
import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.psql.utilities.core.IDatabaseSet;
import com.altevio.psql.utilities.core.IServerDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The facet tree as the program builds it: a server below the product's root, its database set
 * listed through DTI from the engine's catalog (the DTI stand-in, over a home the test makes).
 */
public class FacetTreeTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private Server server;
	private FacetRoot root;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		home = tmp.newFolder("home");
		System.setProperty("engine.standin.home", home.getPath());
		server = new Server("localhost", "", "");
		// PSQLRoot is an inner class, so it is created from a ProductProvider instance.
		root = new ProductProvider().new PSQLRoot();
		root.insert(server);
		FacetRoot.enableFacetChangeEvent(true);
	}

	@After
	public void tearDown() throws Exception
	{
		FacetRoot.enableFacetChangeEvent(true);
		server.close();
		System.clearProperty("engine.standin.home");
	}

	private void catalog(String... names) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		for (String name : names)
			lines.add(name + "\t" + home + "\t" + home + "\t0\t0");
		Files.write(new File(home, "databases").toPath(), lines, StandardCharsets.UTF_8);
	}

	private IFacetChangeListener recorder(final String prefix, final boolean cancel)
	{
		return new IFacetChangeListener()
		{
			public void facetChanged(IFacetChangeEvent event)
			{
				heard.add(prefix + event.getType() + ":" + event.getFacet().getName());
				// Only type 128 events are cancelled; in the drop test this event comes before the
				// drop, and cancelling it keeps the database.
				if (cancel && event.getType() == 128)
					event.cancel();
			}
		};
	}

	@Test
	public void databasesAreListedOnFirstUseAndRefreshedInPlace() throws Exception
	{
		IDatabaseSet databases = server.getDatabases();
		// nothing asked of the engine yet: the catalog written now is the one listed
		assertFalse(server.isConnected());
		catalog("Alpha", "Beta");
		// Reading the names triggers the first listing, which is what connects the server.
		assertEquals(Arrays.asList("Alpha", "Beta"), Arrays.asList(databases.getNames()));
		assertTrue(server.isConnected());

		// Lookup ignores case: ALPHA finds Alpha.
		IFacet alpha = databases.getItem("ALPHA");
		assertTrue(alpha instanceof IServerDatabase);
		assertEquals("localhost/databases/Alpha", alpha.getFullName());

		// Rewriting the catalog does not change the set until refresh, so Beta is still there and
		// the size stays 2.
		catalog("Alpha", "Gamma");
		assertEquals(2, databases.getSize());
		assertNotNull(databases.getItem("Beta"));

		databases.refresh();
		assertEquals(Arrays.asList("Alpha", "Gamma"), Arrays.asList(databases.getNames()));
		// Refresh keeps Alpha's existing facet object rather than making a new one.
		assertSame(alpha, databases.getItem("alpha"));
	}

	@Test
	public void changesReachTheRootsListenersByFilter() throws Exception
	{
		catalog("Alpha", "Beta");
		IDatabaseSet databases = server.getDatabases();
		IFacet beta = databases.getItem("Beta");
		// A null facet filter takes every event; the listener filtered on Beta hears only the
		// event on the set, as the expected list shows.
		root.addFacetChangeListener(null, recorder("all ", false));
		root.addFacetChangeListener(beta, recorder("beta ", false));

		catalog("Beta", "Gamma");
		databases.refresh();

		// Refresh sends type 8 for Gamma, which is new, then type 2 for Alpha, which is gone, then
		// one type 16 event on the set itself that both listeners hear.
		assertEquals(Arrays.asList("all 8:Gamma", "all 2:Alpha", "all 16:databases", "beta 16:databases"), heard);

		heard.clear();
		FacetRoot.enableFacetChangeEvent(false);
		// With events off, refresh still runs but no listener hears anything.
		databases.refresh();
		assertTrue(heard.isEmpty());
	}

	@Test
	public void aListenerCanStopTheDropOfADatabase() throws Exception
	{
		catalog("Alpha", "Beta");
		IDatabaseSet databases = server.getDatabases();
		IFacetChangeListener veto = recorder("veto ", true);
		root.addFacetChangeListener(null, veto);

		// The veto listener cancels the 128 event, so the drop stops: the set keeps two items and
		// the catalog file still lists Alpha.
		databases.getItem("Alpha").delete();
		assertEquals(Arrays.asList("veto 128:Alpha"), heard);
		assertEquals(2, databases.getSize());
		assertTrue(new String(Files.readAllBytes(new File(home, "databases").toPath())).contains("Alpha"));

		heard.clear();
		root.removeFacetChangeListener(veto);
		root.addFacetChangeListener(null, recorder("", false));
		databases.getItem("Alpha").delete();
		// Without a veto, the 128 event is followed by a 4 event, and Alpha leaves both the set
		// and the catalog file.
		assertEquals(Arrays.asList("128:Alpha", "4:Alpha"), heard);
		assertEquals(Arrays.asList("Beta"), Arrays.asList(databases.getNames()));
		assertFalse(new String(Files.readAllBytes(new File(home, "databases").toPath())).contains("Alpha"));
	}
}
