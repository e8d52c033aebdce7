/*
 * Drives the table editor, wizards, dialogs, create actions and the table property page as a user
 * would, then checks each result through SQL on catalog tables such as X$File, X$Field and X$View.
 * Widgets are found by walking the control tree, filled by setting their text and clicked by
 * sending SWT events. open shows a window without blocking and makes it active, and waitFor polls
 * for results that arrive later. Each job connects to the local DEMO database, some also to EMPTY,
 * and creates the objects it needs; jobs that open editors close them all at the end without
 * saving.
 */
package com.altevio.psql.utilities.dbeditors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.IView;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.dbeditors.dialogs.ExportSQLSchemaDlg;
import com.altevio.psql.utilities.dbeditors.properties.TableViewPropertyPage;
import com.altevio.psql.utilities.dbeditors.schema.ExportSchemaWizard;
import com.altevio.psql.utilities.dbeditors.schema.ImportSchemaWizard;
import com.altevio.psql.utilities.dbeditors.schema.WizardDialogExt;
import com.altevio.psql.utilities.dbeditors.sqleditors.actions.BaseDbObjectAction;
import com.altevio.psql.utilities.dbeditors.sqleditors.actions.CreateFunctionContextAction;
import com.altevio.psql.utilities.dbeditors.sqleditors.actions.CreateStoredProcContextAction;
import com.altevio.psql.utilities.dbeditors.sqleditors.actions.CreateTriggerContextAction;
import com.altevio.psql.utilities.dbeditors.sqleditors.actions.CreateViewContextAction;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorGridPage;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.dbeditors.tableeditor.indexes.IndexLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.SQLSchemaWriter;
import com.altevio.psql.utilities.dbeditors.tableeditor.wizards.CreateTableWizard;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.actions.ExecAllAction;
import com.altevio.ui.IObjectEditorInputFactory;
import com.altevio.ui.PervasiveUI;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The jobs of DBEditorsTest, run on the workbench's display: each as the navigator's menus start
 * it, with its result read back through SQL.
 */
public final class DBEditorsJobs
{
    /**
     * Directory the jobs write scripts into and read them back from, named by a system property;
     * if that property is unset, new File(null) throws and the class cannot be initialized.
     */
    private static final File HOME = new File(System.getProperty("engine.standin.home"));

    /**
     * Dept is created first, so typing DEPT must leave the name page incomplete with an error,
     * which shows the name check ignores case; an unused name then finishes and opens a new-table
     * editor.
     */
    public static void createTableWizardRefusesANameInUseAndOpensTheTableEditor() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Dept(Id INTEGER)");
        // Refreshed so the cached table list includes the table just created through SQL.
        db.getTables().refresh();
        // as the DDF Builder's AddTableAction opens it
        CreateTableWizard wizard = new CreateTableWizard(db, true, false);
        WizardDialog dialog = open(new WizardDialog(shell(), wizard));
        WizardPage page = (WizardPage) dialog.getCurrentPage();
        Text name = texts(dialog.getShell()).get(0);
        // The name field can start disabled, so the job waits until it is enabled before typing.
        assertTrue(waitFor(name::isEnabled));
        name.setText("DEPT");
        assertFalse(page.isPageComplete());
        assertNotNull(page.getErrorMessage());
        name.setText("Orders");
        assertTrue(page.isPageComplete());
        press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
        assertTrue(waitFor(() -> page().getActiveEditor() instanceof TableEditor));
        TableEditor editor = (TableEditor) page().getActiveEditor();
        assertEquals("Orders", editor.getModel().getName());
        assertTrue(editor.getModel().isNewTable());
        assertEquals("Orders", wizard.getTable().getName());
        page().closeAllEditors(false);
    }

    /**
     * The first save creates Items with the two typed columns; the second applies a removed
     * column, an added column and an index, whose pending ALTER text is checked before it runs.
     */
    public static void tableEditorSaveCreatesThenAltersTheTable() throws Exception
    {
        IServerDatabase db = database("DEMO");
        // The editor input wraps the model of a table not yet in the database, marked as new and
        // given its database.
        TableEditorModel input = new TableEditorModel(db.createTable("Items").getTableModel());
        input.setIsNewTable(true);
        input.setDatabase(db);
        TableEditor editor = (TableEditor) page().openEditor(input, TableEditor.EDITOR_ID);
        Shell shell = shell();
        // The first grid with 12 columns is taken as the columns grid.
        Table grid = tables(shell).stream().filter(t -> t.getColumnCount() == 12).findFirst().get();
        // a new column's name cell is open for typing
        press(shell, "Add Column");
        type(grid, "Id");
        press(shell, "Add Column");
        type(grid, "Note");
        ITableModel model = input.getTableModel();
        // Id's type is set on the model itself, and modelChanged reports such direct edits to the
        // editor before it saves.
        column(model, 0).setType("INTEGER");
        editor.modelChanged();
        editor.doSave(new NullProgressMonitor());
        assertFalse(editor.isDirty());
        // Ordered by X$Field offset, so this also checks the column order.
        assertEquals("[Id, Note]", fields(db, "Items", "< 227").toString());

        // Note taken out on the columns page, a column and an index added
        grid.setSelection(1);
        press(shell, "Remove Column");
        ITableModel.Column qty = model.createColumn();
        qty.setName("Qty");
        qty.setType("INTEGER");
        ITableModel.Index index = model.createIndex();
        index.setName("ixQty");
        index.addSegment("Qty");
        editor.modelChanged();
        assertTrue(editor.isDirty());
        String alter = model.getAlterTableStatement();
        assertTrue(alter, alter.contains("ADD COLUMN \"Qty\" INTEGER") && alter.contains("DROP COLUMN \"Note\"")
            && alter.contains("CREATE INDEX \"ixQty\" ON \"Items\"(\"Qty\");"));
        editor.doSave(new NullProgressMonitor());
        // An empty ALTER text after saving shows no change is left pending.
        assertEquals("", model.getAlterTableStatement());
        assertEquals("[Id, Qty]", fields(db, "Items", "< 227").toString());
        assertEquals("[ixQty]", fields(db, "Items", "= 255").toString());
        page().closeAllEditors(false);
    }

    /**
     * Works on the model alone, without an editor: dropping an index, renaming Code to Label and
     * widening it to CHAR(9) must each appear in the ALTER text and then in the catalog after the
     * save.
     */
    public static void removedIndexAndChangedColumnGiveDropRenameAndModify() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Lots(Id INTEGER, Code CHAR(5))");
        sql(db, "CREATE INDEX ixCode ON Lots(Code)");
        db.getTables().refresh();
        ITableModel model = db.getTables().getTable("Lots").getTableModel();
        model.removeIndex("ixCode");
        column(model, 1).setName("Label");
        ((ITableModel.Column.Type.Attribute) column(model, 1).getType().getAttribute("length")).setValue("9");
        String alter = model.getAlterTableStatement();
        assertTrue(alter, alter.contains("DROP INDEX \"Lots\".\"ixCode\";") && alter.contains("RENAME COLUMN \"Code\" TO \"Label\"")
            && alter.contains("MODIFY COLUMN \"Label\" CHAR(9)"));
        model.save(false);
        assertEquals("[Id, Label]", fields(db, "Lots", "< 227").toString());
        assertEquals("[]", fields(db, "Lots", "= 255").toString());
    }

    /**
     * Typing Id after Code in the index's column cell must keep the DESC of the existing Code
     * segment in the regenerated CREATE INDEX.
     */
    public static void columnsTypedForAnIndexKeepTheSortOrderOfItsSegments() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Racks(Id INTEGER, Code CHAR(5))");
        sql(db, "CREATE INDEX ixCode ON Racks(Code DESC)");
        db.getTables().refresh();
        TableEditorModel input = new TableEditorModel(db.getTables().getTable("Racks").getTableModel());
        input.setDatabase(db);
        TableEditor editor = (TableEditor) page().openEditor(input, TableEditor.EDITOR_ID);
        // The index page and its viewer are private, so they are read by reflection; renaming
        // either field makes getDeclaredField throw.
        Field indexPage = TableEditor.class.getDeclaredField("indexPage"), viewer = TableEditorGridPage.class.getDeclaredField("viewer");
        indexPage.setAccessible(true);
        viewer.setAccessible(true);
        TableViewer indexes = (TableViewer) viewer.get(indexPage.get(editor));
        // the Indexes tab, then Id added in the index's column cell
        ((CTabFolder) indexes.getTable().getParent().getParent()).setSelection(1);
        // Opens the cell editor on the ixCode row in the COLUMN column, so type has a Text to
        // fill.
        indexes.editElement(input.getTableModel().getIndex("ixCode"), IndexLayout.COLUMN.getColumnNum());
        type(indexes.getTable(), "Code, Id");
        String alter = input.getTableModel().getAlterTableStatement();
        assertTrue(alter, alter.contains("CREATE INDEX \"ixCode\" ON \"Racks\"(\"Code\" DESC, \"Id\");"));
        page().closeAllEditors(false);
    }

    /**
     * Each of the four create actions must open an SQL editor holding its template on the selected
     * node's database; the last one, the view template, is then replaced and run.
     */
    public static void createObjectActionsOpenTheirTemplateAndRunningItCreatesTheView() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Parts(Id INTEGER)");
        BaseDbObjectAction[] actions = {new CreateStoredProcContextAction(), new CreateFunctionContextAction(),
            new CreateTriggerContextAction(), new CreateViewContextAction()};
        String[] templates = {"CREATE PROCEDURE <procname> ", "CREATE FUNCTION <procname> ", "CREATE TRIGGER <triggername> ",
            "CREATE VIEW <viewname> AS "};
        SQLEditor editor = null;
        // actions and templates are parallel arrays, matched by index i.
        for (int i = 0; i < actions.length; i++)
        {
            // the context forms take the database of the selected node
            actions[i].selectionChanged(null, new StructuredSelection(db.getTables()));
            // The run must leave the new SQL editor active, which the checks below read.
            actions[i].run(null);
            editor = (SQLEditor) page().getActiveEditor();
            assertEquals(templates[i], editor.getEditorContents());
            assertEquals(db, editor.getDatabase());
        }
        editor.setSqlString("CREATE VIEW PartIds AS SELECT Id FROM Parts");
        new ExecAllAction(editor).run();
        // Polls, since the view is looked for in X$View until the run has taken effect.
        assertTrue(waitFor(() -> rows(db, "SELECT \"Xv$Name\" FROM \"X$View\"").contains("PartIds")));
        page().closeAllEditors(false);
    }

    /**
     * Opens the view through the editor input factory registered for its class, and the editor
     * must show the stored definition with the view name quoted.
     */
    public static void aViewOpensInTheSqlEditorWithItsDefinition() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Shelf(Id INTEGER)");
        sql(db, "CREATE VIEW ShelfIds AS SELECT Id FROM Shelf");
        db.getViews().refresh();
        IView view = db.getViews().getView("ShelfIds");
        // as the navigator opens a double-clicked object
        IObjectEditorInputFactory factory = PervasiveUI.getObjectRegistry().getEditorInputFactory(view.getClass());
        SQLEditor editor = (SQLEditor) page().openEditor(factory.getEditorInput(view), factory.getEditorId());
        assertEquals("CREATE VIEW \"ShelfIds\" AS SELECT Id FROM Shelf", editor.getEditorContents());
        page().closeAllEditors(false);
    }

    /**
     * The dialog writes the file with IN DICTIONARY, and the script is then run statement by
     * statement on the EMPTY database, which must end up with the same columns and index.
     */
    public static void exportSqlSchemaDialogWritesStatementsThatRecreateTheTables() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Stock(Id INTEGER NOT NULL, Name CHAR(20))");
        sql(db, "CREATE INDEX ixName ON Stock(Name)");
        db.getTables().refresh();
        File file = new File(HOME, "stock.sql");
        ExportSQLSchemaDlg dialog = open(new ExportSQLSchemaDlg(shell(), new StructuredSelection(db.getTables().getTable("Stock"))));
        Shell dialogShell = dialog.getShell();
        // The first editable text box is taken as the file path field.
        texts(dialogShell).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get().setText(file.getPath());
        press(dialogShell, Messages.ExportSQLSchemaDlg_InDict_Text.get());
        press(dialogShell, IDialogConstants.OK_LABEL);
        assertTrue(waitFor(() -> dialogShell.isDisposed() && file.exists()));
        String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("CREATE TABLE \"Stock\" IN DICTIONARY USING '")
            && script.contains("CREATE INDEX \"ixName\" IN DICTIONARY ON \"Stock\"(\"Name\");"));

        IServerDatabase empty = database("EMPTY");
        // Block comments, the writer's per-table headers, are stripped across lines by the
        // non-greedy (?s) pattern, and the rest is split at semicolons; blank pieces are skipped.
        for (String statement : script.replaceAll("(?s)/\\*.*?\\*/", "").split(";"))
        {
            if (statement.trim().length() > 0)
                sql(empty, statement);
        }
        assertEquals("[Id, Name]", fields(empty, "Stock", "< 227").toString());
        assertEquals("[ixName]", fields(empty, "Stock", "= 255").toString());
    }

    /**
     * The three calls give neither clause, USING alone and IN DICTIONARY alone. Bins is created
     * with a file location so the USING clause has a path to copy.
     */
    public static void schemaWriterAddsUsingAloneOrWithInDictionary() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Bins USING 'bins.mkd' (Id INTEGER)");
        sql(db, "CREATE INDEX ixId ON Bins(Id)");
        db.getTables().refresh();
        StructuredSelection bins = new StructuredSelection(db.getTables().getTable("Bins"));
        String plain = write(bins, false, false), using = write(bins, false, true), inDict = write(bins, true, false);
        assertTrue(plain, plain.contains("CREATE TABLE \"Bins\"(") && plain.contains("CREATE INDEX \"ixId\" ON"));
        assertTrue(using, using.contains("CREATE TABLE \"Bins\" USING 'bins.mkd' (") && !using.contains("IN DICTIONARY"));
        // IN DICTIONARY alone marks the indexes only; the dialog checks USING with it
        assertTrue(inDict, inDict.contains("CREATE TABLE \"Bins\"(") && inDict.contains("CREATE INDEX \"ixId\" IN DICTIONARY ON"));
    }

    /**
     * Exports DEMO through the wizard and checks its section markers, exports again to a .txt
     * name, imports the first script into EMPTY, and finally checks that a failed import leaves
     * EMPTY's tables in place.
     */
    public static void exportAndImportSchemaWizardsCopyTheSchemaIntoADatabase() throws Exception
    {
        IServerDatabase demo = database("DEMO");
        sql(demo, "CREATE TABLE Crates(Id INTEGER)");
        sql(demo, "CREATE VIEW CrateIds AS SELECT Id FROM Crates");
        demo.getTables().refresh();
        File file = new File(HOME, "dump.sql");
        ExportSchemaWizard export = new ExportSchemaWizard(shell().getDisplay());
        export.init(PlatformUI.getWorkbench(), new StructuredSelection(demo));
        run(new WizardDialogExt(shell(), export), file, "Start Export");
        String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // the sections in their order, each holding its statements
        String[] order = {"-- [TABLES START]", "CREATE TABLE \"Crates\"", "-- [TABLES END]", "-- [VIEWS START]",
            "CREATE VIEW \"CrateIds\" AS SELECT Id FROM Crates;", "-- [VIEWS END]", "-- [PROCEDURES START]",
            "-- [PROCEDURES END]", "-- [TRIGGERS START]", "-- [TRIGGERS END]", "-- [USERS START]", "-- [USERS END]",
            "-- [USERS RIGHTS START]", "-- [USERS RIGHTS END]"};
        // Each marker must be found and come before the next one, so every section is present in
        // this order with Crates and CrateIds inside their own sections.
        for (int i = 1; i < order.length; i++)
            assertTrue(script, script.indexOf(order[i - 1]) >= 0 && script.indexOf(order[i - 1]) < script.indexOf(order[i]));
        // a .txt name keeps the script: the error log goes beside it
        File txt = new File(HOME, "dump.txt");
        demo.getTables().refresh();
        export = new ExportSchemaWizard(shell().getDisplay());
        export.init(PlatformUI.getWorkbench(), new StructuredSelection(demo));
        run(new WizardDialogExt(shell(), export), txt, "Start Export");
        assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).contains("CREATE TABLE \"Crates\""));

        // the import drops the tables of the database first
        IServerDatabase empty = database("EMPTY");
        // Old exists only in EMPTY and must be gone after the import.
        sql(empty, "CREATE TABLE Old(Id INTEGER)");
        ImportSchemaWizard wizard = new ImportSchemaWizard(shell().getDisplay());
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(empty));
        run(new WizardDialogExt(shell(), wizard), file, "Start Import");
        // Names starting with X$ are left out so the list holds the user tables.
        List<String> tables = rows(empty, "SELECT \"Xf$Name\" FROM \"X$File\" WHERE NOT (\"Xf$Name\" LIKE 'X$%')");
        assertTrue(tables.toString(), tables.contains("Crates") && !tables.contains("Old"));
        assertTrue(rows(empty, "SELECT \"Xv$Name\" FROM \"X$View\"").contains("CrateIds"));

        // a script that cannot be read drops no table
        sql(empty, "DROP VIEW CrateIds");
        empty.getTables().refresh();
        wizard = new ImportSchemaWizard(shell().getDisplay());
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(empty));
        final Shell dialog = open(new WizardDialogExt(shell(), wizard)).getShell();
        texts(dialog).get(0).setText(new File(HOME, "none.sql").getPath());
        press(dialog, IDialogConstants.NEXT_LABEL);
        press(dialog, "Start Import");
        // The start button becoming enabled again marks the end of the failed run; Crates must
        // still be there afterwards.
        assertTrue(waitFor(() -> button(dialog, "Start Import").isEnabled()));
        dialog.close();
        assertTrue(rows(empty, "SELECT \"Xf$Name\" FROM \"X$File\"").contains("Crates"));
    }

    /**
     * The page is built in a child shell of its own and must show three tabs, then the table name,
     * the Label column's type and length, and the unique index on Label in ascending order.
     */
    public static void tablePropertyPageShowsStatisticsColumnsAndIndexes() throws Exception
    {
        IServerDatabase db = database("DEMO");
        sql(db, "CREATE TABLE Boxes(Id INTEGER NOT NULL, Label CHAR(10))");
        sql(db, "CREATE UNIQUE INDEX ixLabel ON Boxes(Label)");
        db.getTables().refresh();
        TableViewPropertyPage page = new TableViewPropertyPage();
        page.setElement((IAdaptable) db.getTables().getTable("Boxes"));
        Shell shell = new Shell(shell());
        shell.setLayout(new FillLayout());
        page.createControl(shell);
        TabFolder tabs = (TabFolder) all(shell).stream().filter(c -> c instanceof TabFolder).findFirst().get();
        assertEquals("General|Columns|Indexes", tabs.getItem(0).getText() + "|" + tabs.getItem(1).getText() + "|"
            + tabs.getItem(2).getText());
        List<Table> grids = tables(shell);
        assertTrue(rows(grids.get(0)).toString(), rows(grids.get(0)).contains("Table name|Boxes"));
        // Row 1 is the Label column's row; its empty first cell gives the leading bar.
        assertTrue(rows(grids.get(1)).toString(), rows(grids.get(1)).get(1).startsWith("|Label|CHAR|10|"));
        assertTrue(rows(grids.get(2)).toString(), rows(grids.get(2)).get(0).matches("\\|ixLabel\\|.*\\|Label\\|Ascending"));
        // Disposed here because closeAllEditors does not reach a page built in its own shell.
        shell.dispose();
    }

    // helpers

    private static IServerDatabase database(String name) throws Exception
    {
        // Looks the database up by name on the localhost server and connects it on every call.
        IServerDatabase db = ServerManager.getManager().getServer("localhost").getDatabase(name);
        db.connect();
        return db;
    }

    private static void sql(IServerDatabase db, String sql) throws Exception
    {
        // The result is not needed, so the statement is closed at once.
        db.executeSQLCommand(sql).close();
    }

    /**
     * Reads the first column of each row, trimmed so values compare with plain names; checked
     * exceptions are wrapped unchecked so this can be called inside waitFor lambdas, as
     * BooleanSupplier cannot throw them.
     */
    private static List<String> rows(IServerDatabase db, String sql)
    {
        List<String> rows = new ArrayList<String>();
        try (Statement statement = db.executeSQLCommand(sql))
        {
            ResultSet rs = statement.getResultSet();
            while (rs.next())
                rows.add(rs.getString(1).trim());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** the names of a table's X$Field rows whose type matches the condition (< 227 columns, = 255 indexes) */
    private static List<String> fields(IServerDatabase db, String table, String type)
    {
        // Ordering by offset, then id, lists the fields in their stored order.
        return rows(db, "SELECT f.\"Xe$Name\" FROM \"X$Field\" f, \"X$File\" t WHERE f.\"Xe$File\"=t.\"Xf$Id\" AND t.\"Xf$Name\"='"
            + table + "' AND f.\"Xe$DataType\" " + type + " ORDER BY f.\"Xe$Offset\", f.\"Xe$Id\"");
    }

    private static ITableModel.Column column(ITableModel model, int i) throws Exception
    {
        return (ITableModel.Column) model.getAllColumns()[i];
    }

    /**
     * A new temporary file in HOME per call keeps each option set's output apart; the flags reach
     * the writer in the order IN DICTIONARY, then USING.
     */
    private static String write(StructuredSelection selection, boolean inDict, boolean using) throws Exception
    {
        File file = File.createTempFile("schema", ".sql", HOME);
        new SQLSchemaWriter(file, "UTF-8", inDict, using).writeStmtsToFile(selection, new NullProgressMonitor());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs a schema wizard as the user does: the file on the first page, Next, the start button
     * of the progress page, Next when it is done, Finish.
     */
    private static void run(WizardDialog dialog, File file, String start)
    {
        open(dialog);
        Shell shell = dialog.getShell();
        texts(shell).get(0).setText(file.getPath());
        press(shell, IDialogConstants.NEXT_LABEL);
        press(shell, start);
        // Next being enabled again is taken as the end of the run.
        assertTrue(waitFor(() -> button(shell, IDialogConstants.NEXT_LABEL).isEnabled()));
        press(shell, IDialogConstants.NEXT_LABEL);
        press(shell, IDialogConstants.FINISH_LABEL);
        assertTrue(shell.isDisposed());
    }

    private static <T extends org.eclipse.jface.window.Window> T open(T window)
    {
        // Non-blocking, so open returns at once instead of running its own event loop, and the job
        // can go on to drive the window.
        window.setBlockOnOpen(false);
        window.open();
        // used as a user's window is: active (its code may use the active shell)
        window.getShell().forceActive();
        waitFor(() -> window.getShell().getDisplay().getActiveShell() == window.getShell());
        return window;
    }

    private static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    private static Shell shell()
    {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
    }

    /**
     * Delegates to TestWorkbench.waitFor with a limit of 20000; every wait in the jobs goes
     * through here.
     */
    private static boolean waitFor(BooleanSupplier condition)
    {
        return TestWorkbench.waitFor(condition, 20000);
    }

    private static List<Control> all(Control control)
    {
        // Depth-first, each control before its children, so index-based picks such as
        // texts(...).get(0) depend on this order.
        List<Control> all = new ArrayList<Control>(Arrays.asList(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                all.addAll(all(child));
        return all;
    }

    private static List<Text> texts(Control root)
    {
        List<Text> texts = new ArrayList<Text>();
        for (Control c : all(root))
            if (c instanceof Text && c.isVisible())
                texts.add((Text) c);
        return texts;
    }

    private static List<Table> tables(Control root)
    {
        List<Table> tables = new ArrayList<Table>();
        for (Control c : all(root))
            if (c instanceof Table)
                tables.add((Table) c);
        return tables;
    }

    private static List<String> rows(Table table)
    {
        List<String> rows = new ArrayList<String>();
        for (TableItem item : table.getItems())
        {
            StringBuilder row = new StringBuilder();
            // Cells are joined with |, so an empty first cell makes the row start with a bar.
            for (int i = 0; i < table.getColumnCount(); i++)
                row.append(i > 0 ? "|" : "").append(item.getText(i));
            rows.add(row.toString());
        }
        return rows;
    }

    private static Button button(Control root, String label)
    {
        for (Control c : all(root))
            if (c instanceof Button && c.isVisible() && ((Button) c).getText().replace("&", "").equals(label.replace("&", "")))
                return (Button) c;
        // A missing button fails the job at once rather than waiting for it.
        throw new IllegalStateException("no button " + label);
    }

    /** text typed into the open cell editor of a grid, ended with Return */
    private static void type(Table grid, String value)
    {
        // The first visible Text inside the grid is taken to be its open cell editor.
        Text cell = texts(grid).get(0);
        cell.setText(value);
        // DefaultSelection stands for the Return key, ending the edit.
        cell.notifyListeners(SWT.DefaultSelection, new Event());
    }

    /** a click: check boxes change their state first */
    private static void press(Control root, String label)
    {
        Button button = button(root, label);
        // notifyListeners does not change a button's state, so a check box is toggled first, as a
        // real click would do.
        if ((button.getStyle() & SWT.CHECK) != 0)
            button.setSelection(!button.getSelection());
        button.notifyListeners(SWT.Selection, new Event());
    }
}
