/*
 * Checks how the engine's install reads back from the registry and the service manager once a
 * system property names a fresh temporary home folder. setUp sets that property before each test
 * and tearDown clears it, so each test starts from its own folder. The tests expect an engine
 * folder, a data folder and a line-based registry file under that home.
 */
package com.altevio.core.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.core.os.HKeyEnum;
import com.altevio.core.os.RegistryKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine's install as the products read it: its registry keys and its services, over the
 * host's registry and service manager (the stand-in over a home the test makes).
 */
public class EngineInstallTest
{
	/**
	 * Used both for the reads and for the line filter below; each doubled backslash is one
	 * backslash in the string.
	 */
	private static final String SERVER_KEY = "SOFTWARE\\Pervasive Software\\Products\\PSQL Server\\InstallInfo";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@Before
	public void setUp() throws Exception
	{
		home = tmp.newFolder("home");
		System.setProperty("engine.standin.home", home.getPath());
	}

	@After
	public void tearDown()
	{
		// Cleared so that one test's home does not leak into the next test in the same JVM.
		System.clearProperty("engine.standin.home");
	}

	@Test
	public void theEngineIsInstalledOnlyWhileTheRegistryNamesIt() throws Exception
	{
		// a fresh home: the engine installed under it
		assertEquals(new File(home, "engine").getPath(),
				new RegistryKey(HKeyEnum.HKEY_CONFIG, SERVER_KEY).getValueString("InstallDir"));
		assertTrue(new File(home, "engine").isDirectory());

		File registry = new File(home, "registry");
		List<String> kept = new ArrayList<String>();
		// Rewrites the registry file without the lines that start with this key, a tab and
		// InstallDir, so only that value is dropped and every other line stays.
		for (String line : Files.readAllLines(registry.toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith(SERVER_KEY + "\tInstallDir"))
				kept.add(line);
		Files.write(registry.toPath(), kept, StandardCharsets.UTF_8);
		assertNull(new RegistryKey(HKeyEnum.HKEY_CONFIG, SERVER_KEY).getValueString("InstallDir"));
		// Read through the 64-bit root, installdata is still expected to give the data folder
		// after InstallDir is gone.
		assertEquals(new File(home, "data").getPath(),
				new RegistryKey(HKeyEnum.HKEY_CONFIG_64, SERVER_KEY).getValueString("installdata"));
	}

	@Test
	public void theServiceManagerKeepsTheStateOfAService()
	{
		Service service = new Service("transactional", "Transactional", "Pervasive.SQL (transactional)");
		assertEquals("auto", service.getStartupPolicy());
		assertTrue(service.isServiceRunning());

		assertTrue(service.stopService());
		// A second Service with other names but the same third argument reports stopped, so the
		// state is expected to follow that argument, not the instance.
		assertTrue(new Service("x", "X", "Pervasive.SQL (transactional)").isServiceStopped());
		assertFalse(service.isServiceRunning());
		assertTrue(service.restartService());
		assertTrue(service.isServiceRunning());
	}

	@Test
	public void aServiceThatIsNotRegisteredNeitherRunsNorStarts()
	{
		Service service = new Service("client", "Client", "psqlCE");
		// A name missing from a fresh home has no startup policy, does not start, and counts as
		// neither running nor stopped.
		assertNull(service.getStartupPolicy());
		assertFalse(service.startService());
		assertFalse(service.isServiceRunning());
		assertFalse(service.isServiceStopped());
	}
}
