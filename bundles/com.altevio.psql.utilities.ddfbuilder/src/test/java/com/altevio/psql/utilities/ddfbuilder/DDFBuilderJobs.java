/*
 * Holds the jobs DDFBuilderTest runs by name inside the started application, on the workbench's
 * display. Each job drives the DDF Builder through the tree's actions, the editors they open,
 * views and menus, then checks the outcome through SQL on the dictionary, the engine home's files
 * and the widgets. All jobs share one engine home and one workbench, so state left by one job,
 * such as the NEWDB database or the extra data path, stays for the others. Dialogs are answered
 * through DialogDriver, and waits pump the display's event loop until a condition holds or a time
 * limit passes.
 */
package com.altevio.psql.utilities.ddfbuilder;

import static com.altevio.psql.utilities.ddfbuilder.FilesAndChecksJobs.action;
import static com.altevio.psql.utilities.ddfbuilder.FilesAndChecksJobs.database;
import static com.altevio.psql.utilities.ddfbuilder.FilesAndChecksJobs.field;
import static com.altevio.psql.utilities.ddfbuilder.FilesAndChecksJobs.page;
import static com.altevio.psql.utilities.ddfbuilder.FilesAndChecksJobs.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.ddfbuilder.action.EditTableDefinitionAction;
import com.altevio.psql.utilities.ddfbuilder.action.ShowWelcomeAction;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.ddf.DDFAccess;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFEngineSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.psql.utilities.ddfbuilder.viewers.DDFIndexTableViewer;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveTypesView;
import com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView2;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;
import com.altevio.psql.utilities.ddfbuilder.welcome.DDFBuilderCommonTasksBlock;
import com.altevio.ui.views.datagrid.DataGrid;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Run inside the DDF Builder plug-in (see DDFBuilderTest), on the workbench's display of the
 * application FilesAndChecksJobs starts: each job through the actions the plug-in contributes to the
 * tree and the editor it opens; results are read back through SQL, the engine's files and the
 * window.
 */
public final class DDFBuilderJobs
{
	/**
	 * The engine home DDFBuilderTest creates and publishes through this system property before the
	 * application starts; if the property is unset, File rejects the null path and this class
	 * fails to initialise.
	 */
	private static final File HOME = new File(System.getProperty("engine.standin.home"));

	public static void start() throws Exception
	{
		FilesAndChecksJobs.start();
	}

	public static void stop() throws Exception
	{
		FilesAndChecksJobs.stop();
	}

	public static void run(String job) throws Throwable
	{
		FilesAndChecksJobs.run(DDFBuilderJobs.class, job);
	}

	/**
	 * The perspective, the welcome page once, the explorer open to this engine's Databases; the
	 * preferences hold the defragmenter's page.
	 */
	public static void windowOpens() throws Exception
	{
		// The defragmenter's page is looked up by its full node path and built into a throwaway
		// shell only to read its first button's label.
		IPreferenceNode defrag = PlatformUI.getWorkbench().getPreferenceManager()
			.find("com.altevio.ui.preferences/com.altevio.psql.utilities.ui.preferences.DefragmenterPreferencePage");
		defrag.createPage();
		Shell shell = new Shell();
		defrag.getPage().createControl(shell);
		assertEquals("Save the window state of the monitor and the defragmenter on exit",
			DialogDriver.find(shell, Button.class).get(0).getText());
		// Disposing the shell keeps it out of display.getShells(), which DialogDriver scans for
		// new dialogs.
		shell.dispose();
		assertEquals(DdfPerspective.ID_PERSPECTIVE, page().getPerspective().getId());
		// Exactly one welcome editor must be open at start.
		assertEquals(1, welcomePages());
		List<String> open = new ArrayList<String>();
		// collect descends only into expanded items, so the first three texts are the expanded
		// path from Engines through the local server to Databases.
		collect(tree().getViewer().getTree().getItems(), open);
		String local = ServerManager.getManager().getLocalServer(true).getName();
		assertEquals(Arrays.asList("Engines", local, "Databases"), open.subList(0, 3));
	}

	/** Data paths with their record files and the tables each holds, SQL tables, dictionary files. */
	public static void treeShowsFilesTablesAndDictionary() throws Exception
	{
		DDFDatabase demo = database("DEMO");
		// The database's three child sets, in this order.
		assertEquals("[Data Paths, SQL Tables, Dictionary Files]", Arrays.asList(demo.getNames()).toString());
		// Data paths are keyed by their full directory path.
		IFacetSet files = (IFacetSet) demo.getDDFDataPathSet().getItem(new File(HOME, "demo").getPath());
		assertTrue(names(files.getItem("CUSTOMER.MKD")).contains("Customer"));
		// ORDERS.MKD has no definition, so no tables hang under it.
		assertEquals(Arrays.asList(), names(files.getItem("ORDERS.MKD")));
		// PARTS.MKD carries two definitions, Parts and Moved, both made by DDFBuilderTest.
		assertTrue(names(files.getItem("PARTS.MKD")).containsAll(Arrays.asList("Parts", "Moved")));
		assertTrue(names(demo.getSQLTableSet()).containsAll(Arrays.asList("Customer", "Parts", "Moved")));
		assertTrue(names(demo.getDictionarySet()).containsAll(Arrays.asList("X$File", "X$Field", "X$Index")));
		// the icon util.ImageMgr gives record files
		tree().getViewer().expandToLevel(files.getItem("CUSTOMER.MKD"), 0);
		// The label provider must give the record file an image once it is in the expanded tree.
		assertNotNull(((ILabelProvider) tree().getViewer().getLabelProvider()).getImage(files.getItem("CUSTOMER.MKD")));
	}

	/** The tree's New Server, New Database, Add Data Path and New Table, each into the engine and the tree. */
	public static void serverDatabaseDataPathAndTableAreAdded() throws Exception
	{
		IFacetSet servers = (IFacetSet) DDFEngineSet.getInstance().getItem(Messages.Engines);
		// dialog types "localhost" into the first editable field and presses Finish.
		dialog(action("addServerAction", servers), "localhost", IDialogConstants.FINISH_LABEL);
		assertNotNull(servers.getItem("localhost"));
		// The new server must also be persisted in the core plug-in's instance preferences under
		// "engines".
		assertTrue(InstanceScope.INSTANCE.getNode("com.altevio.psql.utilities.core").get("engines", "").contains("localhost"));

		// The directories are made first so the new database and the added path point at existing
		// folders.
		File newdb = new File(HOME, "newdb"), extra = new File(HOME, "extra");
		newdb.mkdirs();
		extra.mkdirs();
		IFacetSet databases = (IFacetSet) database("DEMO").getParent();
		// The tab splits the text into two fields: NEWDB into the first and the directory path
		// into the second.
		dialog(action("addDbActionOnServer", databases.getParent()), "NEWDB\t" + newdb.getPath(), IDialogConstants.FINISH_LABEL);
		// A frequency of exactly one catches the database being added to the tree twice.
		assertEquals(1, java.util.Collections.frequency(names(databases), "NEWDB"));
		// catalog reads the engine home's databases file, where the entry is the name, a tab, then
		// the path.
		assertTrue(catalog().contains("NEWDB\t" + newdb.getPath()));

		IFacetSet paths = database("DEMO").getDDFDataPathSet();
		dialog(action("addDataPathAction", paths), extra.getPath(), IDialogConstants.OK_LABEL);
		assertNotNull(paths.getItem(extra.getPath()));
		// The database's data paths are stored joined by ';', the original demo directory first.
		assertTrue(catalog().contains(new File(HOME, "demo") + ";" + extra));

		dialog(action("addTableAction", database("DEMO").getSQLTableSet()), "T1", IDialogConstants.FINISH_LABEL);
		// Waits up to 10 seconds for the new table's editor to become active, pumping events and
		// sleeping 50 ms whenever the queue is empty.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !page().getActiveEditor().getTitle().contains("T1");)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(50);
		// A dirty editor's title carries '*', which is dropped before comparing.
		assertEquals("T1", page().getActiveEditor().getTitle().replace("*", ""));
		// saved with a column, the table has its data file; a refresh of SQL Tables finds both
		TableEditor editor = (TableEditor) page().getActiveEditor();
		// A column is added through the table model; modelChanged must follow so the editor sees
		// it before doSave.
		ITableModel.Column id = editor.getModel().getTableModel().createColumn();
		id.setName("Id");
		id.setType("INTEGER");
		editor.modelChanged();
		editor.doSave(new NullProgressMonitor());
		// Without the refresh the set would not yet list the saved table.
		database("DEMO").getSQLTableSet().refresh();
		assertTrue(names(database("DEMO").getSQLTableSet()).contains("T1"));
		// Saving created the table's data file, T1.mkd, in the demo data path.
		assertTrue(names(paths.getItem(new File(HOME, "demo").getPath())).contains("T1.mkd"));
	}

	/** Create Table Definition on a file without one: a name in use is refused; the editor shows the keys and the gap. */
	public static void definitionIsCreatedFromARecordFile() throws Exception
	{
		IFacet orders = ((IFacetSet) database("DEMO").getDDFDataPathSet().getItem(new File(HOME, "demo").getPath())).getItem("ORDERS.MKD");
		// One dialog is expected: the first name, Customer, is refused with an "already in use"
		// message and a disabled OK, then Orders is accepted.
		DialogDriver.run(() -> action("createTableDefinitionAction", orders).run(null), shell -> {
			DialogDriver.type(shell, 0, "Customer");
			assertTrue(((TitleAreaDialog) shell.getData()).getMessage().contains("already in use"));
			assertFalse(button(shell, IDialogConstants.OK_LABEL).isEnabled());
			DialogDriver.type(shell, 0, "Orders");
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
		DDFEditor editor = (DDFEditor) page().getActiveEditor();
		assertEquals("Orders", editor.getTableName());
		// Each entry is field, offset/length and extended type; the fields lie back to back, 0+4,
		// 4+4 and 8+8, filling ORDERS.MKD's 16-byte record.
		assertEquals("[Field0 0/4 1, Field1 4/4 3, Field2 8/8 99]", columns(editor).toString());
		// The new definition is unsaved, so the editor starts dirty.
		assertTrue(editor.isDirty());
	}

	/**
	 * A definition opened as a double-click does: its CREATE TABLE and CREATE INDEX statements; Save
	 * As under a new name writes them to the dictionary.
	 */
	public static void definitionIsEditedAndSavedAs() throws Exception
	{
		DDFTable customer = (DDFTable) database("DEMO").getSQLTableSet().getItem("Customer");
		EditTableDefinitionAction.createModelAndOpenEditor(customer);
		final DDFEditor editor = (DDFEditor) page().getActiveEditor();
		// Offsets 0, 4, 24 and 32 with lengths 4, 20, 8 and 12 add up to the 44-byte CUSTOMER.MKD
		// record.
		assertEquals("[Id 0/4 1, Name 4/20 0, Balance 24/8 2, City 32/12 0]", columns(editor).toString());
		DDFTable model = (DDFTable) editor.getMetaData();
		DDFAccess access = new DDFAccess(customer.getDatabase());
		// For this table the statements come bracketed by SET TRUENULLCREATE OFF and ON, with
		// every column NOT NULL.
		assertEquals(Arrays.asList("SET TRUENULLCREATE = OFF;",
			"CREATE TABLE \"Customer\" IN DICTIONARY USING 'CUSTOMER.MKD' (\"Id\" INTEGER NOT NULL, \"Name\" CHAR(20) NOT NULL, "
				+ "\"Balance\" DOUBLE NOT NULL, \"City\" CHAR(12) NOT NULL);", "SET TRUENULLCREATE = ON;"),
			Arrays.asList(access.getCreateTableStatements("CUSTOMER.MKD", "Customer", model.getSQLColumnList(), false)));
		// Index0 comes out UNIQUE and Index1 not, matching how DDFBuilderTest created them.
		assertEquals(Arrays.asList("CREATE UNIQUE INDEX \"Index0\" IN DICTIONARY ON \"Customer\" (\"Id\" );",
			"CREATE INDEX \"Index1\" IN DICTIONARY ON \"Customer\" (\"Name\" );"),
			Arrays.asList(access.getCreateIndexStatements("Customer", model.getSQLIndexList().getIndexes(), true)));
		// shown again on the same list, as after each change of the definition, the index table still follows the list
		DDFIndexTableViewer indexes = (DDFIndexTableViewer) field(field(editor, "m_indexEditor"), "indexViewer");
		indexes.displayData();
		// After displayData runs again, the viewer's content provider must still be a change
		// listener on the same index list.
		assertTrue(((java.util.Set<?>) field(model.getSQLIndexList(), "changeListeners")).contains(indexes.getContentProvider()));

		// Save As with the name Client; one dialog is expected.
		DialogDriver.run(() -> editor.doSaveAs(), shell -> {
			DialogDriver.type(shell, 0, "Client");
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
		assertFalse(editor.isDirty());
		// The new X$File row points at the same CUSTOMER.MKD as Customer.
		assertEquals(Arrays.asList("Client CUSTOMER.MKD"), sql("DEMO", "SELECT Xf$Name, Xf$Loc FROM X$File WHERE Xf$Name = 'Client'"));
		// Rows read name, data type, offset and size: four columns, then one row per index, in
		// Xe$Id order.
		assertEquals(Arrays.asList("Id 1 0 4", "Name 0 4 20", "Balance 2 24 8", "City 0 32 12", "Index0 255 0 0", "Index1 255 1 0"),
			sql("DEMO", "SELECT Xe$Name, Xe$DataType, Xe$Offset, Xe$Size FROM X$Field WHERE Xe$File = "
				+ "(SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Client') ORDER BY Xe$Id"));
		// Both indexes are written to X$Index for Client.
		assertEquals(2, sql("DEMO", "SELECT * FROM X$Index WHERE Xi$File = (SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Client')").size());

		// a save the engine refuses (two columns named Name) keeps the definition it was to replace
		model.getSQLColumnList().getColumn(3).setField("Name");
		// The refused save's message dialog is dismissed with OK; the rows checked next must be
		// unchanged from before.
		DialogDriver.run(() -> editor.doSave(null), shell -> DialogDriver.press(shell, IDialogConstants.OK_LABEL));
		assertEquals(Arrays.asList("Id 1 0 4", "Name 0 4 20", "Balance 2 24 8", "City 0 32 12", "Index0 255 0 0", "Index1 255 1 0"),
			sql("DEMO", "SELECT Xe$Name, Xe$DataType, Xe$Offset, Xe$Size FROM X$Field WHERE Xe$File = "
				+ "(SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Client') ORDER BY Xe$Id"));
		assertEquals(2, sql("DEMO", "SELECT * FROM X$Index WHERE Xi$File = (SELECT Xf$Id FROM X$File WHERE Xf$Name = 'Client')").size());
	}

	/**
	 * A definition that does not match its file: the warning, the definition errors and the existing
	 * definition; the data types view follows the editor; the file statistics of the selected file.
	 */
	public static void errorsExistingDefinitionTypesAndStatisticsViews() throws Exception
	{
		final DDFTable parts = (DDFTable) database("DEMO").getSQLTableSet().getItem("Parts");
		// Opening Parts, whose definition does not match PARTS.MKD, must raise a warning saying it
		// was changed to match the data file.
		DialogDriver.run(() -> EditTableDefinitionAction.createModelAndOpenEditor(parts), shell -> {
			assertTrue(DialogDriver.texts(shell), DialogDriver.texts(shell).contains("changed to match the data file"));
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
			// focus comes back to the editor as the warning closes: no second warning
			page().getActiveEditor().setFocus();
		});
		// Drains pending events so the views have updated before they are read.
		while (Display.getCurrent().readAndDispatch())
			;
		// The errors view's private text pane is read through reflection.
		String errors = ((StyledText) field(page().findView(DefinitionErrorsView.ID_VIEW), "textPane")).getText();
		assertTrue(errors, errors.startsWith("The table definition does not match the data file:"));
		assertTrue(errors, errors.contains("Column: Label"));
		assertNotNull(page().findView(ExistingDefinitionView.ID_VIEW));
		assertTrue(field(page().findView(BtrieveTypesView.ID_VIEW), "viewer") != null);

		IFacet file = ((IFacetSet) database("DEMO").getDDFDataPathSet().getItem(new File(HOME, "demo").getPath())).getItem("PARTS.MKD");
		// The file is expanded into the tree and selected before the statistics view is shown.
		tree().getViewer().expandToLevel(file, 0);
		tree().getViewer().setSelection(new StructuredSelection(file), true);
		page().showView(BtrieveFilespecView.ID_VIEW);
		// The statistics view must have built its file spec from the selected file.
		assertNotNull(field(page().findView(BtrieveFilespecView.ID_VIEW), "m_fileSpec"));
	}

	/** Change Data File: X$File names the new file; the table leaves the old file for the new one in the tree. */
	public static void dataFileIsChanged() throws Exception
	{
		DDFTable moved = (DDFTable) database("DEMO").getSQLTableSet().getItem("Moved");
		// Kept from before the change, so the check below looks at the file Moved left.
		IFacetSet parts = moved.getBtrieveFileSet();
		final String target = new File(HOME, "demo/ORDERS.MKD").getPath();
		DialogDriver.run(() -> action("changeDataFileAction", moved).run(null), shell -> {
			DialogDriver.type(shell, 0, target);
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
		// X$File keeps only the file name, although the full path was typed.
		assertEquals(Arrays.asList("ORDERS.MKD"), sql("DEMO", "SELECT Xf$Loc FROM X$File WHERE Xf$Name = 'Moved'"));
		assertFalse(names(parts).contains("Moved"));
		IFacet orders = ((IFacetSet) database("DEMO").getDDFDataPathSet().getItem(new File(HOME, "demo").getPath())).getItem("ORDERS.MKD");
		// Waits up to 10 seconds for the tree to list Moved under ORDERS.MKD, pumping events and
		// sleeping 50 ms when idle.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !names(orders).contains("Moved");)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(50);
		assertTrue(names(orders).contains("Moved"));
	}

	/** Show Rows of a table and the rows of a dictionary file: the SQL editor with the rows in its grid. */
	public static void rowsAreShown() throws Exception
	{
		action("editSQLAction", database("DEMO").getSQLTableSet().getItem("Customer")).run(null);
		// The three rows DDFBuilderTest inserted into Customer.
		assertEquals(3, gridRows("Balance"));
		IFacet file = database("DEMO").getDictionarySet().getItem("X$File");
		// handleOpen is private, so a double-click on the X$File entry is reproduced through
		// reflection.
		Method open = DDFTreeView2.class.getDeclaredMethod("handleOpen", OpenEvent.class);
		open.setAccessible(true);
		open.invoke(tree(), new OpenEvent(tree().getViewer(), new StructuredSelection(file)));
		// Waiting for the Xf$Loc column keeps the earlier Customer result from being counted.
		assertTrue(gridRows("Xf$Loc") > 3);
	}

	/** The welcome page's tasks resolve to their actions, Help has the log actions and About, Welcome reopens it. */
	public static void welcomeAndHelp() throws Exception
	{
		// getActionById is declared on the block's superclass and not accessible, so it is called
		// through reflection.
		Method find = DDFBuilderCommonTasksBlock.class.getSuperclass().getDeclaredMethod("getActionById", String.class, String.class);
		find.setAccessible(true);
		DDFBuilderCommonTasksBlock block = new DDFBuilderCommonTasksBlock();
		assertNotNull(find.invoke(block, "com.altevio.psql.utilities.sqleditor.NewDocActionSet",
			"com.altevio.psql.utilities.sqleditor.actions.NewSqlDocAction"));
		assertNotNull(find.invoke(block, "com.altevio.psql.utilities.ui.NewActionSet", "com.altevio.psql.utilities.ui.addDbAction"));

		Menu help = null;
		// The Help menu is matched by its text with the mnemonic '&' removed.
		for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
			if (item.getText().replace("&", "").equals("Help"))
				help = item.getMenu();
		// A Show event is sent so the menu's items are there to read.
		help.notifyListeners(SWT.Show, new Event());
		List<String> items = new ArrayList<String>();
		MenuItem about = null;
		for (MenuItem item : help.getItems())
		{
			// Mnemonics and anything after a tab are stripped, leaving the plain item text.
			items.add(item.getText().replace("&", "").replaceAll("\t.*", ""));
			if (item.getText().contains("About"))
				about = item;
		}
		assertTrue(items.toString(), items.containsAll(Arrays.asList("View DDF Log", "Clear DDF Log", "Welcome", "About")));
		// A final copy lets the lambda below use the item found in the loop.
		final MenuItem aboutItem = about;
		DialogDriver.run(() -> aboutItem.notifyListeners(SWT.Selection, new Event()), shell -> {
			assertTrue(DialogDriver.texts(shell), DialogDriver.texts(shell).contains("About DDF Builder"));
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});

		// Closes every welcome editor without asking to save.
		for (IEditorReference e : page().getEditorReferences())
			if (e.getId().endsWith("welcome.WelcomeEditor"))
				page().closeEditor(e.getEditor(false), false);
		assertEquals(0, welcomePages());
		new ShowWelcomeAction().run(null);
		assertEquals(1, welcomePages());
	}

	/**
	 * The explorer tree view of the active page.
	 */
	private static DDFTreeView2 tree()
	{
		return (DDFTreeView2) page().findView(DDFTreeView2.ID_VIEW);
	}

	/**
	 * Counts open editors whose id equals the welcome editor's full id.
	 */
	private static int welcomePages()
	{
		int n = 0;
		for (IEditorReference e : page().getEditorReferences())
			if (e.getId().equals("com.altevio.psql.utilities.ddfbuilder.welcome.WelcomeEditor"))
				n++;
		return n;
	}

	/**
	 * Adds item texts depth first, descending only into expanded items.
	 */
	private static void collect(TreeItem[] items, List<String> open)
	{
		for (TreeItem item : items)
		{
			open.add(item.getText());
			if (item.getExpanded())
				collect(item.getItems(), open);
		}
	}

	/**
	 * The facet must be a set; the names come back in the set's order.
	 */
	private static List<String> names(IFacet set) throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (IFacet f : ((IFacetSet) set).toArray())
			names.add(f.getName());
		return names;
	}

	/**
	 * Lists each column as field name, offset/length and extended data type, the format the jobs
	 * compare against.
	 */
	private static List<String> columns(DDFEditor editor)
	{
		List<String> columns = new ArrayList<String>();
		for (SQLColumn c : editor.getMetaData().getSQLColumnList().getColumns())
			columns.add(c.getFieldName() + " " + c.getOffset() + "/" + c.getLength() + " " + c.getExtendedDataType());
		return columns;
	}

	/** Runs the action through its dialog: tab-separated texts into its fields, then the button. */
	private static void dialog(final org.eclipse.ui.IObjectActionDelegate action, final String texts, final String button) throws Exception
	{
		DialogDriver.run(() -> action.run(null), shell -> {
			String[] values = texts.split("\t");
			for (int i = 0; i < values.length; i++)
				DialogDriver.type(shell, i, values[i]);
			DialogDriver.press(shell, button);
		});
	}

	/**
	 * Matches labels with the '&' removed and fails with the label when no button matches.
	 */
	private static Button button(org.eclipse.swt.widgets.Control root, String label)
	{
		for (Button b : DialogDriver.find(root, Button.class))
			if (b.getText().replace("&", "").equals(label))
				return b;
		throw new AssertionError(label);
	}

	/**
	 * The engine home's databases file, read in the platform's default charset.
	 */
	private static String catalog() throws Exception
	{
		return new String(Files.readAllBytes(new File(HOME, "databases").toPath()));
	}

	/** The rows of the data grid once it shows a result with this column. */
	private static int gridRows(String column) throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;)
		{
			Table grid = ((DataGrid) page().findView(DataGrid.ID)).getViewer().getTable();
			for (org.eclipse.swt.widgets.TableColumn c : grid == null ? new org.eclipse.swt.widgets.TableColumn[0] : grid.getColumns())
				if (c.getText().equals(column) && grid.getItemCount() > 0)
					return grid.getItemCount();
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(50);
		}
		throw new AssertionError("no grid with " + column);
	}
}
