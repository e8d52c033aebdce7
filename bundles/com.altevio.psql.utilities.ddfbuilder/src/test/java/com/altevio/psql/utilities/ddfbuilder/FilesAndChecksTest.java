package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.btrieve.FileSpecRulesTest;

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
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The DDF Builder's jobs on record files, schemas, definitions and the database check, run by
 * FilesAndChecksJobs in the application started in Equinox, over an engine home made here: database
 * DEMO (data paths demo and other) with the tables Sound (a file whose key has its index), Overlap
 * (columns A and B overlap; its file's key has no index), Missing (its file goes away once the
 * tree has read it) and Odd (names, a size and an index part the rules refuse), the record files
 * ACS.MKD (a key sorted by an ACS) and SECRET.MKD (owner pw1), and the empty database COPYDB.
 */
public class FilesAndChecksTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Framework framework;
	private static Bundle plugin;

	@BeforeClass
	public static void start() throws Throwable
	{
		File home = tmp.newFolder("home");
		File demo = new File(home, "demo"), other = new File(home, "other"), copy = new File(home, "copydb");
		for (File dir : new File[] {demo, other, copy})
			dir.mkdirs();
		Files.write(new File(home, "databases").toPath(), ("DEMO\t" + demo + "\t" + demo + ";" + other + "\t0\t0\n"
			+ "COPYDB\t" + copy + "\t" + copy + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t13\t0\t0\tUXSV"), StandardCharsets.UTF_8);
		System.setProperty("engine.standin.home", home.getPath());
		sql("DEMO", "SET TRUENULLCREATE = OFF",
			"CREATE TABLE Sound IN DICTIONARY USING 'SOUND.MKD' (Id INTEGER, Name CHAR(20))",
			"CREATE UNIQUE INDEX SoundId ON Sound(Id)",
			"CREATE TABLE Overlap IN DICTIONARY USING 'OVERLAP.MKD' (A INTEGER, B CHAR(8))",
			"UPDATE X$Field SET Xe$Offset = 2 WHERE Xe$Name = 'B'",
			"CREATE TABLE Missing IN DICTIONARY USING 'MISSING.MKD' (X INTEGER, Y CHAR(6))",
			"CREATE TABLE Odd IN DICTIONARY USING 'ODD.MKD' (Id INTEGER, Code CHAR(3))",
			"CREATE INDEX OddId ON Odd(Id)",
			"UPDATE X$Field SET Xe$Name = '9code' WHERE Xe$Name = 'Code'",
			"UPDATE X$Field SET Xe$Name = '1index' WHERE Xe$Name = 'OddId'",
			"UPDATE X$Field SET Xe$Size = 3 WHERE Xe$Name = 'Id' AND Xe$File = (SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Odd')",
			"UPDATE X$Index SET Xi$Field = 999 WHERE Xi$File = (SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Odd')");
		sql("COPYDB", "SELECT COUNT(*) FROM X$File");
		// (position, length, flags, extended type, key number, ACS number) a segment
		byte[][] records = {record(1, "name 1"), record(2, "name 2"), record(3, "name 3")};
		write(new File(demo, "SOUND.MKD"), 24, new int[][] {{1, 4, 0x102, 1, 0, 0}}, null, records, "", 0);
		write(new File(demo, "OVERLAP.MKD"), 10, new int[][] {{1, 4, 0x102, 1, 0, 0}}, null, new byte[0][], "", 0);
		write(new File(demo, "MISSING.MKD"), 10, new int[0][], null, new byte[0][], "", 0);
		write(new File(demo, "ACS.MKD"), 30, new int[][] {{1, 10, 0x120, 0, 0, 0}}, FileSpecRulesTest.acs(), new byte[0][], "", 0);
		write(new File(demo, "SECRET.MKD"), 20, new int[0][], null, new byte[0][], "pw1", 0);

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
	public void createRecordFile() throws Throwable
	{
		call("run", "createRecordFile");
	}

	@Test
	public void exportAndImportSchema() throws Throwable
	{
		call("run", "exportAndImportSchema");
	}

	@Test
	public void copyDefinition() throws Throwable
	{
		call("run", "copyDefinition");
	}

	@Test
	public void cobolDefinition() throws Throwable
	{
		call("run", "cobolDefinition");
	}

	@Test
	public void checkDatabase() throws Throwable
	{
		call("run", "checkDatabase");
	}

	@Test
	public void ownerName() throws Throwable
	{
		call("run", "ownerName");
	}

	@Test
	public void checkRules() throws Throwable
	{
		call("run", "checkRules");
	}

	private static byte[] record(int id, String name)
	{
		ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(id);
		b.put(name.getBytes(StandardCharsets.US_ASCII));
		return b.array();
	}

	/**
	 * A record file of the record-API stand-in (README "Stand-ins"), page size 512, version 0x90.
	 */
	private static void write(File file, int recordLength, int[][] segments, byte[] acs, byte[][] records, String owner,
		int ownerMode) throws Exception
	{
		int nacs = acs == null ? 0 : 1;
		int start = 64 + 16 * segments.length + 265 * nacs;
		ByteBuffer b = ByteBuffer.allocate(start + records.length * (1 + recordLength)).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'F').put((byte) 'C').putShort((short) 1).putInt(start).putShort((short) recordLength).putShort((short) 512);
		b.put((byte) (segments.length == 0 ? 0 : segments[segments.length - 1][4] + 1)).put((byte) 0x90);
		b.position(20);
		b.putShort((short) segments.length).putShort((short) nacs).put((byte) ownerMode).put((byte) owner.length());
		b.put(owner.getBytes(StandardCharsets.US_ASCII));
		b.position(64);
		for (int[] s : segments)
			b.putShort((short) s[0]).putShort((short) s[1]).putShort((short) s[2]).putInt(0).put((byte) s[3]).put((byte) 0)
				.putShort((short) 0).put((byte) s[4]).put((byte) s[5]);
		if (acs != null)
			b.put(acs);
		for (byte[] r : records)
			b.put((byte) 1).put(Arrays.copyOf(r, recordLength));
		Files.write(file.toPath(), b.array());
	}

	private static void sql(String db, String... statements) throws Exception
	{
		Class.forName("com.altevio.jdbc.v2.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:pervasive://localhost:1583/" + db, "", "");
			Statement s = c.createStatement())
		{
			for (String statement : statements)
				s.execute(statement);
		}
	}

	private static void call(String method, String... arguments) throws Throwable
	{
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		try
		{
			plugin.loadClass(FilesAndChecksTest.class.getPackage().getName() + ".FilesAndChecksJobs").getMethod(method, types)
				.invoke(null, (Object[]) arguments);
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
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			String name = null;
			if (entry.endsWith(".jar"))
				try (JarFile jar = new JarFile(entry))
				{
					name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				}
			boolean bundle = name != null && !name.startsWith("com.altevio.") && !name.equals("pervasive.database")
				&& !entry.matches(".*/(org/apache/xmlgraphics|xml-apis|commons-logging|commons-io|commons-jxpath)/.*");
			if (bundle && !entry.contains("/org.eclipse.osgi/") && !entry.contains("/osgi.annotation/"))
				bundles.add(context.installBundle("reference:file:" + entry));
		}
		File root = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
		for (String module : new String[] {"bundles/com.altevio.core", "bundles/com.altevio.psql.utilities.javadti",
			"bundles/com.altevio.psql.utilities.core", "bundles/com.altevio.open.eclipse", "bundles/com.altevio.ui",
			"stubs/pervasive-database", "stubs/jdbc-driver", "bundles/com.altevio.psql.utilities.ui",
			"bundles/com.altevio.psql.utilities.sqleditor", "bundles/com.altevio.psql.utilities.dbeditors",
			"bundles/com.altevio.psql.utilities.ddfbuilder"})
			bundles.add(context.installBundle("reference:file:" + new File(root, module).getAbsolutePath()));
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
