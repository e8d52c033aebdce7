/*
 * Loads table, index and security models from TESTDB and checks the SQL they produce by running
 * it. setUp connects a Database as Master with an empty password and remembers the previous values
 * of the two system properties it sets. tearDown disconnects and puts those values back. The table
 * test round-trips the model's CREATE statement into a copy, applies the model's ALTER statement
 * and drops the copy. The security test saves a group's table rights and reads them back.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.core.IGroup;
import com.altevio.psql.utilities.core.IPrivileges;
import com.altevio.psql.utilities.core.ITable;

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
 * The table, index and security models of the core, loaded from and saved to an engine database
 * through the stand-in of the engine's JDBC driver (stubs/jdbc-driver), in a home the test makes.
 */
public class TableModelStandInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These hold the values System.setProperty returned, which is the previous value or null, so
     * tearDown can restore what was there before.
     */
    private String savedHome;
    private String savedOs;

    /**
     * Null means the property was unset before, so it is cleared; System.setProperty does not
     * accept a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private Database db;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("home");
        Files.write(new File(home, "databases").toPath(),
                Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
        savedHome = System.setProperty("engine.standin.home", home.getPath());
        savedOs = System.setProperty("osgi.os", "linux");
        // connect must run before any query; tearDown pairs it with disconnect.
        db = new Database(new Server("localhost", "Master", ""), "TESTDB", "Master", "");
        db.connect();
    }

    @After
    public void tearDown() {
        db.disconnect();
        restore("engine.standin.home", savedHome);
        restore("osgi.os", savedOs);
    }

    private TableModel model(String name) throws Exception {
        db.getTables().refresh();
        ITable table = db.getTables().getTable(name);
        return (TableModel) table.getTableModel();
    }

    @Test
    public void tableCreatedAlteredAndDroppedThroughTheModelsStatements() throws Exception {
        // Unlike the table in the other model tests, Emp here has an IDENTITY column and no
        // primary key.
        db.executeSQLCommands("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, PRIMARY KEY (\"Id\"));"
                + "CREATE TABLE \"Emp\"( \"Id\" IDENTITY, \"Name\" CHAR(20) NOT NULL, \"Pay\" DECIMAL(9,2), "
                + "\"Dept\" INTEGER, CONSTRAINT fkDept FOREIGN KEY (\"Dept\") REFERENCES Dept(\"Id\") ON DELETE CASCADE );"
                + "CREATE UNIQUE INDEX \"ixName\" ON \"Emp\"(\"Name\" DESC);");
        TableModel emp = model("Emp");
        // The result is trimmed, so whitespace alone also counts as no change.
        assertEquals("", emp.getAlterTableStatement().trim());

        // the model's own CREATE statement makes an equal table under another name (constraint
        // names are the database's, index names the table's)
        String create = emp.getCreateTableStatement().replace("\"Emp\"", "\"Emp2\"").replace("fkDept", "fkDept2");
        // The renamed text creates both the table Emp2 and its index.
        db.executeSQLCommands(create);
        assertArrayEquals(db.getAllColumnNames("Emp"), db.getAllColumnNames("Emp2"));
        // Reading the copy back checks that the DECIMAL precision, the foreign key rules and the
        // descending unique index survive the round trip.
        String copy = model("Emp2").getCreateTableStatement();
        assertTrue(copy, copy.contains(" \"Pay\" DECIMAL(9,2)"));
        assertTrue(copy, copy.contains("CONSTRAINT fkDept2 FOREIGN KEY (\"Dept\") REFERENCES Dept ON UPDATE RESTRICT"));
        assertTrue(copy, copy.contains("ON DELETE CASCADE"));
        assertTrue(copy, copy.contains("CREATE UNIQUE INDEX \"ixName\" ON \"Emp2\"(\"Name\" DESC);"));

        ColumnModel age = emp.createColumn();
        age.setName("Age");
        // An unknown type name makes setType return null. The lower-case name on the next line is
        // accepted.
        assertNull(age.setType("nosuch"));
        age.setType("smallint");
        emp.getColumn("Pay");
        ((ColumnModel) emp.getColumn("Pay")).setName("Salary");
        IndexModel ix = emp.createIndex();
        ix.setName("ixAge");
        // Age is given as segment 0 of the new index.
        ix.updateSegment("Age", 0);
        String alter = emp.getAlterTableStatement();
        // Here the alter text is run directly rather than through save. It holds the added column,
        // the rename and the new index.
        db.executeSQLCommands(alter);

        TableModel reloaded = model("Emp");
        assertArrayEquals(new String[] { "Id", "Name", "Salary", "Dept", "Age" }, db.getAllColumnNames("Emp"));
        // An empty alter statement shows that the reloaded model agrees with the altered table.
        assertEquals("", reloaded.getAlterTableStatement().trim());
        assertTrue(reloaded.getCreateTableStatement().contains("INDEX \"ixAge\" ON \"Emp\"(\"Age\")"));

        // A refresh is needed before getNames reflects the drop.
        db.executeSQLCommands("DROP TABLE \"Emp2\";");
        db.getTables().refresh();
        assertFalse(Arrays.asList(db.getTables().getNames()).contains("Emp2"));
    }

    @Test
    public void groupAndUserWithRightsSavedAndReadBack() throws Exception {
        db.executeSQLCommands("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, \"Title\" CHAR(10));");
        // Security is turned on before any group or user is created.
        db.setSecurity("pw", true);
        IGroup clerks = db.createGroup("Clerks");
        db.createUser("bob", "secret", "Clerks");
        IPrivileges dept = clerks.getTablePrivileges("Dept");
        dept.setSelect(true);
        dept.setInsert(true);
        // Rights set on the privileges object reach the database only when the group is saved.
        clerks.save();

        // The group list is refreshed so that the check reads the stored rights rather than the
        // cached object.
        db.getGroups().refresh();
        IGroup again = (IGroup) db.getGroups().getItem("Clerks");
        IPrivileges read = again.getTablePrivileges("Dept");
        assertTrue(read.getSelect());
        assertTrue(read.getInsert());
        // Update was never granted, so it reads false.
        assertFalse(read.getUpdate());
        // bob, created in Clerks, is the group's only member.
        assertArrayEquals(new String[] { "bob" }, db.getUsersByGroup("Clerks"));
    }
}
