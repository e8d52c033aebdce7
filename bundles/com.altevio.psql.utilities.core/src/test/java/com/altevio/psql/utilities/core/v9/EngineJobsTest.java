/*
 * Drives a Server and a ServerDatabase against an engine home in a temporary folder. setUp writes
 * a one-line database catalog, points the engine.standin.home property at the folder and creates a
 * DbcorePlugin before the Server and ServerDatabase; tearDown closes the server and clears both
 * properties. dataFile writes binary data files in the little-endian layout that the file-listing
 * and table-statistics tests read back, while the other tests go through SQL to make tables,
 * groups, users and databases. The TemporaryFolder rule gives each test a fresh home, so files
 * written by one test never reach another.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.psql.utilities.javadti.DTICONSTS;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
 * Jobs of a server and its databases that reach the engine through DTI and SQL at once (the DTI
 * and JDBC stand-ins over a home the test makes): the engine's version and type, the data files
 * of a database, a table's statistics, a user moved between groups, a database dropped and made
 * again.
 */
public class EngineJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private Server server;
	private ServerDatabase db;

	@Before
	public void setUp() throws Exception
	{
		home = tmp.newFolder("home");
		// The catalog line holds the database name, the home path twice and two zero fields,
		// separated by tabs; TESTDB is the name the db field opens.
		Files.write(new File(home, "databases").toPath(),
				Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
		// System properties are shared by the whole JVM, so tearDown clears them to keep later
		// test classes from seeing this home.
		System.setProperty("engine.standin.home", home.getPath());
		System.setProperty("osgi.os", "linux");
		new DbcorePlugin();
		server = new Server("localhost", "", "");
		db = new ServerDatabase(server, "TESTDB", "", "");
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		System.clearProperty("engine.standin.home");
		System.clearProperty("osgi.os");
	}

	/**
	 * A data file of the stand-in's format: one key of one segment, the given slots (1 a record,
	 * 0 a free slot).
	 */
	private static void dataFile(File file, int recordLength, int flags, int... slots) throws Exception
	{
		// The buffer is a 64-byte header, a 16-byte key area and one slot per entry made of a
		// status byte followed by recordLength bytes; three slots of 8 bytes give 64 + 16 + 27 =
		// 107 bytes.
		ByteBuffer b = ByteBuffer.allocate(64 + 16 + slots.length * (1 + recordLength)).order(ByteOrder.LITTLE_ENDIAN);
		// The header starts with two letters and a version short of 1, then the int 80 where the
		// slots begin, the record length, a page size of 4096 and the flags; the other header
		// bytes are written as fixed values.
		b.put((byte) 'F').put((byte) 'C').putShort((short) 1).putInt(64 + 16).putShort((short) recordLength)
				.putShort((short) 4096).put((byte) 1).put((byte) 0x90).putShort((short) flags).put((byte) 2)
				.put((byte) 0).putShort((short) 3).putShort((short) 1);
		// The key area at offset 64 holds two shorts; the slot loop then writes at absolute
		// positions, so the rest of the key area stays zero.
		b.position(64).putShort((short) 1).putShort((short) 4);
		for (int i = 0; i < slots.length; i++)
			b.put(80 + i * (1 + recordLength), (byte) slots[i]);
		Files.write(file.toPath(), b.array());
	}

	@Test
	public void engineVersionAndTypeComeFromTheEngine() throws Exception
	{
		try
		{
			// No monitor file exists yet, so asking for the version must throw a DBException.
			server.getEngineVersion();
			fail("no version known yet");
		}
		catch (DBException expected)
		{
		}
		// The monitor line carries the numbers 9, 5 and 120 and a type code; the version string
		// joins only the first two, and the code maps to the UNIX engine type.
		Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t9\t5\t120\tUXSV"));
		assertEquals("9.5", server.getEngineVersion());
		assertEquals(ServerTypeEnum.UNIX_ENGINE, server.getEngineType());
	}

	@Test
	public void dataFilesOfADirectoryAreListedInChunks() throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 80; i++)
		{
			// 80 names of 36 bytes: more than the 2048 bytes one answer holds
			String name = String.format("a-data-file-with-a-long-name-%03d.mkd", i);
			// Each name gets a data file with 8-byte records, no flags and no slots.
			dataFile(new File(home, name), 8, 0);
			names.add(name);
		}
		// A text file and a subdirectory sit beside the data files and must not appear in the
		// home's list.
		Files.write(new File(home, "notes.txt").toPath(), Arrays.asList("not a data file"));
		File sub = new File(home, "sub");
		sub.mkdir();
		dataFile(new File(sub, "b.mkd"), 8, 0);

		// All 80 names must come back in the order they were written, which is also alphabetical
		// thanks to the zero-padded numbers, so the chunks are joined in order.
		assertEquals(names, Arrays.asList(db.getBtrieveFileList(home.getPath())));
		assertArrayEquals(new String[] {"b.mkd"}, db.getBtrieveFileList(sub.getPath()));
		// neither a directory nor one of the database's
		for (String path : new String[] {new File(home, "gone").getPath(), tmp.newFolder("elsewhere").getPath()})
		{
			try
			{
				db.getBtrieveFileList(path);
				fail(path);
			}
			catch (DBException e)
			{
				// A path that does not exist and a real folder outside the database both fail with
				// the invalid-path code.
				assertEquals(DTICONSTS.P_E_INVALID_PATH, e.getErrorCode());
			}
		}
	}

	@Test
	public void aSecuredDatabaseListsItsFilesOnlyForAValidLogin() throws Exception
	{
		// After this, a login as Master with the password pw is accepted.
		db.setSecurity("pw", true);
		try
		{
			// A wrong password fails with the access-right code before any file is listed.
			new ServerDatabase(server, "TESTDB", "Master", "wrong").getBtrieveFileList(home.getPath());
			fail();
		}
		catch (DBException e)
		{
			assertEquals(DTICONSTS.P_E_ACCESS_RIGHT, e.getErrorCode());
		}
		dataFile(new File(home, "a.mkd"), 8, 0);
		assertArrayEquals(new String[] {"a.mkd"},
				new ServerDatabase(server, "TESTDB", "Master", "pw").getBtrieveFileList(home.getPath()));
	}

	@Test
	public void tableStatisticsComeFromTheDataFileOrTheSqlTable() throws Exception
	{
		// variable records, blank truncation, 10% free space; 2 records in 3 slots
		dataFile(new File(home, "orders.mkd"), 8, 1 | 2 | 64, 1, 0, 1);
		// Orders is bound to the orders.mkd file written above; Dept has no USING clause, so its
		// statistics come from the dictionary and the rows inserted here.
		db.executeSQLCommands("CREATE TABLE \"Orders\" IN DICTIONARY USING 'orders.mkd' (\"Id\" INTEGER NOT NULL, "
				+ "\"Qty\" INTEGER NOT NULL);"
				+ "CREATE TABLE \"Dept\" IN DICTIONARY( \"Id\" INTEGER NOT NULL, \"Title\" CHAR(10), PRIMARY KEY (\"Id\"));"
				+ "CREATE INDEX \"ixTitle\" ON \"Dept\"(\"Title\");"
				+ "INSERT INTO \"Dept\" VALUES(1, 'a'); INSERT INTO \"Dept\" VALUES(2, 'b'); INSERT INTO \"Dept\" VALUES(3, 'c');");

		// The lookup uses lowercase orders yet returns the table's stored name Orders, so table
		// names match without regard to case.
		TableStatModel orders = db.getTableStat("orders");
		assertEquals("Orders", orders.getValue(TableStatModel.ID_NAME));
		assertEquals(new File(home, "orders.mkd").getPath(), orders.getValue(TableStatModel.ID_LOCATION));
		assertEquals(home.getPath(), orders.getValue(TableStatModel.ID_DICTPATH));
		String[] ids = {TableStatModel.ID_RECLENGTH, TableStatModel.ID_PAGESIZE, TableStatModel.ID_RECNUM,
				TableStatModel.ID_INDEXNUM, TableStatModel.ID_VERSION, TableStatModel.ID_DUPPTRSNUM,
				TableStatModel.ID_UNUSEDPAGESNUM, TableStatModel.ID_VARRECORDS, TableStatModel.ID_VARRECTRUNC,
				TableStatModel.ID_FREETHRESH, TableStatModel.ID_RECORDCOMPRESSION, TableStatModel.ID_USECOLSEQ};
		// Record length 8 and page size 4096 come from the header, the record count 2 from the two
		// set slots out of three, and the version 144 is the header byte 0x90 read unsigned.
		assertEquals(Arrays.asList("8", "4096", "2", "1", "144", "2", "3", "1", "1", "10", "0", "0"), values(orders, ids));

		// no data file: the dictionary and the rows of the SQL table (Id 4 bytes, a null byte, Title 10)
		TableStatModel dept = db.getTableStat("Dept");
		assertEquals("Dept.mkd", dept.getValue(TableStatModel.ID_LOCATION));
		// Dept's record length is 15 (Id 4, a null byte, Title 10), its page size is 0 as it has
		// no data file, it has 3 rows, and its 2 indexes are the primary key and ixTitle.
		assertEquals(Arrays.asList("15", "0", "3", "2"), values(dept, Arrays.copyOf(ids, 4)));

		try
		{
			// An unknown table name throws a DBException rather than returning an empty model.
			db.getTableStat("NoSuchTable");
			fail();
		}
		catch (DBException expected)
		{
		}
	}

	/**
	 * Reads the values in the order of the ids, so a list comparison checks each value and its
	 * position.
	 */
	private static List<String> values(TableStatModel stat, String[] ids)
	{
		List<String> values = new ArrayList<String>();
		for (String id : ids)
			values.add(stat.getValue(id));
		return values;
	}

	@Test
	public void aUserMovesBetweenGroups() throws Exception
	{
		db.setSecurity("pw", true);
		db.createGroup("Clerks");
		db.createGroup("Buyers");
		db.createUser("ann", "pw", "Clerks");
		IUser ann = new UserSecurityModel(db, "ann");
		// The move is stored at once: a new model read from the engine sees Buyers.
		ann.alterUserGroup("Buyers");
		assertEquals("Buyers", new UserSecurityModel(db, "ann").getGroupMembership());
		// the group she left has no member now and can go
		db.deleteGroup("Clerks");

		// An empty group name takes ann out of every group, and a new model reports PUBLIC.
		ann.alterUserGroup("");
		IUser alone = new UserSecurityModel(db, "ann");
		assertEquals("PUBLIC", alone.getGroupMembership());
		// rights of her own again
		alone.getPrivileges().setCreateTable(true);
		alone.save();
		// The right set on her own account is read back by a new model, which works only now that
		// she belongs to no group.
		assertTrue(new UserSecurityModel(db, "ann").getPrivileges().getCreateTable());
		// Buyers has no member once ann has left, so it can be deleted.
		db.deleteGroup("Buyers");
	}

	@Test
	public void aDroppedDatabaseMadeAgainStartsEmpty() throws Exception
	{
		File dir = tmp.newFolder("scratch");
		// createDatabase adds Scratch to the server's database set with its files in the scratch
		// folder, while its SQL store is kept under the home's sql folder as scratch.mv.db.
		IServerDatabase scratch = server.getDatabases().createDatabase("Scratch", dir.getPath());
		scratch.executeSQLTransaction("CREATE TABLE \"T\"( \"A\" INTEGER);");
		assertEquals(Arrays.asList("T"), Arrays.asList(scratch.getTables().getNames()));
		File sql = new File(home, "sql/scratch.mv.db");
		assertTrue(sql.isFile());

		// Deleting the database removes its SQL store file and drops its name from the set.
		scratch.delete();
		assertFalse(sql.exists());
		assertFalse(Arrays.asList(server.getDatabases().getNames()).contains("Scratch"));

		// Made again with the name in capitals and the same folder, the database has no tables, so
		// the old table T did not survive.
		scratch = server.getDatabases().createDatabase("SCRATCH", dir.getPath());
		assertEquals(0, scratch.getTables().getSize());
	}
}
