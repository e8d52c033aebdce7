package com.altevio.psql.utilities.ddfbuilder.data;

import static org.junit.Assert.assertEquals;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pervasive.database.DBURI;
import pervasive.database.Driver;
import pervasive.database.SCursor;

/**
 * Rules the table definition editor rests on, over record files made with the record API's
 * stand-in in a home made here: the columns a file's keys and gaps give, creating, splitting and
 * merging columns, and a record's bytes read as each data type.
 */
public class DefinitionRulesTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void home() throws Exception
	{
		File home = tmp.newFolder("home"), data = new File(home, "data");
		data.mkdirs();
		Files.write(new File(home, "databases").toPath(), ("DEMO\t" + data + "\t" + data + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("engine.standin.home", home.getPath());
	}

	@AfterClass
	public static void clear()
	{
		System.clearProperty("engine.standin.home");
	}

	/**
	 * Creates a record file through the record API (Create, Open, Insert); a segment is {position,
	 * length, flags, extended type}, a key's segments one array.
	 */
	public static void file(String name, int recordLength, int fileFlags, int[][] keys, byte[]... records) throws Exception
	{
		SCursor c = Driver.establishSession().connectToDatabase("btrv://localhost/DEMO").createSCursor(4096);
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) recordLength).putShort(2, (short) 4096).put(4, (byte) keys.length).put(5, (byte) 0x90)
			.putShort(10, (short) fileFlags);
		int at = 16;
		for (int[] key : keys)
			for (int i = 0; i < key.length; i += 4, at += 16)
				b.putShort(at, (short) key[i]).putShort(at + 2, (short) key[i + 1])
					.putShort(at + 4, (short) (key[i + 2] | 0x100 | (i + 4 < key.length ? 0x10 : 0))).put(at + 10, (byte) key[i + 3]);
		c.setDBytes(0, at, b.array());
		c.setDataSize(at);
		c.setKString(0, name.length() + 1, name);
		c.setKeySize(name.length());
		assertEquals(0, c.BTRV(14, -1));
		c.setDataSize(0);
		c.setKString(0, name.length() + 1, name);
		assertEquals(0, c.BTRV(0, 0));
		for (byte[] record : records)
		{
			c.setDBytes(0, record.length, record);
			assertEquals(0, c.BTRV(2));
		}
		c.close();
	}

	private static List<String> columns(SQLColumnList list)
	{
		List<String> columns = new ArrayList<String>();
		for (SQLColumn column : list.getColumns())
			columns.add(column.getFieldName() + " " + column.getOffset() + "/" + column.getLength() + " " + column.getExtendedDataType()
				+ (column.isTrueNull() ? " null" : "") + (column.isVarLengthColumn() ? " var" : ""));
		return columns;
	}

	@Test
	public void columnsComeFromTheKeysAndTheGaps() throws Exception
	{
		// variable records; key 0: a null indicator at 0 and an integer at 1; key 1: a string at 9
		file("KEYS.MKD", 30, 1, new int[][] {{1, 1, 0, 255, 2, 4, 0, 1}, {10, 10, 1, 0}});
		SQLColumnList list = new BtrieveFile(DBURI.createDBFileURI("localhost", "DEMO", "KEYS.MKD")).getSQLColumnList();
		// a nullable integer after its null byte, unknown (99) gaps, the string, the variable tail
		assertEquals("[Field0 1/4 1 null, Field1 5/4 99, Field2 9/10 0, Field3 19/11 99, Field4 30/50 99 var]",
			columns(list).toString());
	}

	@Test
	public void columnsAreCreatedSplitAndMerged() throws Exception
	{
		file("GAP.MKD", 16, 0, new int[][] {{1, 4, 0, 1}});
		SQLColumnList list = new BtrieveFile(DBURI.createDBFileURI("localhost", "DEMO", "GAP.MKD")).getSQLColumnList();
		// a column made inside the gap after the key splits the gap around it
		list.createColumn(6, 4);
		assertEquals("[Field0 0/4 1, Field1 4/2 99, Field2 6/4 99, Field3 10/6 99]", columns(list).toString());
		list.mergeColumns(new SQLColumn[] {list.getColumn(1), list.getColumn(2)});
		assertEquals("[Field0 0/4 1, Field1 4/6 99, Field3 10/6 99]", columns(list).toString());
	}

	@Test
	public void fileColumnIsRemovedByName()
	{
		FileColumnList list = new FileColumnList(new FileColumn[] {new FileColumn("A", 0, true), new FileColumn("B", 1, true)});
		list.removeRow("A");
		assertEquals(1, list.size());
		assertEquals("B", list.getColumn(0).getColumnName());
	}

	@Test
	public void recordBytesReadAsEachType() throws Exception
	{
		ByteBuffer r = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		r.putInt(0, -7).putDouble(4, 2.5).put(12, (byte) 24).put(13, (byte) 12).putShort(14, (short) 2023)
			.put(16, new byte[] {0x01, 0x23, 0x4D}).put(19, (byte) 1).put(20, "abc\0xyz".getBytes(StandardCharsets.US_ASCII))
			.putShort(27, (short) 65535).put(29, "text".getBytes(StandardCharsets.US_ASCII));
		file("TYPES.MKD", 40, 0, new int[][] {{1, 4, 0, 1}}, r.array());
		BtrieveAccess access = new BtrieveAccess(DBURI.createDBFileURI("localhost", "DEMO", "TYPES.MKD"));
		access.getFileSpec("");
		// {type, offset, length, scale} and the text each gives
		Object[][] reads = {{1, 0, 4, 0, "-7"}, {2, 4, 8, 0, "2.5"}, {3, 12, 4, 0, "12/24/2023"},
			{5, 16, 3, 2, new BigDecimal("-12.34").toString()}, {7, 19, 1, 0, "true"}, {11, 20, 7, 0, "abc"},
			{14, 27, 2, 0, "65535"}, {0, 29, 4, 0, "text"}};
		for (Object[] read : reads)
			assertEquals(read[4], access.getASCIIString((Integer) read[0], (Integer) read[1], (Integer) read[2], 0, (Integer) read[3], -1));
	}
}
