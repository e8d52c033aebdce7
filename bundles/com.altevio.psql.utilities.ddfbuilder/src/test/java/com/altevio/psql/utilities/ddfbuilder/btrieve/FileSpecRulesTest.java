/*
 * Builds files through BtrieveAccess from a FileSpec made in code, then reads each back with
 * getFileSpec to check what the create buffer carried. The BeforeClass step writes a one-line
 * databases file that points DEMO at a temporary data folder and sets engine.standin.home, which
 * clear removes afterwards. The spec method gives a 40-byte record with two keys and one ACS. The
 * XML test also exports a file's spec as XML, parses it, creates a second file from the result and
 * requires both the XML and the file bytes past the first 64 to match.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pervasive.database.DBURI;

/**
 * The create buffer BtrieveAccess writes from a FileSpec, and the schema XML round trip, read back
 * through the record API's stand-in (Stat) over a home made here.
 */
public class FileSpecRulesTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Folder that DEMO's data path names; every test creates its record files here.
	 */
	private static File data;

	@BeforeClass
	public static void home() throws Exception
	{
		File home = tmp.newFolder("home");
		data = new File(home, "data");
		data.mkdirs();
		// Tab-separated fields: database name, then the same folder twice, then two zeros.
		Files.write(new File(home, "databases").toPath(), ("DEMO\t" + data + "\t" + data + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("engine.standin.home", home.getPath());
	}

	@AfterClass
	public static void clear()
	{
		System.clearProperty("engine.standin.home");
	}

	/** Key 0: a modifiable integer at 11; key 1: a string at 1 sorted by the ACS. */
	static FileSpec spec(byte[] acs)
	{
		FileSpec spec = new FileSpec();
		spec.setRecordLength(40);
		spec.setPageSize((short) 4096);
		spec.setVersion((byte) 0x90);
		BtrieveSegment number = new BtrieveSegment("11", "4", "256", "1", "0", "0", "1", "0");
		BtrieveSegment text = new BtrieveSegment("1", "10", "32", "0", "0", "1", "1", "0");
		BtrieveKey key0 = new BtrieveKey(0);
		key0.addSegment(number);
		// The read-back test expects MOD among the segment's flags, so a key flag set here reaches
		// its segment.
		key0.setFlags(BtrieveSegment.MOD);
		BtrieveKey key1 = new BtrieveKey(1);
		key1.addSegment(text);
		spec.setKeys(new BtrieveKey[] {key0, key1});
		spec.addACS(acs);
		return spec;
	}

	public static byte[] acs()
	{
		// 265 bytes = 1 marker byte + 8-byte name + 256 table entries, one per character value.
		byte[] acs = new byte[265];
		acs[0] = (byte) 0xAC;
		System.arraycopy("UPPER   ".getBytes(StandardCharsets.US_ASCII), 0, acs, 1, 8);
		for (int i = 0; i < 256; i++)
			acs[9 + i] = (byte) Character.toUpperCase(i);
		return acs;
	}

	private static FileSpec stat(String file) throws Exception
	{
		// The empty string is passed as the owner name.
		return new BtrieveAccess(DBURI.createDBFileURI("localhost", "DEMO", file)).getFileSpec("");
	}

	@Test
	public void createBufferCarriesVersionKeyFlagsAndTheACS() throws Exception
	{
		byte[] acs = acs();
		BtrieveAccess access = new BtrieveAccess(DBURI.createDBFileURI("localhost", "DEMO", "file.ddf"));
		assertEquals(0, access.create(new File(data, "RULE.MKD").getPath(), spec(acs)));
		// an existing file is not overwritten
		assertEquals(BtrieveError.B_FILE_ALREADY_EXISTS, access.create(new File(data, "RULE.MKD").getPath(), spec(acs)));

		FileSpec read = stat("RULE.MKD");
		assertEquals(40, read.getRecordLength());
		assertEquals(2, read.getNumKeys());
		// Version byte 0x90 is reported as "9.X".
		assertEquals("9.X", read.getStringVersion());
		BtrieveKey[] keys = read.getKeys();
		assertEquals(11, keys[0].getSegment(0).getOffset());
		assertEquals(BtrieveSegment.EXTTYPE_KEY | BtrieveSegment.MOD, keys[0].getSegment(0).getFlags());
		assertEquals(BtrieveSegment.ALT, keys[1].getSegment(0).getFlags());
		assertEquals(1, read.getACS().length);
		assertArrayEquals(acs, read.getACS()[0].getACS());
	}

	@Test
	public void xmlRoundTripKeepsTheDefinitionAndTheACS() throws Exception
	{
		BtrieveAccess access = new BtrieveAccess(DBURI.createDBFileURI("localhost", "DEMO", "file.ddf"));
		assertEquals(0, access.create(new File(data, "FROM.MKD").getPath(), spec(acs())));
		String xml = stat("FROM.MKD").toXML();
		File file = tmp.newFile("from.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		FileSpec parsed = new BtrieveParser(file.getPath()).getFileSpec();
		// Parsing must reproduce the exported XML exactly, before any file is made from it.
		assertEquals(xml, parsed.toXML());
		assertEquals(0, access.create(new File(data, "TO.MKD").getPath(), parsed));
		assertEquals(xml, stat("TO.MKD").toXML());
		byte[] from = Files.readAllBytes(new File(data, "FROM.MKD").toPath());
		byte[] to = Files.readAllBytes(new File(data, "TO.MKD").toPath());
		// Only the bytes from offset 64 on must match; the first 64 bytes of each file are left
		// out of the comparison.
		assertArrayEquals(Arrays.copyOfRange(from, 64, from.length), Arrays.copyOfRange(to, 64, to.length));
	}
}
