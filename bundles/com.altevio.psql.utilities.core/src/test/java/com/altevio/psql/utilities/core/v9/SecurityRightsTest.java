/*
 * Checks how UserSecurityModel maps the engine's rights for a login onto IPrivileges at database,
 * table, column and procedure level, and how changes to them become GRANT and REVOKE statements.
 * setUp makes the Dept table and the Raise procedure before securing the database, then adds the
 * login bob before any rights are granted to him. Changes stay pending in getAlterStatements until
 * save runs them; a new model then reads the stored rights back. Rights that do not apply to a
 * level, unknown objects, duplicate groups and rights of group members are refused with
 * exceptions.
 */
package com.altevio.psql.utilities.core.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.CollisionException;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IPrivileges;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.core.NotFoundException;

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
 * The rights of users and groups as the security models read them from the engine's rights
 * (X$Rights and X$User of the JDBC stand-in) and the GRANT and REVOKE statements they make.
 */
public class SecurityRightsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private ServerDatabase db;

	@Before
	public void setUp() throws Exception
	{
		File home = tmp.newFolder("home");
		// The catalog line holds the database name, the home path twice and two zero fields,
		// separated by tabs.
		Files.write(new File(home, "databases").toPath(),
				Arrays.asList("TESTDB\t" + home + "\t" + home + "\t0\t0"), StandardCharsets.UTF_8);
		System.setProperty("engine.standin.home", home.getPath());
		System.setProperty("osgi.os", "linux");
		new DbcorePlugin();
		server = new Server("localhost", "", "");
		db = new ServerDatabase(server, "TESTDB", "", "");
		// The table and procedure are made before security is on, while db still has no login.
		db.executeSQLCommands("CREATE TABLE \"Dept\"( \"Id\" INTEGER NOT NULL, \"Title\" CHAR(10));"
				+ "CREATE PROCEDURE \"Raise\"() AS BEGIN END;");
		db.setSecurity("pw", true);
		// The login is granted with its name quoted and a password; later grants use the bare name
		// bob.
		db.executeSQLCommands("GRANT LOGIN TO 'bob':'secret';");
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		System.clearProperty("engine.standin.home");
		System.clearProperty("osgi.os");
	}

	/**
	 * A new model of the user, which reads the user's rights from the engine on first use.
	 */
	private IUser bob() throws Exception
	{
		return new UserSecurityModel(db, "bob");
	}

	@Test
	public void engineRightsMapToTheModelsRights() throws Exception
	{
		db.executeSQLCommands("GRANT CREATETAB TO bob; GRANT CREATEVIEW TO bob; GRANT INSERT ON Dept TO bob;"
				+ "GRANT UPDATE (Title) ON Dept TO bob; GRANT EXECUTE ON PROCEDURE Raise TO bob;");
		IUser bob = bob();
		IPrivileges database = bob.getPrivileges();
		// CREATETAB and CREATEVIEW map to the create-table and create-view rights, while CREATESP
		// was never granted.
		assertTrue(database.getCreateTable());
		assertTrue(database.getCreateView());
		assertFalse(database.getCreateSP());

		// Table lookup ignores case: dept finds Dept.
		IPrivileges dept = bob.getTablePrivileges("dept");
		assertTrue(dept.getInsert());
		// UPDATE granted on one column does not give update on the whole table.
		assertFalse(dept.getUpdate());
		assertFalse(dept.getDelete());
		assertTrue(bob.getColumnPrivileges("Dept", "title").getUpdate());
		// the column rights of a table are summed up for the table
		assertTrue(bob.getTableColumnPrivileges("Dept").getUpdate());
		assertFalse(bob.getTableColumnPrivileges("Dept").getSelect());

		assertTrue(bob.getSPPrivileges("Raise").getExecute());
		// The procedure comes back under its stored name Raise, though it was asked for as raise.
		assertEquals("Raise", bob.getSPPrivileges("raise").getName());
		// Reading rights alone leaves nothing to alter.
		assertEquals("", bob.getAlterStatements());
	}

	@Test
	public void changedRightsAreGrantedAndRevoked() throws Exception
	{
		db.executeSQLCommands("GRANT EXECUTE ON PROCEDURE Raise TO bob; GRANT SELECT ON Dept TO bob;");
		IUser bob = bob();
		// Each setter records one change against the rights read from the engine; nothing is run
		// yet.
		bob.getPrivileges().setCreateSP(true);
		bob.getSPPrivileges("Raise").setExecute(false);
		IPrivileges dept = bob.getTablePrivileges("Dept");
		dept.setSelect(false);
		dept.setDelete(true);
		String statements = bob.getAlterStatements();
		// Statements on objects have two spaces before ON and each ends with a semicolon and a
		// newline, so these checks match them exactly.
		assertTrue(statements, statements.contains("GRANT CREATESP TO bob;\n"));
		assertTrue(statements, statements.contains("REVOKE EXECUTE  ON Raise FROM bob;\n"));
		assertTrue(statements, statements.contains("REVOKE SELECT  ON Dept FROM bob;\n"));
		assertTrue(statements, statements.contains("GRANT DELETE  ON Dept TO bob;\n"));

		// save runs the statements and clears the pending list; a new model then confirms each
		// right was stored.
		bob.save();
		assertEquals("", bob.getAlterStatements());
		IUser again = bob();
		assertTrue(again.getPrivileges().getCreateSP());
		assertFalse(again.getSPPrivileges("Raise").getExecute());
		assertFalse(again.getTablePrivileges("Dept").getSelect());
		assertTrue(again.getTablePrivileges("Dept").getDelete());
	}

	@Test
	public void rightsThatDoNotApplyAreRefused() throws Exception
	{
		IUser bob = bob();
		try
		{
			// Create-view is a database right, so a table refuses it with NotFoundException.
			bob.getTablePrivileges("Dept").setCreateView(true);
			fail();
		}
		catch (NotFoundException expected)
		{
		}
		try
		{
			// Delete is refused at column level in the same way.
			bob.getColumnPrivileges("Dept", "Title").setDelete(true);
			fail();
		}
		catch (NotFoundException expected)
		{
		}
		try
		{
			// An unknown table already fails at lookup.
			bob.getTablePrivileges("NoSuchTable");
			fail();
		}
		catch (NotFoundException expected)
		{
		}

		// A user in no group is shown as a member of PUBLIC.
		assertEquals("PUBLIC", bob.getGroupMembership());
		db.createGroup("Clerks");
		try
		{
			// Making a group whose name already exists throws CollisionException.
			db.createGroup("Clerks");
			fail();
		}
		catch (CollisionException expected)
		{
		}
		db.createUser("ann", "pw", "Clerks");
		IUser ann = db.getUsers().getUser("ann");
		assertEquals("Clerks", ann.getGroupMembership());
		// a member of a group has the group's rights only
		try
		{
			// Ann's rights come from Clerks, so setting one of her own throws CollisionException.
			ann.getTablePrivileges("Dept").setSelect(true);
			fail();
		}
		catch (CollisionException expected)
		{
		}
	}
}
