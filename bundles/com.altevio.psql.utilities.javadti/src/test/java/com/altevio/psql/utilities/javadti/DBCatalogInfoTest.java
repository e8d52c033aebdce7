/*
 * Tests database create, list, modify and drop through DBCatalogInfo, checking both the returned
 * values and the tab-separated lines written to the databases and dsns files. setUp points the
 * engine.standin.home property at a new temporary folder and only then opens the Connection, so
 * each test starts from an empty catalog. tearDown disposes the connection.
 */
package com.altevio.psql.utilities.javadti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database catalog the GUI edits through DBCatalogInfo, kept by the DTI stand-in in the
 * databases and dsns files of the engine state home (shared with the SQL stand-in).
 */
public class DBCatalogInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private Connection conn;
	private DBCatalogInfo catalog;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// Set before the Connection is built, since the catalog files are read from and written to
		// this folder.
		System.setProperty("engine.standin.home", home.getPath());
		conn = new Connection("localhost", "", "", "test");
		catalog = DBCatalogInfo.getObj(conn);
	}

	@After
	public void tearDown() throws Exception {
		conn.dispose();
	}

	/**
	 * Reads a catalog file whole as UTF-8; it throws if the file was never written.
	 */
	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void createListModifyAndDropADatabase() throws Exception {
		File dir = tmp.newFolder("demo");
		catalog.createDatabase("DEMO", dir.getPath(), true, true, false, true, 0, false, 0, false);
		// The fourth column of the databases line is the OR of the RI and BOUND bits.
		int flags = javadtiConstants.P_DBFLAG_RI | javadtiConstants.P_DBFLAG_BOUND;
		assertEquals("DEMO\t" + dir + "\t" + dir + "\t" + flags + "\t0\n", file("databases"));
		assertEquals("DEMO\tDEMO\tDEMO\t0\n", file("dsns"));
		catalog.BuildDBList();
		assertEquals(1, catalog.getCount());
		assertEquals("DEMO", catalog.getDbList()[0].getDbname());
		assertEquals(dir.getPath(), catalog.GetMatchDictPath(dir.getPath()));

		File data = tmp.newFolder("data");
		catalog.modifyDatabase("DEMO", null, dir.getPath(), dir + ";" + data);
		assertEquals(dir + ";" + data, catalog.getDataPath("DEMO"));
		assertEquals(flags, catalog.getDBFlags("DEMO"));

		catalog.dropDatabase("DEMO");
		// Dropping the only database leaves the databases file empty rather than deleting it,
		// since file() would otherwise throw.
		assertEquals("", file("databases"));
		try {
			// Dropping a name that is no longer listed is an error, not a no-op.
			catalog.dropDatabase("DEMO");
			fail();
		} catch (DTIException e) {
			assertEquals(DTICONSTS.P_E_NOT_EXIST, e.getErrorCode());
		}
	}

	@Test
	public void missingDirectoryAndDuplicateNamesAreRefused() throws Exception {
		try {
			// The path names a directory that was never created, so creation is refused before any
			// file is written.
			catalog.createDatabase("DEMO", new File(home, "none").getPath(), false, false, false, false, 0, false, 0, false);
			fail();
		} catch (DTIException e) {
			assertEquals(DTICONSTS.P_E_INVALID_PATH, e.getErrorCode());
		}
		File dir = tmp.newFolder("demo");
		catalog.createDatabase("DEMO", dir.getPath(), false, false, false, true, 0, false, 0, false);
		try {
			// an existing database is let through, its DSN is not made twice
			catalog.createDatabase("DEMO", dir.getPath(), false, false, false, true, 0, false, 0, false);
			fail();
		} catch (DTIException e) {
			assertEquals(DTICONSTS.P_E_DSN_ALREADY_EXIST, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("The data source name could not be created."));
		}
		// The refused second create added no database line, so exactly one entry remains.
		assertEquals(1, file("databases").split("\n").length);
	}
}
