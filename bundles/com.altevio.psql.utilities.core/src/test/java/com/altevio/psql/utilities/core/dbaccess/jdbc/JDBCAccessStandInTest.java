/*
 * Runs JDBCAccess against a driver whose tables live in an embedded H2 database under a temporary
 * home. setUp writes a databases file that names TESTDB, points the driver at the home through a
 * system property and connects as Master with an empty password. tearDown disconnects and puts
 * back the system properties it changed. Each test sends DDL or SQL through access and then checks
 * the row arrays that the listing methods return.
 */
package com.altevio.psql.utilities.core.dbaccess.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.LoginException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The core's database access (JDBCAccess) over the stand-in of the engine's JDBC driver
 * (stubs/jdbc-driver): the engine database TESTDB is listed in a databases file of a home the test
 * makes, its tables live in the stand-in's embedded H2 database there.
 */
public class JDBCAccessStandInTest {

    /**
     * Each test gets a fresh folder, so no tables or dictionary rows carry over from another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The property values from before setUp. A null means the property was unset.
     */
    private String savedHome;
    private String savedOs;

    /**
     * A null value clears the property, so a property that was unset before the test is unset
     * again afterwards.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private JDBCAccess access;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("home");
        // One tab-separated line: the database name TESTDB, the home path in two fields, then two
        // zero fields.
        Files.write(new File(home, "databases").toPath(),
                Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
        // System.setProperty returns the previous value, which tearDown restores.
        savedHome = System.setProperty("engine.standin.home", home.getPath());
        // set by the OSGi host the core runs in; JDBCAccess reads it when a login fails
        savedOs = System.setProperty("osgi.os", "linux");
        // An empty password is accepted here because security has not been enabled yet;
        // securedDatabaseTakesOnlyTheRightPasswords shows it refused once setSecurity runs.
        access = open("Master", "");
    }

    private static JDBCAccess open(String user, String password) throws Exception {
        JDBCAccess a = new JDBCAccess("localhost", "TESTDB", "UTF-8", false, true);
        a.setUserName(user);
        a.setPassword(password);
        a.connect();
        return a;
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects first, while the home property still points at this test's folder.
        access.disconnect();
        restore("engine.standin.home", savedHome);
        restore("osgi.os", savedOs);
    }

    /**
     * Several statements in one string, split on the semicolons. They create Dept with a primary
     * key, and Emp with an IDENTITY column, a default, a cascading foreign key to Dept and a
     * unique, non-modifiable two-column index.
     */
    private void createDeptAndEmp() throws Exception {
        access.executeDDLCommands("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, \"Title\" CHAR(20) CASE, "
                + "PRIMARY KEY (\"Id\"));"
                + "CREATE TABLE \"Emp\"( \"Id\" IDENTITY, \"Name\" VARCHAR(30) DEFAULT 'n' NOT NULL, "
                + "\"Pay\" DECIMAL(9,2), \"Dept\" INTEGER, "
                + "CONSTRAINT fkDept FOREIGN KEY (\"Dept\") REFERENCES Dept(\"Id\") ON DELETE CASCADE );"
                + "CREATE UNIQUE NOT MODIFIABLE INDEX \"ixName\" ON \"Emp\"(\"Name\", \"Pay\" DESC);");
    }

    @Test
    public void listsTablesColumnsIndexesAndKeys() throws Exception {
        createDeptAndEmp();

        // User tables are listed under TABLE and the X$ dictionary tables under SYSTEM TABLE.
        assertArrayEquals(new String[] { "Dept", "Emp" }, access.getAllTableNames(new String[] { "TABLE" }));
        List<String> system = Arrays.asList(access.getAllTableNames(new String[] { "SYSTEM TABLE" }));
        assertTrue(system.containsAll(Arrays.asList("X$File", "X$Field", "X$Index", "X$Relate", "X$User")));

        String[][] columns = access.getColumns("Emp");
        assertEquals(4, columns.length);
        // name, type, size, decimals, nullable, case flag, default, collation
        assertArrayEquals(new String[] { "Id", "IDENTITY" }, Arrays.copyOf(columns[0], 2));
        assertArrayEquals(new String[] { "Name", "VARCHAR", "30" }, Arrays.copyOf(columns[1], 3));
        // The NOT NULL on Name gives 0 in the nullable field, and the default keeps its quotes.
        assertEquals("0", columns[1][4]);
        assertEquals("'n'", columns[1][6]);
        // Pay has no NOT NULL, so its nullable field is 1.
        assertArrayEquals(new String[] { "Pay", "DECIMAL", "9", "2", "1" }, Arrays.copyOf(columns[2], 5));
        // Title is declared CASE, so the case flag of Dept's second column is 1.
        assertEquals("1", access.getColumns("Dept")[1][5]);

        // index name, column, duplicates allowed, updatable, sort order, partial
        String[][] indexes = access.getIndicies("Emp");
        // The foreign key appears as an index row. ixName gives one row per column, unique and not
        // updatable, with Pay sorted D as declared DESC.
        assertEquals(Arrays.asList("fkDept", "Dept", "1", "1", "A", "0"), Arrays.asList(indexes[0]));
        assertEquals(Arrays.asList("ixName", "Name", "0", "0", "A", "0"), Arrays.asList(indexes[1]));
        assertEquals(Arrays.asList("ixName", "Pay", "0", "0", "D", "0"), Arrays.asList(indexes[2]));

        String[][] pk = access.getPrimaryKey("Dept");
        assertEquals(1, pk.length);
        assertEquals("Id", pk[0][2]);
        String[][] fk = access.getForeignKeys("Emp");
        assertEquals(Arrays.asList("fkDept", "Dept", "Dept", "1", "0"), Arrays.asList(fk[0]));
        String[][] constraints = access.getConstraints();
        // The fields are the key name, the referenced table, the referencing table, two numbers,
        // the referenced column and the key's own column.
        assertEquals(Arrays.asList("fkDept", "Dept", "Emp", "1", "2", "Id", "Dept"), Arrays.asList(constraints[0]));
        // each key names its own columns
        access.executeDDLCommands("CREATE TABLE \"Site\"( \"Home\" INTEGER, \"Away\" INTEGER, "
                + "CONSTRAINT fkHome FOREIGN KEY (\"Home\") REFERENCES Dept(\"Id\"), "
                + "CONSTRAINT fkAway FOREIGN KEY (\"Away\") REFERENCES Dept(\"Id\"));");
        // With two keys on the same referenced table, each constraint row must carry its own
        // column, not the other key's.
        List<String> keys = new ArrayList<String>();
        for (String[] c : access.getConstraints())
            keys.add(c[0] + " " + c[6]);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("fkHome Home", "fkAway Away")));
    }

    @Test
    public void dataTypesAreTheEngines() throws Exception {
        // Each row describes one engine data type. The test checks fixed fields of the IDENTITY
        // and CHAR rows.
        String[][] types = access.getDataTypes();
        boolean identity = false, chars = false;
        for (String[] t : types) {
            if (t[0].equals("IDENTITY")) {
                identity = "true".equals(t[4]);
            } else if (t[0].equals("CHAR")) {
                chars = "length".equals(t[8]) && "1".equals(t[2]);
            }
        }
        assertTrue(identity);
        assertTrue(chars);
    }

    @Test
    public void tableAlteredAndDroppedKeepsTheDictionary() throws Exception {
        createDeptAndEmp();
        // Born is added and then dropped, so Age ends up fifth, after Dept. Pay is renamed to
        // Salary, Name becomes CHAR(40), and dropping ixName leaves only fkDept's index row.
        access.executeDDLCommands("ALTER TABLE \"Emp\"(\n ADD COLUMN \"Born\" DATE,\n ADD COLUMN \"Age\" UTINYINT\n);\n"
                + "ALTER TABLE \"Emp\"(\n RENAME COLUMN \"Pay\" TO \"Salary\"\n);\n"
                + "ALTER TABLE \"Emp\"(\n MODIFY COLUMN \"Name\" CHAR(40) NOT NULL\n);\n"
                + "ALTER TABLE \"Emp\"(\n DROP COLUMN \"Born\"\n);\n"
                + "DROP INDEX \"Emp\".\"ixName\";\n");
        String[][] columns = access.getColumns("Emp");
        assertEquals(Arrays.asList("Id", "Name", "Salary", "Dept", "Age"),
                Arrays.asList(columns[0][0], columns[1][0], columns[2][0], columns[3][0], columns[4][0]));
        assertArrayEquals(new String[] { "Name", "CHAR", "40" }, Arrays.copyOf(columns[1], 3));
        assertEquals("UTINYINT", columns[4][1]);
        assertEquals(1, access.getIndicies("Emp").length);

        access.executeDDLCommands("DROP TABLE \"Emp\";");
        assertArrayEquals(new String[] { "Dept" }, access.getAllTableNames(new String[] { "TABLE" }));
        // Dropping the table must also remove its rows from X$Field, so the renamed Salary column
        // is gone from the dictionary.
        Statement st = access.executeSQLCommand("SELECT COUNT(*) FROM X$Field WHERE Xe$Name='Salary'");
        ResultSet rs = st.getResultSet();
        rs.next();
        assertEquals(0, rs.getInt(1));
        st.close();
    }

    @Test
    public void commandsSplitOnlyOutsideLiterals() throws Exception {
        createDeptAndEmp();
        // The semicolon inside 'R;D' and the double quote inside the second literal must not split
        // the command. The two INSERTs must arrive intact.
        access.executeDDLCommands("INSERT INTO \"Dept\" VALUES (1, 'R;D');INSERT INTO \"Dept\" VALUES (2, 'say \"hi');");
        Statement st = access.executeSQLCommand("SELECT \"Title\" FROM \"Dept\" ORDER BY \"Id\"");
        ResultSet rs = st.getResultSet();
        List<String> titles = new ArrayList<String>();
        while (rs.next()) {
            // Title is CHAR(20), so the stored values come back padded and are trimmed before
            // comparing.
            titles.add(rs.getString(1).trim());
        }
        st.close();
        assertEquals(Arrays.asList("R;D", "say \"hi"), titles);
    }

    @Test
    public void usersGroupsAndRights() throws Exception {
        createDeptAndEmp();
        // bob logs in as a member of Clerks, and ann logs in with no group. The grants give the
        // group a table right and give ann a column right and a right on all tables.
        access.executeDDLCommands("CREATE GROUP \"Clerks\";GRANT LOGIN TO 'bob':'pw' IN GROUP 'Clerks';"
                + "GRANT LOGIN TO 'ann':'secret';"
                + "GRANT SELECT ON Dept TO Clerks;\nGRANT UPDATE (Name) ON Emp TO ann;\nGRANT INSERT ON * TO ann;\n");
        String[][] users = access.getAllUsers();
        // Three rows are expected; the first carries Clerks and true in its second and third
        // fields.
        assertEquals(3, users.length);
        assertEquals(Arrays.asList("Clerks", "true"), Arrays.asList(users[0][1], users[0][2]));
        assertArrayEquals(new String[] { "bob" }, access.getUsersByGroup("Clerks"));
        assertEquals("Clerks", access.getGroupContainingUser("bob"));
        assertNull(access.getGroupContainingUser("ann"));

        String[][] group = access.getUserPrivileges("Clerks", 2);
        // A table-wide grant has an empty column field.
        assertEquals(Arrays.asList("Dept", "", "1"), Arrays.asList(group[1]));
        String[][] ann = access.getUserPrivileges("ann", 2);
        assertEquals("16", ann[0][2]);
        assertEquals(Arrays.asList("Emp", "Name", "4"), Arrays.asList(ann[1]));

        // Revoking ann's column right leaves one privilege row. Removing bob and the group leaves
        // one user row.
        access.executeDDLCommands("REVOKE UPDATE (Name) ON Emp FROM ann;REVOKE LOGIN FROM \"bob\";DROP GROUP \"Clerks\";");
        assertEquals(1, access.getUserPrivileges("ann", 2).length);
        assertEquals(1, access.getAllUsers().length);
    }

    @Test
    public void securedDatabaseTakesOnlyTheRightPasswords() throws Exception {
        access.executeDDLCommands("GRANT LOGIN TO 'ann':'secret';");
        // The password contains a double quote, which tests how it is quoted in the statement that
        // sets it.
        access.setSecurity("mast\"er");
        try {
            // Each refused login must throw LoginException. JDBCAccess reads osgi.os on that path,
            // which setUp sets.
            open("Master", "").disconnect();
            fail("Master logged in without the password");
        } catch (LoginException expected) {
        }
        try {
            open("ann", "wrong").disconnect();
            fail("ann logged in with a wrong password");
        } catch (LoginException expected) {
        }
        open("ann", "secret").disconnect();
        open("Master", "mast\"er").disconnect();
        // With security off, any user name gets in with an empty password.
        access.disableSecurity();
        open("anyone", "").disconnect();
    }

    @Test
    public void viewProcedureFunctionAndTriggerText() throws Exception {
        createDeptAndEmp();
        access.executeDDLCommands("CREATE VIEW \"Names\" AS SELECT \"Name\" FROM \"Emp\"");
        // The Statement each call returns is closed at once, because only the side effect is
        // needed.
        access.executeSQLCommand("CREATE PROCEDURE \"Raise\"(IN :p INTEGER) AS BEGIN UPDATE \"Emp\" SET \"Pay\" = \"Pay\" + :p END").close();
        access.executeSQLCommand("CREATE FUNCTION \"Twice\"(:x INTEGER) RETURNS INTEGER AS BEGIN RETURN :x * 2 END").close();
        access.executeSQLCommand("CREATE TRIGGER \"NoDel\" BEFORE DELETE ON \"Emp\" FOR EACH ROW BEGIN END").close();

        assertArrayEquals(new String[] { "Names" }, access.getViews());
        assertTrue(access.getView("Names").endsWith("AS SELECT \"Name\" FROM \"Emp\""));
        assertArrayEquals(new String[] { "Raise" }, access.getProcedures());
        assertTrue(access.getProcedure("Raise").startsWith("CREATE PROCEDURE \"Raise\""));
        assertArrayEquals(new String[] { "Twice" }, access.getFunctions());
        assertArrayEquals(new String[] { "NoDel" }, access.getTriggers());
        // The one trigger on Emp gives one statement.
        assertEquals(1, access.getTriggerSqlStatement("Emp").length);

        // After the renames, the listings and the stored text must show the new names.
        access.executeSQLCommand("ALTER VIEW RENAME \"Names\" TO \"People\"").close();
        access.executeSQLCommand("ALTER PROCEDURE RENAME \"Raise\" TO \"Bonus\"").close();
        assertArrayEquals(new String[] { "People" }, access.getViews());
        assertTrue(access.getProcedure("Bonus").startsWith("CREATE PROCEDURE \"Bonus\""));
    }

    @Test
    public void dictionaryRowsAfterCreateTableInDictionary() throws Exception {
        // With TRUENULLCREATE off, the table is created only in the dictionary over old.btr. The
        // X$Field update then changes A's data type directly before the setting is turned back on.
        access.executeDDLCommands("SET TRUENULLCREATE = OFF;"
                + "CREATE TABLE \"Old\" IN DICTIONARY USING 'old.btr' (\"A\" INTEGER NOT NULL, "
                + "\"B\" CHAR(10) NOT NULL COLLATE 'upper.alt', \"C\" LOGICAL NOT NULL);"
                + "update x$field set xe$datatype=14 where xe$id=(select xe$id from x$field where xe$name='A' "
                + "AND xe$file=(select xf$id from x$file where xf$name='Old'));"
                + "SET TRUENULLCREATE = ON;");
        Statement st = access.executeSQLCommand("SELECT Xf$Loc, Xf$Flags FROM X$File WHERE Xf$Name = 'Old'");
        ResultSet rs = st.getResultSet();
        assertTrue(rs.next());
        assertEquals("old.btr", rs.getString(1));
        assertEquals(0, rs.getInt(2));
        st.close();
        st = access.executeSQLCommand("SELECT Xe$Name, Xe$DataType, Xe$Offset, Xe$Size FROM X$Field WHERE Xe$File="
                + "(SELECT Xf$Id FROM X$File WHERE Xf$Name='Old') ORDER BY Xe$Offset");
        rs = st.getResultSet();
        StringBuilder fields = new StringBuilder();
        while (rs.next()) {
            fields.append(rs.getString(1)).append(':').append(rs.getInt(2)).append('@').append(rs.getInt(3))
                    .append('/').append(rs.getInt(4)).append(' ');
        }
        st.close();
        // The offsets run on without gaps: A takes 4 bytes at 0, B 10 bytes at 4, and C 1 byte at
        // 4 + 10 = 14.
        assertEquals("A:14@0/4 B:0@4/10 C:7@14/1 ", fields.toString());

        String[][] columns = access.getColumns("Old");
        // After the dictionary update, getColumns must report A as UINTEGER and its nullable field
        // as NULL.
        assertEquals("UINTEGER", columns[0][1]);
        assertEquals("NULL", columns[0][4]);
        // The collation named in COLLATE shows up in the eighth field.
        assertEquals("upper.alt", columns[1][7]);
    }

    @Test
    public void missingTableGivesTheEnginesAnswers() throws Exception {
        // For a table that does not exist, the listing calls give false or an empty array. Only
        // the SELECT fails, with a DBException that wraps an SQLException carrying SQLSTATE S0002.
        assertFalse(access.hasValidIndex("Nowhere"));
        assertEquals(0, access.getColumns("Nowhere").length);
        try {
            access.executeSQLCommand("SELECT * FROM \"Nowhere\"");
            fail("no error for a missing table");
        } catch (com.altevio.psql.utilities.core.DBException e) {
            assertEquals("S0002", ((java.sql.SQLException) e.getStatus().getException()).getSQLState());
        }
    }
}
