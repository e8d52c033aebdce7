/*
 * Builds an engine home in a temporary folder, with a databases catalog, a monitor file and
 * database DEMO, whose data directory gets record files made through DefinitionRulesTest.file and
 * table definitions made through JDBC. It then starts Equinox and calls DDFBuilderJobs.start
 * inside it. Each test method runs the job of the same name through that framework, and the
 * framework is stopped after all tests.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.data.DefinitionRulesTest;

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

	@BeforeClass
	public static void start() throws Throwable
	{
		File home = tmp.newFolder("home"), demo = new File(home, "demo");
		demo.mkdirs();
		// The catalog line gives DEMO and its data directory, tab-separated.
		Files.write(new File(home, "databases").toPath(), ("DEMO\t" + demo + "\t" + demo + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t13\t0\t0\tUXSV"), StandardCharsets.UTF_8);
		// Must be set before Equinox starts, since DDFBuilderJobs reads it when its class is
		// initialised.
		System.setProperty("engine.standin.home", home.getPath());
		byte[][] customers = new byte[3][];
		for (int i = 0; i < 3; i++)
			customers[i] = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).putInt(i + 1).put(("Name " + i).getBytes()).array();
		DefinitionRulesTest.file("CUSTOMER.MKD", 44, 0, new int[][] {{1, 4, 2, 1}, {5, 20, 3, 0}}, customers);
		DefinitionRulesTest.file("PARTS.MKD", 12, 0, new int[][] {{1, 4, 2, 1}}, new byte[12]);
		DefinitionRulesTest.file("ORDERS.MKD", 16, 0, new int[][] {{1, 4, 2, 1}, {5, 4, 3, 3}},
			new byte[] {1, 0, 0, 0, 24, 12, (byte) 0xE7, 7, 0, 0, 0, 0, 0, 0, 0, 0});
		// Loads the JDBC driver class before the connection is opened.
		Class.forName("com.altevio.jdbc.v2.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:pervasive://localhost/DEMO", "", ""); Statement s = c.createStatement())
		{
			// Customer and Moved are created under TRUENULLCREATE OFF and Parts after it is set
			// back ON, so only Parts carries null indicators PARTS.MKD lacks; the three inserted
			// rows are the ones rowsAreShown counts.
			for (String sql : new String[] {"SET TRUENULLCREATE = OFF",
				"CREATE TABLE Customer IN DICTIONARY USING 'CUSTOMER.MKD' (Id INTEGER, Name CHAR(20), Balance DOUBLE, City CHAR(12))",
				"CREATE UNIQUE INDEX Index0 IN DICTIONARY ON Customer(Id)", "CREATE INDEX Index1 IN DICTIONARY ON Customer(Name)",
				"INSERT INTO Customer VALUES (1, 'Name 0', 0, ''), (2, 'Name 1', 0, ''), (3, 'Name 2', 0, '')",
				"CREATE TABLE Moved IN DICTIONARY USING 'PARTS.MKD' (Part INTEGER, Label CHAR(8))", "SET TRUENULLCREATE = ON",
				"CREATE TABLE Parts IN DICTIONARY USING 'PARTS.MKD' (Part INTEGER, Label CHAR(7))"})
				s.execute(sql);
		}
		// Started only after the files, tables and property exist.
		Equinox.start(tmp.newFolder("osgi"));
		call("start");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Equinox.stop(DDFBuilderJobs.class.getName());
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

	/**
	 * Invokes the named static method of DDFBuilderJobs, with these arguments, inside the running
	 * framework.
	 */
	private static void call(String method, String... arguments) throws Throwable
	{
		Equinox.call(DDFBuilderJobs.class.getName(), method, arguments);
	}
}
