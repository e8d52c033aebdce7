/*
 * Static jobs that the workbench runs one by one on its display; each drives an action, wizard or
 * dialog of the plug-in and then checks what reached the engine. Dialogs.run gets the code that
 * opens a dialog and one step per shell; each step fills widgets, presses buttons by label and
 * asserts on the page. Results are read back from the engine's tab-separated catalog files under
 * HOME and through SQL on the database's own connection (catalog, rows). The jobs share the
 * engine's state, so the data they expect depends on the fixture databases DEMO, PAGES, SECDB and
 * SAFE and on which jobs ran before.
 */
package com.altevio.psql.utilities.ui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.IFacetSet;
import com.altevio.core.products.ProductManager;
import com.altevio.open.eclipse.dynamicproperties.DynamicPropertyDialogAction;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorTreeView;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.actions.AddDBContextAction;
import com.altevio.psql.utilities.ui.actions.AddUserAction;
import com.altevio.psql.utilities.ui.actions.DisconnectDBAction;
import com.altevio.psql.utilities.ui.actions.ExportSQLDataAction;
import com.altevio.psql.utilities.ui.actions.ImportSQLDataAction;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;
import com.altevio.psql.utilities.ui.widgets.DbSelector;
import com.altevio.psql.utilities.ui.wizards.ImportExportHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The database-side jobs as the workbench runs them (see DatabaseSideTest); their dialogs are
 * driven by Dialogs, their results read back from the engine's catalog file and through SQL.
 */
public final class DatabaseSideJobs
{
    /**
     * If the system property is unset, getProperty gives null and new File throws
     * NullPointerException as the class initializes.
     */
    private static final File HOME = new File(System.getProperty("engine.standin.home"));
    /**
     * JFace's own label, so pressing by this text finds the wizard's Finish button.
     */
    private static final String FINISH = IDialogConstants.FINISH_LABEL;
    private static final String APPLY_AND_CLOSE = "Apply and Close";

    /**
     * The welcome page's task runs the action set's action by id, without a selection: the wizard
     * asks for the server, refuses a name the server has and an empty location.
     */
    public static void addDatabase() throws Exception
    {
        // Called first so that localhost is registered before the wizard lists the servers.
        IServer server = server();
        File dir = new File(HOME, "newdb");
        // Created beforehand so the location typed later names a folder that exists.
        dir.mkdirs();
        IActionDelegate action = null;
        // Creates the class of the action with this id, as the workbench would; the last match
        // wins, and with none the action stays null and the run below throws NullPointerException.
        for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
            for (IConfigurationElement a : set.getChildren("action"))
                if (a.getAttribute("id").equals("com.altevio.psql.utilities.ui.addDbAction"))
                    action = (IActionDelegate) a.createExecutableExtension("class");
        final IActionDelegate addDb = action;
        Dialogs.run(() -> addDb.run(null), shell -> {
            Combo servers = Dialogs.find(shell, Combo.class).get(0);
            // indexOf gives -1 for a missing server, and SWT ignores select(-1), leaving the combo
            // unchanged.
            servers.select(servers.indexOf("localhost"));
            Dialogs.press(shell, IDialogConstants.NEXT_LABEL);
            IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
            // Field 0 is the name: "demo" is refused although the server's database is DEMO, so
            // the name check ignores case.
            Dialogs.type(page.getControl(), 0, "demo");
            assertFalse(page.isPageComplete());
            assertTrue(page.getErrorMessage(), page.getErrorMessage().contains("\"demo\""));
            // A new name clears the name error, leaving the missing location as the only one.
            Dialogs.type(page.getControl(), 0, "NewDb");
            assertFalse(page.isPageComplete());
            assertEquals(Messages.NEW_DB_WIZARD_CREATE_PG_PATH_MISSING.get(), page.getErrorMessage());
            Dialogs.type(page.getControl(), 1, dir.getPath());
            // Each press toggles a check box: bound, then the data source.
            Dialogs.press(page.getControl(), Messages.DBPROPS_BOUND_DATABASE.get());
            Dialogs.press(page.getControl(), Messages.NEW_DB_WIZARD_CREATE_PG_DSN.get());
            Dialogs.press(shell, FINISH);
        });
        // bound (1) with dictionary files (4), and its data source
        assertEquals(Arrays.asList("NewDb", dir.getPath(), dir.getPath(), "5", "0"), catalog("databases", "NewDb"));
        // catalog matches on the first field, so the data source is named NewDb as well; its
        // second field names the database.
        assertEquals("NewDb", catalog("dsns", "NewDb").get(1));
        TreeViewer tree = navigator().getViewer();
        Dialogs.settle();
        // Expanding one level creates the items of the databases, which testFindItem needs to find
        // the new one.
        tree.expandToLevel(server.getDatabases(), 1);
        assertNotNull(tree.testFindItem(server.getDatabase("NewDb")));

        // from the context menu of the server's databases the wizard starts on the new database
        final AddDBContextAction context = new AddDBContextAction();
        // An anonymous Action serves as the proxy whose enablement the delegate sets; the
        // selection is the server's set of databases.
        context.selectionChanged(new Action() {}, new StructuredSelection(server.getDatabases()));
        Dialogs.run(() -> context.run(null), shell -> {
            // The server comes from the selection, so the wizard opens straight on the database
            // page rather than the server page.
            assertEquals(Messages.NEW_DB_WIZARD_CREATE_PG_TITLE.get(), ((WizardDialog) shell.getData()).getCurrentPage().getTitle());
            Dialogs.press(shell, IDialogConstants.CANCEL_LABEL);
        });
    }

    /**
     * The navigator's context menu offers Delete on a user table, not on a set or a service; the
     * Delete key's handler is enabled alike.
     */
    public static void deleteOnlyWhereSomethingCanBeDeleted() throws Exception
    {
        IServerDatabase demo = server().getDatabase("DEMO");
        assertTrue(offersDelete(demo.getTables().getTable("Dept")));
        assertFalse(offersDelete(demo.getTables()));
        // The services set is found under the product's facet root by product id and version;
        // toArray()[0] below needs it to be non-empty.
        IFacetSet product = (IFacetSet) ProductManager.getProduct("com.altevio.psql", "9.0.0").getFacetRoot().getItem("pervasive.psql");
        IFacetSet services = (IFacetSet) product.getItem("services");
        assertFalse(offersDelete(services));
        assertFalse(offersDelete(services.toArray()[0]));
    }

    /**
     * A secured database asks for a login; a refused one keeps the dialog open with the engine's
     * message, the right one connects.
     */
    public static void loginRetriesARefusedLogin() throws Exception
    {
        final IServerDatabase db = server().getDatabase("SECDB");
        // Closed first, so connect has to open the login dialog.
        if (db.isConnected())
            db.close();
        Dialogs.run(() -> db.connect(), shell -> {
            Dialogs.type(shell, 0, "Master");
            Dialogs.type(shell, 1, "wrong");
            // The wrong password is refused: the shell stays open and shows the engine's message.
            Dialogs.press(shell, "OK");
            assertFalse(shell.isDisposed());
            assertTrue(Dialogs.texts(shell), Dialogs.texts(shell).contains("Invalid user name or password for database SECDB"));
            Dialogs.type(shell, 1, "mpw");
            Dialogs.press(shell, "OK");
        });
        assertTrue(db.isConnected());
        assertEquals("Master", db.getUserName());
    }

    /**
     * Without a context the wizard asks for a secured database; from the users of SECDB (enabled
     * for Master only) it creates the user in the chosen group, refusing a name in use.
     */
    public static void addUser() throws Exception
    {
        final IServerDatabase db = secdb();
        final AddUserAction global = new AddUserAction();
        // With an empty selection there is no context, so the wizard starts on the database page.
        global.selectionChanged(new Action() {}, StructuredSelection.EMPTY);
        Dialogs.run(() -> global.run(null), shell -> {
            IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
            DbSelector selector = Dialogs.find(shell, DbSelector.class).get(0);
            // DEMO is not secured, so the page shows the secure-database message and cannot
            // complete.
            selector.setDatabase(server().getDatabase("DEMO"));
            assertEquals(Messages.DATABASE_CONTEXT_PG_SECURE_MSG.get(), page.getErrorMessage());
            assertFalse(page.isPageComplete());
            selector.setDatabase(db);
            Dialogs.press(shell, IDialogConstants.NEXT_LABEL);
            assertEquals(Messages.NEW_USER_WIZARD_CREATE_PG_TITLE.get(), ((WizardDialog) shell.getData()).getCurrentPage().getTitle());
            Dialogs.press(shell, IDialogConstants.CANCEL_LABEL);
        });

        final AddUserAction action = new AddUserAction();
        // With "context" as initialization data, the action is disabled on the DEMO database and
        // enabled on SECDB's users, as the asserts below check.
        action.setInitializationData(null, null, "context");
        final Action proxy = new Action() {};
        action.selectionChanged(proxy, new StructuredSelection(server().getDatabase("DEMO")));
        assertFalse(proxy.isEnabled());
        action.selectionChanged(proxy, new StructuredSelection(db.getUsers()));
        assertTrue(proxy.isEnabled());
        Dialogs.run(() -> action.run(proxy), shell -> {
            IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
            Control c = page.getControl();
            // "ANN" is refused though the user is stored as "ann", and so is the group "Clerks",
            // so a new name is checked against users and groups alike, ignoring case.
            for (String taken : new String[] {"ANN", "Clerks"})
            {
                Dialogs.type(c, 0, taken);
                assertTrue(page.getErrorMessage(), page.getErrorMessage().contains("\"" + taken + "\""));
            }
            Dialogs.type(c, 0, "dave");
            // Fields 1 and 2 are the password and its confirmation, which match here.
            Dialogs.type(c, 1, "dpw");
            Dialogs.type(c, 2, "dpw");
            Dialogs.find(c, Combo.class).get(0).setText("Clerks");
            Dialogs.press(shell, FINISH);
        });
        // The subquery finds dave's Xu$Id; the outer query lists every X$User row with that id:
        // the group's own row, its member ann and dave, the order putting "ann" before "Clerks"
        // regardless of case.
        assertEquals(Arrays.asList("ann", "Clerks", "dave"), rows(db, "SELECT \"Xu$Name\" FROM \"X$User\" WHERE \"Xu$Id\" = "
            + "(SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?) ORDER BY \"Xu$Name\"", "dave"));
    }

    public static void disconnect() throws Exception
    {
        IServerDatabase demo = server().getDatabase("DEMO");
        // Connected first, so the action has something to close; the selected tables set lies
        // inside the database.
        demo.connect();
        DisconnectDBAction action = new DisconnectDBAction();
        action.selectionChanged(new Action() {}, new StructuredSelection(demo.getTables()));
        action.run(null);
        assertFalse(demo.isConnected());
    }

    /**
     * A comma-delimited file with a header row: a quoted field keeps its comma, NULL and missing
     * fields give no value.
     */
    public static void importData() throws Exception
    {
        IServerDatabase demo = server().getDatabase("DEMO");
        final File csv = new File(HOME, "dept.csv");
        // Lines: header, a quoted field holding a comma, NULL for Budget, and a line with the Id
        // only.
        Files.write(csv.toPath(), Arrays.asList("\"Id\",\"Name\",\"Budget\"", "2,\"Research, Lab\",250.75", "3,Support,NULL", "4"),
            StandardCharsets.UTF_8);
        final ImportSQLDataAction action = new ImportSQLDataAction();
        action.selectionChanged(new Action() {}, new StructuredSelection(demo.getTables().getTable("Dept")));
        Dialogs.run(() -> action.run(null), shell -> {
            Control page = ((WizardDialog) shell.getData()).getCurrentPage().getControl();
            Dialogs.type(page, 0, csv.getPath());
            Dialogs.press(page, Messages.IMP_WIZARD_ROWHEADER_LABEL.get());
            Combo encoding = Dialogs.find(page, Combo.class).get(1);
            encoding.select(encoding.indexOf("UTF-8"));
            Dialogs.press(shell, FINISH);
        });
        // The header row is not counted: rows 2, 3 and 4 make three.
        assertEquals(Arrays.asList("3 rows were imported into Dept."), Dialogs.messages);
        // Id 1 is the fixture's row, present before the import; Budget comes back with two
        // decimals, so 250.75 stays 250.75.
        assertEquals(Arrays.asList("1|Sales|100.50", "2|Research, Lab|250.75", "3|Support|null", "4|null|null"),
            rows(demo, "SELECT \"Id\", \"Name\", \"Budget\" FROM \"Dept\" WHERE \"Id\" < ? ORDER BY \"Id\"", 5));
    }

    /**
     * Without a header row the first line is data, after a byte order mark; a tab delimits,
     * quotes enclose a field and a doubled quote stands for one.
     */
    public static void importReadsTabsWithoutAHeader() throws Exception
    {
        IServerDatabase demo = server().getDatabase("DEMO");
        ITable dept = demo.getTables().getTable("Dept");
        File tsv = new File(HOME, "dept.tsv");
        // The byte order mark must be skipped for 10 to read as the Id; quotes inside an unquoted
        // field stay as text, the doubled quotes give Say "hi", and the trailing tab leaves Budget
        // empty.
        Files.write(tsv.toPath(), ("\uFEFF10\tOps, \"East\"\t1.5\n11\t\"Say \"\"hi\"\"\"\t\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(2, ImportExportHelper.importDelimitedTextSQLColumns(demo, dept, dept.getAllColumns(), tsv.getPath(), '\t',
            false, "UTF-8", new NullProgressMonitor()));
        // The same file, rewritten with '|' as the delimiter, adds row 12.
        Files.write(tsv.toPath(), "12|Ops|2.5\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ImportExportHelper.importDelimitedTextSQLColumns(demo, dept, dept.getAllColumns(), tsv.getPath(), '|',
            false, "UTF-8", new NullProgressMonitor()));
        // 1.5 reads back as 1.50, so Budget keeps two decimals.
        assertEquals(Arrays.asList("10|Ops, \"East\"|1.50", "11|Say \"hi\"|null", "12|Ops|2.50"),
            rows(demo, "SELECT \"Id\", \"Name\", \"Budget\" FROM \"Dept\" WHERE \"Id\" >= ? ORDER BY \"Id\"", 10));

        // a BIT field that is NULL, empty or missing stays NULL
        ITable flag = demo.getTables().getTable("Flag");
        // Row 1 has NULL, row 2 an empty field, row 3 no field at all, and row 4 a 0.
        Files.write(tsv.toPath(), "1|NULL|a\n2||b\n3\n4|0|c\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(4, ImportExportHelper.importDelimitedTextSQLColumns(demo, flag, flag.getAllColumns(), tsv.getPath(), '|',
            false, "UTF-8", new NullProgressMonitor()));
        assertEquals(Arrays.asList("1|null", "2|null", "3|null", "4|FALSE"),
            rows(demo, "SELECT \"Id\", \"On\" FROM \"Flag\" WHERE \"Id\" > ? ORDER BY \"Id\"", 0));
    }

    /**
     * A query's result as tab-delimited text with the column names first; an SQL error is shown,
     * not thrown.
     */
    public static void exportData() throws Exception
    {
        IServerDatabase demo = server().getDatabase("DEMO");
        final File out = new File(HOME, "dept-out.txt");
        final ExportSQLDataAction action = new ExportSQLDataAction();
        action.selectionChanged(new Action() {}, new StructuredSelection(demo.getTables().getTable("Dept")));
        // The query limits the export to Id 1, giving one data row under the header.
        Dialogs.run(() -> action.run(null), exportStep(out, "SELECT \"Id\", \"Name\" FROM \"Dept\" WHERE \"Id\" = 1"));
        assertEquals(Arrays.asList("1 rows of Dept were exported."), Dialogs.messages);
        // Every value and name is quoted and tab-separated; the tab follows from delimiter index 1
        // in exportStep.
        assertEquals(Arrays.asList("\"Id\"\t\"Name\"", "\"1\"\t\"Sales\""), Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));

        // The lambda cannot assign a local, so the error text is kept in an array.
        final String[] error = new String[1];
        // The failed query opens a message dialog after the wizard, handled by the second step.
        Dialogs.run(() -> action.run(null), exportStep(out, "SELECT * FROM \"Nope\""), shell -> {
            error[0] = Dialogs.texts(shell);
            Dialogs.press(shell, "OK");
        });
        assertTrue(error[0], error[0].contains("Nope"));
        // The failed export adds no success message to the list.
        assertEquals(Arrays.asList(), Dialogs.messages);
    }

    private static Dialogs.Step exportStep(final File out, final String query)
    {
        return shell -> {
            Control page = ((WizardDialog) shell.getData()).getCurrentPage().getControl();
            Dialogs.type(page, 0, out.getPath());
            Dialogs.find(page, StyledText.class).get(0).setText(query);
            Combo delimiter = Dialogs.find(page, Combo.class).get(0);
            // A programmatic select sends no event in SWT, so the Selection event is raised by
            // hand for the page to take the new delimiter.
            delimiter.select(1);
            delimiter.notifyListeners(SWT.Selection, new Event());
            Combo encoding = Dialogs.find(page, Combo.class).get(1);
            encoding.select(encoding.indexOf("UTF-8"));
            // Toggles the check box that writes the column names first.
            Dialogs.press(page, Messages.EXP_WIZARD_ROWHEADER_LABEL.get());
            Dialogs.press(shell, FINISH);
        };
    }

    /**
     * The dialog lists the servers and their databases and connects to the one chosen; with the
     * navigator's selection in a database it starts on that database.
     */
    public static void selectDatabase() throws Exception
    {
        final IServerDatabase demo = server().getDatabase("DEMO");
        // Closed first, so the dialog has to connect the database itself.
        if (demo.isConnected())
            demo.close();
        final Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final SelectDbDialog dialog = new SelectDbDialog(parent);
        Dialogs.run(() -> dialog.open(), shell -> {
            Dialogs.find(shell, DbSelector.class).get(0).setDatabase(demo);
            Tree tree = Dialogs.find(shell, Tree.class).get(0);
            Event click = new Event();
            // The click carries the tree's current item, so the tree's selection listener sees the
            // database chosen through the selector.
            click.item = tree.getSelection()[0];
            tree.notifyListeners(SWT.Selection, click);
            List<String> labels = new ArrayList<String>();
            // labels walks each server's subtree depth-first, so databases nested under any server
            // are listed.
            for (TreeItem server : tree.getItems())
                labels.addAll(labels(server));
            assertTrue(labels.toString(), labels.containsAll(Arrays.asList("localhost", "DEMO", "PAGES", "SECDB")));
            Dialogs.press(shell, "OK");
        });
        // The dialog returns the chosen database and has connected it.
        assertSame(demo, dialog.getDatabase());
        assertTrue(demo.isConnected());

        DBNavigatorTreeView view = navigator();
        Object dept = demo.getTables().getTable("Dept");
        Dialogs.settle();
        // A table of DEMO selected in the navigator is enough for the dialog built with true to
        // report DEMO without being opened.
        view.getViewer().setSelection(new StructuredSelection(dept), true);
        assertSame(demo, new SelectDbDialog(parent, true).getDatabase());
    }

    private static List<String> labels(TreeItem item)
    {
        // The item's own text comes first, then its descendants' texts in depth-first order.
        List<String> labels = new ArrayList<String>(Arrays.asList(item.getText()));
        for (TreeItem child : item.getItems())
            labels.addAll(labels(child));
        return labels;
    }

    /**
     * General (bound, integrity), Directories (a data path added, one the database has refused)
     * and Constraints of PAGES; the changes are written to the engine and read back on reopening.
     */
    public static void databasePages() throws Exception
    {
        final IServerDatabase pages = server().getDatabase("PAGES");
        final File more = new File(HOME, "pages2");
        // Set by the last step, which handles the message refusing the existing data path.
        final String[] refused = new String[1];
        properties(pages, shell -> {
            Control general = page(shell, "dbGeneralPropPage");
            Dialogs.press(general, Messages.DBPROPS_BOUND_DATABASE.get());
            Dialogs.press(general, Messages.DBPROPS_INTEGRITY_ENFORCED.get());
            Table constraints = Dialogs.find(page(shell, "dbConstraintsPropPage"), Table.class).get(0);
            assertEquals("fkDept|Dept|Emp", constraints.getItem(0).getText(0) + "|" + constraints.getItem(0).getText(1) + "|"
                + constraints.getItem(0).getText(2));
            // Opens the data path dialog, handled by the second step.
            Dialogs.press(page(shell, "dbDirectoriesPropPage"), "New...");
            Dialogs.press(shell, APPLY_AND_CLOSE);
        }, shell -> {
            // PAGES already uses this folder, which brings up the refusal caught in the third
            // step; the second path is accepted.
            Dialogs.type(shell, 0, new File(HOME, "pages").getPath());
            Dialogs.press(shell, "OK");
            Dialogs.type(shell, 0, more.getPath());
            Dialogs.press(shell, "OK");
        }, shell -> {
            refused[0] = Dialogs.texts(shell);
            Dialogs.press(shell, "OK");
        });
        // The expected message is formatted with the refused path.
        assertTrue(refused[0], refused[0].contains(Messages.NEW_DATA_PATH_DLG_EXISTS.get(new File(HOME, "pages").getPath())));
        String dir = new File(HOME, "pages").getPath();
        // bound (1), integrity (2), dictionary files (4)
        assertEquals(Arrays.asList("PAGES", dir, dir + ";" + more, "7", "0"), catalog("databases", "PAGES"));

        // Reopening shows whether both check boxes were stored.
        properties(pages, shell -> {
            Control general = page(shell, "dbGeneralPropPage");
            assertTrue(Dialogs.button(general, Messages.DBPROPS_BOUND_DATABASE.get()).getSelection());
            assertTrue(Dialogs.button(general, Messages.DBPROPS_INTEGRITY_ENFORCED.get()).getSelection());
            Dialogs.press(shell, IDialogConstants.CANCEL_LABEL);
        });
    }

    /**
     * Database security turned on with a Master password and Btrieve security set to mixed; after
     * reopening the database asks for the login, and security is turned off again.
     */
    public static void securityPage() throws Exception
    {
        final IServerDatabase safe = server().getDatabase("SAFE");
        properties(safe, shell -> {
            Control security = page(shell, "dbSecurityPropPage");
            Dialogs.press(security, Messages.DBSEC_ENABLE_SECURITY.get());
            // Fields 0 and 1 are the Master password and its confirmation.
            Dialogs.type(security, 0, "sp");
            Dialogs.type(security, 1, "sp");
            TabFolder tabs = Dialogs.find(security, TabFolder.class).get(0);
            // Tab 1 holds the Btrieve security choices.
            tabs.setSelection(1);
            Dialogs.press(security, Messages.BTRVSEC_MIXED_MODE.get());
            Dialogs.press(shell, APPLY_AND_CLOSE);
        });
        // mixed Btrieve security (16) beside dictionary files (4)
        assertEquals("20", catalog("databases", "SAFE").get(3));
        // Closed so the next open needs a login; the first step answers that login dialog.
        safe.close();
        properties(safe, shell -> {
            Dialogs.type(shell, 0, "Master");
            Dialogs.type(shell, 1, "sp");
            Dialogs.press(shell, "OK");
        }, shell -> {
            Control security = page(shell, "dbSecurityPropPage");
            assertTrue(Dialogs.texts(security), Dialogs.texts(security).contains(Messages.DBSEC_ENABLED_LABEL.get()));
            // Pressing the check box again turns database security off.
            Dialogs.press(security, Messages.DBSEC_ENABLE_SECURITY.get());
            Dialogs.press(shell, APPLY_AND_CLOSE);
        });
        safe.close();
        // Reconnecting reads the security state anew from the engine.
        safe.connect();
        assertFalse(safe.isSecurityEnabled());
    }

    /**
     * A right granted on the Permissions page of a user reads back from X$Rights, and is gone once
     * revoked; the user's group changed on the General page reads back from X$User; the group's
     * page lists its users.
     */
    public static void userAndGroupPages() throws Exception
    {
        final IServerDatabase db = secdb();
        Object bob = db.getUsers().getUser("bob");
        // Lists bob's rights by type; Xr$Type 0 holds database-wide rights, as the expected rows
        // show.
        String rights = "SELECT r.\"Xr$Type\", r.\"Xr$Granted\" FROM \"X$Rights\" r, \"X$User\" u WHERE u.\"Xu$Name\" = ? "
            + "AND r.\"Xr$User\" = u.\"Xu$Id\" ORDER BY r.\"Xr$Type\"";
        properties(bob, shell -> {
            Control permissions = page(shell, "userPermPropPage");
            // Each press grants a database-wide right: SELECT, then CREATETAB.
            Dialogs.press(permissions, Messages.DBPERM_SELECT_LABEL.get());
            Dialogs.press(permissions, Messages.DBPERM_CREATE_TABLE_LABEL.get());
            TabFolder tabs = Dialogs.find(permissions, TabFolder.class).get(0);
            tabs.setSelection(1);
            // setSelection sends no event, so the tab's Selection event is raised by hand for the
            // page to fill its tables.
            Event e = new Event();
            e.item = tabs.getItem(1);
            tabs.notifyListeners(SWT.Selection, e);
            Tree tables = Dialogs.find(permissions, Tree.class).get(0);
            assertEquals("Emp", tables.getItem(1).getText(0));
            Dialogs.settle();
            // Row 1 is Emp; clicking column 3 grants INSERT on it, read back as the 1|INSERT row.
            editCell(tables, 1, 3);
            Dialogs.press(shell, APPLY_AND_CLOSE);
        });
        assertEquals(Arrays.asList("0|SELECT,CREATETAB", "1|INSERT"), rows(db, rights, "bob"));

        properties(bob, shell -> {
            // Pressing SELECT again revokes it in the same dialog that moves bob to Clerks.
            Dialogs.press(page(shell, "userPermPropPage"), Messages.DBPERM_SELECT_LABEL.get());
            Combo group = Dialogs.find(page(shell, "userGeneralPropPage"), Combo.class).get(0);
            group.select(group.indexOf("Clerks"));
            Dialogs.press(shell, APPLY_AND_CLOSE);
        });
        // dave is left out, so the result is the same whether or not addUser ran first; Clerks
        // shows because the group's own row shares its members' Xu$Id.
        assertEquals(Arrays.asList("ann", "bob", "Clerks"), rows(db, "SELECT \"Xu$Name\" FROM \"X$User\" WHERE \"Xu$Id\" = "
            + "(SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\" = ?) AND \"Xu$Name\" <> ? ORDER BY \"Xu$Name\"", "bob", "dave"));

        properties(db.getGroups().getItem("Clerks"), shell -> {
            org.eclipse.swt.widgets.List users = Dialogs.find(page(shell, "groupGeneralPropPage"),
                org.eclipse.swt.widgets.List.class).get(0);
            assertTrue(Arrays.asList(users.getItems()).containsAll(Arrays.asList("ann", "bob")));
            Dialogs.press(shell, IDialogConstants.CANCEL_LABEL);
        });
    }

    private static boolean offersDelete(Object element) throws Exception
    {
        TreeViewer tree = navigator().getViewer();
        tree.setSelection(new StructuredSelection(element), true);
        // Guards against an element the tree has no item for, whose empty selection would prove
        // nothing.
        assertFalse(String.valueOf(element), tree.getStructuredSelection().isEmpty());
        Menu menu = tree.getControl().getMenu();
        // The context menu gets its items on SWT.Show; Hide follows so the menu can drop them
        // again.
        menu.notifyListeners(SWT.Show, new Event());
        boolean offered = false;
        for (MenuItem item : menu.getItems())
            offered |= item.getText().replace("&", "").startsWith("Delete");
        menu.notifyListeners(SWT.Hide, new Event());
        // The Delete key's global handler must agree with the menu.
        assertEquals("the Delete key on " + element, offered,
            navigator().getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.DELETE.getId()).isEnabled());
        return offered;
    }

    /** Clicks a cell of the tree, as the user does to toggle a check box cell. */
    private static void editCell(Tree tree, int row, int column)
    {
        // Selected first, then the mouse-down lands at the cell's centre, for example x 50 for a
        // cell at 30 with width 40; button 1 is the left button.
        tree.setSelection(tree.getItem(row));
        Rectangle cell = tree.getItem(row).getBounds(column);
        Event click = new Event();
        click.x = cell.x + cell.width / 2;
        click.y = cell.y + cell.height / 2;
        click.button = 1;
        tree.notifyListeners(SWT.MouseDown, click);
    }

    // the program's objects

    private static IServer server() throws Exception
    {
        // Registers localhost with UTF-8 the first time, so every later call finds it.
        if (ServerManager.getManager().getServer("localhost") == null)
            ServerManager.getManager().addServer("localhost", "UTF-8");
        return ServerManager.getManager().getServer("localhost");
    }

    /** SECDB, logged in as Master through the login dialog */
    private static IServerDatabase secdb() throws Exception
    {
        final IServerDatabase db = server().getDatabase("SECDB");
        // Only a disconnected database opens the login dialog; otherwise it is returned at once.
        if (!db.isConnected())
            Dialogs.run(() -> db.connect(), shell -> {
                Dialogs.type(shell, 0, "Master");
                Dialogs.type(shell, 1, "mpw");
                Dialogs.press(shell, "OK");
            });
        return db;
    }

    private static DBNavigatorTreeView navigator() throws Exception
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        // showView opens or activates the navigator and returns it, so callers get its viewer even
        // if it was closed.
        return (DBNavigatorTreeView) page.showView(DBNavigatorTreeView.ID_VIEW);
    }

    /**
     * Opens the element's property dialog as the navigator's Properties action does; the first
     * step gets the dialog (or the login dialog the database asks for first).
     */
    private static void properties(final Object element, Dialogs.Step... steps) throws Exception
    {
        final Shell parent = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        // The provider always reports the element; changes and listeners are ignored.
        final DynamicPropertyDialogAction action = new DynamicPropertyDialogAction(parent, new ISelectionProvider()
        {
            public ISelection getSelection()
            {
                return new StructuredSelection(element);
            }

            public void setSelection(ISelection selection)
            {
            }

            public void addSelectionChangedListener(ISelectionChangedListener listener)
            {
            }

            public void removeSelectionChangedListener(ISelectionChangedListener listener)
            {
            }
        });
        Dialogs.run(() -> action.run(), steps);
    }

    /** Shows the page of the property dialog and returns its control. */
    private static Control page(Shell shell, String id)
    {
        PreferenceDialog dialog = (PreferenceDialog) shell.getData();
        // PRE_ORDER includes nested nodes; selecting a node shows its page, and with no match the
        // selected page stays as it was.
        for (Object node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER))
            if (((IPreferenceNode) node).getId().equals("com.altevio.psql.utilities.ui." + id))
                dialog.getTreeViewer().setSelection(new StructuredSelection(node));
        return ((PreferencePage) dialog.getSelectedPage()).getControl();
    }

    // the engine

    /** the fields of the line of the engine's catalog file (databases, dsns) for the name */
    private static List<String> catalog(String file, String name) throws Exception
    {
        // Matching name plus tab keeps "PAGES" from matching a longer name; the -1 limit keeps
        // trailing empty fields, so "PAGES\tdir\tdir;more\t7\t0" gives five.
        for (String line : Files.readAllLines(new File(HOME, file).toPath(), StandardCharsets.UTF_8))
            if (line.startsWith(name + "\t"))
                return Arrays.asList(line.split("\t", -1));
        // An AssertionError, so a missing line fails the job like a failed assert.
        throw new AssertionError("no " + name + " in " + file);
    }

    /** the rows of a query through the database's connection, values trimmed and joined by '|' */
    private static List<String> rows(IDatabase db, String sql, Object... parameters) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        PreparedStatement statement = db.createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        for (int i = 0; i < parameters.length; i++)
            statement.setObject(i + 1, parameters[i]);
        try (ResultSet r = statement.executeQuery())
        {
            while (r.next())
            {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(r.getString(i) == null ? null : r.getString(i).trim());
                rows.add(row.toString());
            }
        }
        statement.close();
        return rows;
    }
}
