/*
 * Stopping an engine service through Service makes the server refuse work. With the transactional
 * service stopped, checkRunning fails with a DTI error code, and with the relational service
 * stopped, an SQL transaction fails with SQLSTATE 08001. setUp writes a databases file into a
 * temporary home, points the engine.standin.home property at it and builds a DbcorePlugin and a
 * localhost Server. tearDown closes the server and clears both properties, so each test starts
 * from a fresh home.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.core.products.Service;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.javadti.DTICONSTS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A server whose engine services are stopped refuses connections, through DTI and through SQL, as
 * an engine that is down (the service manager, DTI and JDBC stand-ins over a home the test makes).
 */
public class StoppedEngineTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	@Before
	public void setUp() throws Exception
	{
		File home = tmp.newFolder("home");
		// The file holds one tab-separated line: the name TESTDB, the home path twice and two zero
		// fields.
		Files.write(new File(home, "databases").toPath(),
				Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
		System.setProperty("engine.standin.home", home.getPath());
		System.setProperty("osgi.os", "linux");
		// The instance is made only for the effects of its construction; nothing keeps a reference
		// to it.
		new DbcorePlugin();
		server = new Server("localhost", "", "");
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		System.clearProperty("engine.standin.home");
		System.clearProperty("osgi.os");
	}

	@Test
	public void aStoppedTransactionalServiceRefusesDti() throws Exception
	{
		Service service = new Service("transactional", "Transactional", "Pervasive.SQL (transactional)");
		// The probe is meaningful only if the stop succeeded, so its result is asserted first.
		assertTrue(service.stopService());
		try
		{
			server.checkRunning();
			fail("connected to a stopped engine");
		}
		catch (DBException e)
		{
			assertEquals(DTICONSTS.P_E_COMPONENT_NOT_LOADED, e.getErrorCode());
		}
		// After the restart, checkRunning must return without an exception. This shows that the
		// refusal came from the stopped service.
		assertTrue(service.startService());
		server.checkRunning();
	}

	@Test
	public void aStoppedRelationalServiceRefusesSql() throws Exception
	{
		assertTrue(new Service("relational", "Relational", "Pervasive.SQL (relational)").stopService());
		ServerDatabase db = new ServerDatabase(server, "TESTDB", "", "");
		try
		{
			db.executeSQLTransaction("CREATE TABLE t1 (c INTEGER)");
			fail("connected to a stopped engine");
		}
		catch (DBException e)
		{
			// The DBException may wrap the SQLException several levels deep, so the loop follows
			// getCause until it reaches one. A chain with no SQLException ends in a
			// NullPointerException, which fails the test.
			Throwable cause = e;
			while (!(cause instanceof SQLException))
				cause = cause.getCause();
			// 08001 is the standard SQLSTATE for a client that cannot establish a connection.
			assertEquals("08001", ((SQLException) cause).getSQLState());
		}
	}
}
