package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.data.DefinitionRulesTest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The DDF Builder's window and table definition editor, run by DDFBuilderJobs in the application
 * started in Equinox, over an engine home made here: database DEMO whose data directory holds
 * record files made with the record API, CUSTOMER.MKD (defined as Customer, its rows also on the
 * SQL side), PARTS.MKD (Parts, a definition with null indicators the file lacks, and Moved) and
 * ORDERS.MKD (no definition).
 */
public class DDFBuilderTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Framework framework;
	private static Bundle plugin;

	@BeforeClass
	public static void start() throws Throwable
	{
		File home = tmp.newFolder("home"), demo = new File(home, "demo");
		demo.mkdirs();
		Files.write(new File(home, "databases").toPath(), ("DEMO\t" + demo + "\t" + demo + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t13\t0\t0\tUXSV"), StandardCharsets.UTF_8);
		System.setProperty("engine.standin.home", home.getPath());
		byte[][] customers = new byte[3][];
		for (int i = 0; i < 3; i++)
			customers[i] = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).putInt(i + 1).put(("Name " + i).getBytes()).array();
		DefinitionRulesTest.file("CUSTOMER.MKD", 44, 0, new int[][] {{1, 4, 2, 1}, {5, 20, 3, 0}}, customers);
		DefinitionRulesTest.file("PARTS.MKD", 12, 0, new int[][] {{1, 4, 2, 1}}, new byte[12]);
		DefinitionRulesTest.file("ORDERS.MKD", 16, 0, new int[][] {{1, 4, 2, 1}, {5, 4, 3, 3}},
			new byte[] {1, 0, 0, 0, 24, 12, (byte) 0xE7, 7, 0, 0, 0, 0, 0, 0, 0, 0});
		Class.forName("com.altevio.jdbc.v2.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:pervasive://localhost/DEMO", "", ""); Statement s = c.createStatement())
		{
			for (String sql : new String[] {"SET TRUENULLCREATE = OFF",
				"CREATE TABLE Customer IN DICTIONARY USING 'CUSTOMER.MKD' (Id INTEGER, Name CHAR(20), Balance DOUBLE, City CHAR(12))",
				"CREATE UNIQUE INDEX Index0 IN DICTIONARY ON Customer(Id)", "CREATE INDEX Index1 IN DICTIONARY ON Customer(Name)",
				"INSERT INTO Customer VALUES (1, 'Name 0', 0, ''), (2, 'Name 1', 0, ''), (3, 'Name 2', 0, '')",
				"CREATE TABLE Moved IN DICTIONARY USING 'PARTS.MKD' (Part INTEGER, Label CHAR(8))", "SET TRUENULLCREATE = ON",
				"CREATE TABLE Parts IN DICTIONARY USING 'PARTS.MKD' (Part INTEGER, Label CHAR(7))"})
				s.execute(sql);
		}
		startFramework(tmp.newFolder("osgi"));
		call("start");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		try
		{
			call("stop");
		}
		catch (Throwable e)
		{
			// the framework stops anyway
		}
		if (framework != null)
		{
			framework.stop();
			framework.waitForStop(10000);
		}
		System.clearProperty("engine.standin.home");
	}

	@Test
	public void windowOpens() throws Throwable
	{
		call("run", "windowOpens");
	}

	@Test
	public void treeShowsFilesTablesAndDictionary() throws Throwable
	{
		call("run", "treeShowsFilesTablesAndDictionary");
	}

	@Test
	public void serverDatabaseDataPathAndTableAreAdded() throws Throwable
	{
		call("run", "serverDatabaseDataPathAndTableAreAdded");
	}

	@Test
	public void definitionIsCreatedFromARecordFile() throws Throwable
	{
		call("run", "definitionIsCreatedFromARecordFile");
	}

	@Test
	public void definitionIsEditedAndSavedAs() throws Throwable
	{
		call("run", "definitionIsEditedAndSavedAs");
	}

	@Test
	public void errorsExistingDefinitionTypesAndStatisticsViews() throws Throwable
	{
		call("run", "errorsExistingDefinitionTypesAndStatisticsViews");
	}

	@Test
	public void dataFileIsChanged() throws Throwable
	{
		call("run", "dataFileIsChanged");
	}

	@Test
	public void rowsAreShown() throws Throwable
	{
		call("run", "rowsAreShown");
	}

	@Test
	public void welcomeAndHelp() throws Throwable
	{
		call("run", "welcomeAndHelp");
	}

	private static void call(String method, String... arguments) throws Throwable
	{
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		try
		{
			plugin.loadClass(DDFBuilderJobs.class.getName()).getMethod(method, types).invoke(null, (Object[]) arguments);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * Equinox with the bundles of the class path and the project's plug-ins from their module
	 * folders (classes from target/classes and target/test-classes).
	 */
	private static void startFramework(File area) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "workspace").getPath());
		config.put("osgi.dev", "target/classes,target/test-classes");
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			String name = null;
			if (entry.endsWith(".jar"))
				try (JarFile jar = new JarFile(entry))
				{
					name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				}
			if (name != null && !name.startsWith("com.altevio.") && !name.equals("pervasive.database") && !entry.contains("/org.eclipse.osgi/")
				&& !entry.contains("/osgi.annotation/") && !entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*"))
				bundles.add(framework.getBundleContext().installBundle("reference:file:" + entry));
		}
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
			"bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
			"stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.ui",
			"bundles/com.altevio.psql.utilities.sqleditor", "bundles/com.altevio.psql.utilities.dbeditors",
			"bundles/com.altevio.psql.utilities.ddfbuilder"})
			bundles.add(framework.getBundleContext().installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
		for (Bundle bundle : bundles)
		{
			String name = bundle.getSymbolicName();
			boolean eager = name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.event")
				|| name.equals("org.eclipse.core.runtime") || name.equals("org.eclipse.equinox.common");
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start(eager ? 0 : Bundle.START_ACTIVATION_POLICY);
		}
		plugin = bundles.get(bundles.size() - 1);
	}
}
