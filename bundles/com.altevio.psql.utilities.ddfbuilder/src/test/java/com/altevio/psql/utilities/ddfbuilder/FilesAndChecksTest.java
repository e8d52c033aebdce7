package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.btrieve.FileSpecRulesTest;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

		Equinox.start(tmp.newFolder("osgi"));
		call("start");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Equinox.stop(FilesAndChecksTest.class.getPackage().getName() + ".FilesAndChecksJobs");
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
	 * A record file of the record-API stand-in, page size 512, version 0x90.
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
		Equinox.call(FilesAndChecksTest.class.getPackage().getName() + ".FilesAndChecksJobs", method, arguments);
	}
}
