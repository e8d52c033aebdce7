/*
 * Checks the SQL that a TableModel derives from the difference between the table as read and its
 * edited active state. setUp creates Dept, an Emp table with a cascading foreign key to Dept, and
 * a unique descending index ixName, all in TESTDB. Each test loads a fresh model through model(),
 * edits columns, keys or indexes, and compares getAlterTableStatement or getCreateTableStatement
 * with exact text. Where a test saves, it reloads the table to see that the change reached the
 * database.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statements a table model makes from the difference of its initial and active state, run
 * against an engine database of the stand-ins (DTI catalog and JDBC driver) in a home the test
 * makes.
 */
public class TableAlterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private ServerDatabase db;

	@Before
	public void setUp() throws Exception
	{
		File home = tmp.newFolder("home");
		Files.write(new File(home, "databases").toPath(),
				Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
		System.setProperty("engine.standin.home", home.getPath());
		System.setProperty("osgi.os", "linux");
		new DbcorePlugin();
		server = new Server("localhost", "", "");
		// Empty user and password are used throughout, since no security is set on this database.
		db = new ServerDatabase(server, "TESTDB", "", "");
		// The three statements go in one semicolon-separated string. Dept must come first because
		// Emp's foreign key references it.
		db.executeSQLCommands("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, PRIMARY KEY (\"Id\"));"
				+ "CREATE TABLE \"Emp\"( \"Id\" INTEGER NOT NULL, \"Name\" CHAR(20) NOT NULL, \"Pay\" DECIMAL(9,2), "
				+ "\"Note\" VARCHAR(40) DEFAULT 'x', \"Dept\" INTEGER, PRIMARY KEY (\"Id\"), "
				+ "CONSTRAINT fkDept FOREIGN KEY (\"Dept\") REFERENCES Dept(\"Id\") ON DELETE CASCADE );"
				+ "CREATE UNIQUE INDEX \"ixName\" ON \"Emp\"(\"Name\" DESC);");
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		System.clearProperty("engine.standin.home");
		System.clearProperty("osgi.os");
	}

	/**
	 * The table list is refreshed before the lookup so that tables created or saved since the last
	 * read, such as Job or Emp2, are found. The cast gives access to the active state and to save.
	 */
	private TableModel model(String name) throws Exception
	{
		db.getTables().refresh();
		return (TableModel) db.getTables().getTable(name).getTableModel();
	}

	/**
	 * Looks up the named attribute of the column's type and sets it from text, for example
	 * precision 12 on a DECIMAL(9,2) column.
	 */
	private static void set(ITable.Column column, String attribute, String value) throws Exception
	{
		((ITableModel.Column.Type.Attribute) column.getType().getAttribute(attribute)).setValue(value);
	}

	@Test
	public void alterStatementGivesOneBlockPerKindOfChangeAndIsSaved() throws Exception
	{
		TableModel emp = model("Emp");
		// An unchanged model yields an empty alter statement.
		assertEquals("", emp.getAlterTableStatement());

		ITableModel.Column age = emp.createColumn();
		age.setName("Age");
		age.setType("SMALLINT");
		((ITableModel.Column) emp.getColumn("Pay")).setName("Salary");
		set(emp.getColumn("Salary"), "precision", "12");
		// The column is dropped by removing it from the active column list directly.
		emp.active.columns.remove(emp.getColumn("Note"));
		emp.setPrimaryKey(new String[] {"Id", "Name"});
		emp.getIndex("ixName").setIsUnique(false);
		emp.getForeignKey("fkDept").setDeleteCascade(false);

		// The blocks come in a fixed order: added, dropped and renamed columns, then type changes
		// with foreign key replacements, then the primary key, then each changed index as DROP
		// INDEX followed by CREATE INDEX. The modify clause already uses the new name Salary. The
		// re-added foreign key has no ON DELETE CASCADE, and the index keeps DESC but loses
		// UNIQUE.
		assertEquals("ALTER TABLE \"Emp\"(\n ADD COLUMN \"Age\" SMALLINT\n);\n"
				+ "ALTER TABLE \"Emp\"(\n DROP COLUMN \"Note\"\n);\n"
				+ "ALTER TABLE \"Emp\"(\n RENAME COLUMN \"Pay\" TO \"Salary\"\n);\n"
				+ "ALTER TABLE \"Emp\"(\n MODIFY COLUMN \"Salary\" DECIMAL(12,2),\n"
				+ " DROP CONSTRAINT fkDept,\n ADD CONSTRAINT fkDept FOREIGN KEY (\"Dept\") REFERENCES Dept ON UPDATE RESTRICT \n);\n"
				+ "ALTER TABLE \"Emp\"(\n DROP PRIMARY KEY,\n ADD PRIMARY KEY (\"Id\", \"Name\")\n);\n"
				+ "DROP INDEX \"Emp\".\"ixName\";\nCREATE INDEX \"ixName\" ON \"Emp\"(\"Name\" DESC);\n",
				emp.getAlterTableStatement());

		// a primary key change makes the model read the table again
		assertTrue(emp.save(false));
		// After a save the initial state matches the active one, so nothing is left to alter.
		assertEquals("", emp.getAlterTableStatement());
		TableModel again = model("Emp");
		assertEquals("", again.getAlterTableStatement());
		// The new column Age is last, Note is gone, and Salary keeps Pay's position.
		assertEquals(Arrays.asList("Id", "Name", "Salary", "Dept", "Age"), Arrays.asList(db.getAllColumnNames("Emp")));
		assertEquals(Arrays.asList("Id", "Name"), Arrays.asList(db.getPrimaryKey("Emp").getColumnNames()));
		assertFalse(again.getIndex("ixName").getIsUnique());
		assertTrue(again.getIndex("ixName").getSegments()[0].getIsDescending());
	}

	@Test
	public void columnChangesBecomeRenameOrModifyClauses() throws Exception
	{
		TableModel emp = model("Emp");
		((ITableModel.Column) emp.getColumn("Name")).setName("FullName");
		// A rename alone gives a single RENAME COLUMN block.
		assertEquals("ALTER TABLE \"Emp\"(\n RENAME COLUMN \"Name\" TO \"FullName\"\n);\n", emp.getAlterTableStatement());

		// trailing blanks of a default are dropped, the value is quoted for a character column
		((ITableModel.Column) emp.getColumn("Note")).setDefaultValue("yes  ");
		set(emp.getColumn("Note"), "NULLABLE", "false");
		// endsWith is used because the earlier rename block still comes first.
		assertTrue(emp.getAlterTableStatement().endsWith(
				"ALTER TABLE \"Emp\"(\n MODIFY COLUMN \"Note\" VARCHAR(40) DEFAULT 'yes' NOT NULL\n);\n"));

		// a name taken by another column is refused, whatever its case
		try
		{
			((ITableModel.Column) emp.getColumn("Pay")).setName("NOTE");
			// This line is reached only if the colliding name was accepted.
			fail();
		}
		catch (CollisionException expected)
		{
		}
		// a modified column makes the model read the table again
		assertTrue(emp.save(false));
		// The reloaded model shows that the default was stored with its trailing blanks removed.
		assertEquals("yes", model("Emp").getColumn("Note").getDefaultValue());
		// The model that was saved, not only the reloaded one, reports the renamed column at
		// position 1.
		assertEquals("FullName", emp.getAllColumns()[1].getName());
	}

	@Test
	public void indexRenameDropsAndCreatesUnderTheNewName() throws Exception
	{
		TableModel emp = model("Emp");
		ITableModel.Index index = emp.getIndex("ixName");
		index.setName("ixFull");
		// Renaming an index yields a RENAME INDEX line and then a drop and a re-create under the
		// new name, with uniqueness and DESC kept.
		assertEquals("RENAME INDEX ixName TO ixFull\nDROP INDEX \"Emp\".\"ixFull\";\n"
				+ "CREATE UNIQUE INDEX \"ixFull\" ON \"Emp\"(\"Name\" DESC);\n", emp.getAlterTableStatement());
		try
		{
			// IXFULL collides with ixFull because the check ignores case.
			emp.createIndex().setName("IXFULL");
			fail();
		}
		catch (CollisionException expected)
		{
		}
	}

	@Test
	public void newTableIsCreatedAndCopiesLeaveForeignKeysOut() throws Exception
	{
		// A table made by createTable starts with an empty model, built up here column by column.
		ITableModel job = db.createTable("Job").getTableModel();
		ITableModel.Column id = job.createColumn();
		id.setName("Id");
		id.setType("INTEGER");
		job.setPrimaryKey(new String[] {"Id"});
		// For a table not yet in the database, the alter statement stays empty and the SQL comes
		// from getCreateTableStatement.
		assertEquals("", job.getAlterTableStatement());
		assertEquals("CREATE TABLE \"Job\"(\n \"Id\" INTEGER,\n PRIMARY KEY (\"Id\")\n);", job.getCreateTableStatement());
		// The result of save is not checked here; the table's presence after the call is checked
		// instead.
		job.save(false);
		assertNotNull(db.getTables().getTable("Job"));

		TableModel emp = model("Emp");
		try
		{
			// Saving under emp collides with Emp whatever the case.
			emp.saveAs("emp", false);
			fail();
		}
		catch (CollisionException expected)
		{
		}
		emp.saveAs("Emp2", false);
		TableModel copy = model("Emp2");
		// saveAs copies the columns in the same order but leaves out the foreign keys.
		assertEquals(0, copy.active.foreignKeys.size());
		assertEquals(Arrays.asList(db.getAllColumnNames("Emp")), Arrays.asList(db.getAllColumnNames("Emp2")));
	}
}
