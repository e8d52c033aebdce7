/*
 * Builds a temporary engine home with four databases and creates their schema over JDBC. It then
 * starts one workbench that every test shares. Each test method hands the job of the same name to
 * DatabaseSideJobs through that workbench, and passes when the call returns. Teardown stops the
 * workbench and clears the two system properties, so later test classes in the same JVM don't see
 * them.
 */
package com.altevio.psql.utilities.ui.db;

import com.altevio.psql.utilities.ui.WorkbenchFramework;

import java.io.File;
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
 * The navigator's database-side jobs as its actions, wizards, dialogs and pages run them, over an
 * engine home made here: DEMO (table Dept), PAGES (tables Dept and Emp with a foreign key), SAFE
 * (empty) and SECDB (secured, Master's password mpw; group Clerks with ann, and bob outside any
 * group). The
 * jobs run in a workbench inside Equinox (DatabaseSideJobs); results are read back through the
 * engine (its catalog file and SQL).
 */
public class DatabaseSideTest
{
    /**
     * Created before start and deleted after stop, so the engine home and the OSGi area under it
     * last exactly as long as the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null if start fails before the framework is up, which is why stop checks it.
     */
    private static WorkbenchFramework workbench;

    @BeforeClass
    public static void start() throws Throwable
    {
        File home = tmp.newFolder("home");
        StringBuilder databases = new StringBuilder();
        for (String db : new String[] {"DEMO", "PAGES", "SAFE", "SECDB"})
        {
            // Each database gets a lower-case folder and one tab-separated catalog line: its name,
            // the folder twice, then 4 and 0, for example
            // "DEMO\t<home>/demo\t<home>/demo\t4\t0\n".
            File dir = new File(home, db.toLowerCase());
            dir.mkdirs();
            databases.append(db).append('\t').append(dir).append('\t').append(dir).append("\t4\t0\n");
        }
        // The catalog is written and the home property is set before the first sql call below,
        // which connects to these databases by name.
        Files.write(new File(home, "databases").toPath(), databases.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home, "monitor").toPath(), Arrays.asList("version\t9\t5\t0\tUXSV"), StandardCharsets.UTF_8);
        System.setProperty("engine.standin.home", home.getPath());
        // set by the launcher in the applications; the core reads it when a login is refused
        System.setProperty("osgi.os", "linux");
        // DEMO and PAGES share this Dept definition; PAGES' Emp refers to Dept.Id through fkDept,
        // and SAFE gets no statements, so it stays empty.
        String dept = "CREATE TABLE \"Dept\"(\"Id\" INTEGER NOT NULL, \"Name\" CHAR(20), \"Budget\" DECIMAL(10,2), "
            + "PRIMARY KEY (\"Id\"))";
        sql("DEMO", dept, "INSERT INTO \"Dept\" VALUES(1, 'Sales', 100.50)",
            "CREATE TABLE \"Flag\"(\"Id\" INTEGER NOT NULL, \"On\" BIT, \"Note\" CHAR(5))");
        sql("PAGES", dept, "CREATE TABLE \"Emp\"(\"EId\" INTEGER NOT NULL, \"DeptId\" INTEGER, PRIMARY KEY (\"EId\"))",
            "ALTER TABLE \"Emp\" ADD CONSTRAINT \"fkDept\" FOREIGN KEY (\"DeptId\") REFERENCES \"Dept\" (\"Id\")");
        // Statements run in the order given, so Clerks exists before ann is granted into it, and
        // security is switched on only after both logins are created.
        sql("SECDB", "CREATE TABLE \"Emp\"(\"EId\" INTEGER NOT NULL, PRIMARY KEY (\"EId\"))", "CREATE GROUP \"Clerks\"",
            "GRANT LOGIN TO 'ann':'annpw' IN GROUP 'Clerks'", "GRANT LOGIN TO 'bob':'bobpw'", "SET SECURITY = 'mpw'");
        // Started only after the databases are filled, so the jobs see the prepared data.
        workbench = WorkbenchFramework.start(tmp.newFolder("osgi"));
    }

    /**
     * Loads the driver class, then opens one connection with an empty user and password and runs
     * the statements in order; the first failing statement throws and skips the rest, and
     * try-with-resources closes the statement and connection either way.
     */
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

    @AfterClass
    public static void stop() throws Exception
    {
        if (workbench != null)
            workbench.stop();
        System.clearProperty("engine.standin.home");
        System.clearProperty("osgi.os");
    }

    private void run(String job) throws Throwable
    {
        // The job name is a method of DatabaseSideJobs, always the same as the calling test's
        // name.
        workbench.run(DatabaseSideJobs.class.getName(), job);
    }

    @Test
    public void addDatabase() throws Throwable
    {
        run("addDatabase");
    }

    @Test
    public void loginRetriesARefusedLogin() throws Throwable
    {
        run("loginRetriesARefusedLogin");
    }

    @Test
    public void addUser() throws Throwable
    {
        run("addUser");
    }

    @Test
    public void disconnect() throws Throwable
    {
        run("disconnect");
    }

    @Test
    public void deleteOnlyWhereSomethingCanBeDeleted() throws Throwable
    {
        run("deleteOnlyWhereSomethingCanBeDeleted");
    }

    @Test
    public void importData() throws Throwable
    {
        run("importData");
    }

    @Test
    public void importReadsTabsWithoutAHeader() throws Throwable
    {
        run("importReadsTabsWithoutAHeader");
    }

    @Test
    public void exportData() throws Throwable
    {
        run("exportData");
    }

    @Test
    public void selectDatabase() throws Throwable
    {
        run("selectDatabase");
    }

    @Test
    public void databasePages() throws Throwable
    {
        run("databasePages");
    }

    @Test
    public void securityPage() throws Throwable
    {
        run("securityPage");
    }

    @Test
    public void userAndGroupPages() throws Throwable
    {
        run("userAndGroupPages");
    }
}
