package com.altevio.psql.utilities.ddfbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.btrieve.FileSpecRulesTest;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.DBCheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.INodeElement;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.IDDFTest;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.TestUtils;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_BtrieveFileExists;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_MissingSQLIndexes;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_OverlappingFields;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_StatInfoCheck;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidColumnDataSize;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidColumnNames;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidIndexNames;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_ValidTableName;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.Test_VerifyIndexInfo;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFEngineSet;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView;
import com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView2;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

import pervasive.database.DBURI;
import pervasive.database.Database;
import pervasive.database.Driver;
import pervasive.database.SCursor;

/**
 * Run inside the DDF Builder plug-in (see FilesAndChecksTest): the application as the host starts
 * it, and the jobs on its display through the actions the plug-in contributes to the tree. Results
 * are read back through the record API, SQL and the written files.
 */
public final class FilesAndChecksJobs
{
	private static final File HOME = new File(System.getProperty("engine.standin.home"));
	private static Thread thread;

	public static void start() throws Exception
	{
		// The proxy answers getArguments with an empty argument array and returns null from every
		// other method.
		final IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(FilesAndChecksJobs.class.getClassLoader(),
			new Class[] {IApplicationContext.class}, (proxy, method, args) ->
				method.getName().equals("getArguments") ? Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, new String[0]) : null);
		// The context is registered as a service before the application runs on its own thread
		// named workbench.
		FrameworkUtil.getBundle(FilesAndChecksJobs.class).getBundleContext().registerService(IApplicationContext.class, context, null);
		thread = new Thread(() -> new DdfApplication().start(context), "workbench");
		thread.start();
		// Polls every 200 ms for up to 120 seconds until the workbench is running with a window
		// that has an active page.
		long end = System.currentTimeMillis() + 120000;
		while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0
			|| PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage() == null)
		{
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the workbench did not start");
			Thread.sleep(200);
		}
		// An empty syncExec returns only once the display thread handles runnables, so later run
		// calls don't queue behind startup.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> { });
	}

	public static void run(String job) throws Throwable
	{
		run(FilesAndChecksJobs.class, job);
	}

	/** Runs the job, a static method of jobs, on the workbench's display and throws what it threw. */
	static void run(Class<?> jobs, String job) throws Throwable
	{
		final java.lang.reflect.Method method = jobs.getMethod(job);
		final Throwable[] failure = new Throwable[1];
		// The job runs synchronously on the display thread. Its exception is captured there and
		// rethrown on the calling thread, where JUnit sees it.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try
			{
				method.invoke(null);
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				// Unwraps the reflection wrapper so an AssertionError from the job surfaces as
				// itself.
				failure[0] = e.getCause();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	public static void stop() throws Exception
	{
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			// Editors are closed without saving so no save prompt blocks closing the workbench;
			// the join then waits up to 30 seconds for the application thread.
			page().closeAllEditors(false);
			PlatformUI.getWorkbench().close();
		});
		thread.join(30000);
	}

	/**
	 * New Record File on a data path: the editor refuses a record length below 4 with its message;
	 * then a file with an owner, a modifiable key and a key with duplicates sorted by an ACS is
	 * created. The tree shows it after a refresh, the statistics view its keys once the owner is
	 * given.
	 */
	public static void createRecordFile() throws Exception
	{
		DDFDataPath demo = dataPath("DEMO", "demo");
		File file = new File(HOME, "demo/NEWFILE.MKD");
		action("editBtrieveDefinitionAction", demo).run(null);
		final IEditorPart editor = page().getActiveEditor();
		Object target = field(editor, "m_target");
		// A record length of 2 is below the accepted range, so saving must show the message and
		// must not create the file.
		text(target, "m_recLenText").setText("2");
		DialogDriver.run(() -> editor.doSave(null), shell -> {
			assertTrue(DialogDriver.texts(shell), DialogDriver.texts(shell).contains("between 4 and 65533"));
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
		assertFalse(file.exists());

		text(target, "m_recLenText").setText("40");
		text(target, "m_fileText").setText(file.getPath());
		text(target, "m_ownerText").setText("owner1");
		toggle(field(target, "m_readOwnerCheckBox"));
		Object keys = field(editor, "m_keys");
		Object key = field(keys, "m_keyinfo"), segment = field(keys, "m_seginfo");
		click(field(keys, "m_addKey"));
		toggle(field(key, "m_mod"));
		// duplicates checked and unchecked again: none
		toggle(field(key, "m_dups"));
		// Toggling twice leaves the check box as it started, which the following assertions read
		// as no duplicates on the first key.
		toggle(field(key, "m_dups"));
		click(field(keys, "m_keyapply"));
		// The first key's segment is an Integer at position 11, 4 bytes long.
		segment(segment, "Integer", "11", "4");
		click(field(keys, "m_segapply"));
		click(field(keys, "m_addKey"));
		// the segment table, switched to the second key on the same key list, still follows the list
		TableViewer segments = (TableViewer) field(keys, "m_segments");
		// Checks that the segment table's content provider is still registered as a change
		// listener on the editor's key list after the second key is added.
		assertTrue(((Set<?>) field(field(field(keys, "m_keys"), "m_keyList"), "changeListeners")).contains(segments.getContentProvider()));
		((Button) field(key, "m_linkeddups")).setSelection(true);
		click(field(keys, "m_keyapply"));
		segment(segment, "String", "1", "10");
		Object acs = field(segment, "m_acs");
		toggle(field(acs, "m_acsCheckBox"));
		// Copies a 265-byte ACS table into the segment editor's ACS buffer, the same length later
		// compared at bytes 48 to 312 of the Stat result.
		System.arraycopy(FileSpecRulesTest.acs(), 0, (byte[]) field(acs, "m_acsEntry"), 0, 265);
		click(field(keys, "m_segapply"));
		DialogDriver.run(() -> editor.doSave(null));

		// the file through the record API: Stat with the owner, refused without it
		assertEquals(51, stat("NEWFILE.MKD", "", new byte[0]));
		byte[] stat = new byte[1024];
		assertEquals(0, stat("NEWFILE.MKD", "owner1", stat));
		// The record length is read little-endian from bytes 0 and 1: 40 is 0x28 in byte 0 and 0
		// in byte 1.
		assertEquals(40, (stat[0] & 0xff) | (stat[1] & 0xff) << 8);
		assertEquals(2, stat[4]);
		assertEquals((byte) 0x90, stat[5]);
		// Key 0's segment flags, read by flags from bytes 20 and 21; key 1's come from bytes 36
		// and 37.
		assertEquals(0x102, flags(stat, 0));
		assertEquals(0x121, flags(stat, 1));
		assertArrayEquals(FileSpecRulesTest.acs(), Arrays.copyOfRange(stat, 48, 48 + 265));

		demo.refresh();
		DDFBtrieveFileSet created = (DDFBtrieveFileSet) demo.getItem("NEWFILE.MKD");
		assertNotNull(created);
		((DDFTreeView2) page().findView(DDFTreeView2.ID_VIEW)).getViewer().setSelection(new StructuredSelection(created), true);
		final BtrieveFilespecView[] view = new BtrieveFilespecView[1];
		// Opening the statistics view opens the file, so the owner dialog is answered with owner1
		// before the key table can be read.
		DialogDriver.run(() -> view[0] = (BtrieveFilespecView) page().showView(BtrieveFilespecView.ID_VIEW), owner("owner1"));
		Table table = (Table) ((org.eclipse.jface.viewers.TableViewer) field(field(view[0], "m_fileSpec"), "m_keyTableViewer")).getControl();
		assertEquals(2, table.getItemCount());
		page().hideView(view[0]);
	}

	/**
	 * A file with an owner asks for it when opened: a wrong name is refused with the engine's
	 * status, the right one opens the file.
	 */
	public static void ownerName() throws Exception
	{
		final DDFBtrieveFileSet secret = (DDFBtrieveFileSet) dataPath("DEMO", "demo").getItem("SECRET.MKD");
		// Answers the owner prompt with a wrong name and then dismisses the error box. getFileSpec
		// must throw a BtrieveException carrying status 51.
		DialogDriver.run(() -> {
			try
			{
				secret.getFileSpec();
				fail("opened with a wrong owner");
			}
			catch (BtrieveException e)
			{
				assertEquals(51, e.getBtrieveError());
			}
		}, owner("wrong"), shell -> {
			assertTrue(DialogDriver.texts(shell), DialogDriver.texts(shell).contains("status 51"));
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
		// With the right owner the file opens and reports its 20-byte record length.
		DialogDriver.run(() -> assertEquals(20, secret.getFileSpec().getRecordLength()), owner("pw1"));
	}

	/**
	 * Export a file's schema to XML, import it into the other data path as a new file with the
	 * same definition and ACS; an existing target file is refused.
	 */
	public static void exportAndImportSchema() throws Exception
	{
		final IObjectActionDelegate export = action("exportBtrieveXMLAction", dataPath("DEMO", "demo").getItem("ACS.MKD"));
		DialogDriver.run(() -> export.run(null), shell -> {
			DialogDriver.press(shell, IDialogConstants.NEXT_LABEL);
			DialogDriver.press(shell, IDialogConstants.FINISH_LABEL);
		});
		final File xml = new File(HOME, "demo/ACS.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// The XML must name exactly one ACS: numacs="1" appears and there is a single <acs
		// element.
		assertTrue(text, text.contains("numacs=\"1\"") && text.indexOf("<acs ") == text.lastIndexOf("<acs "));

		DDFDataPath other = dataPath("DEMO", "other");
		final IObjectActionDelegate importer = action("importBtrieveXMLAction", other);
		DialogDriver.run(() -> importer.run(null), shell -> {
			DialogDriver.type(shell, 0, xml.getPath());
			DialogDriver.press(shell, IDialogConstants.NEXT_LABEL);
			// The second wizard page's first text field takes the new file name.
			DialogDriver.type(((WizardDialog) shell.getData()).getCurrentPage().getControl(), 0, "ACSCOPY.MKD");
			DialogDriver.press(shell, IDialogConstants.NEXT_LABEL);
			DialogDriver.press(shell, IDialogConstants.FINISH_LABEL);
		});
		assertNotNull(other.getItem("ACSCOPY.MKD"));
		byte[] from = new byte[1024], to = new byte[1024];
		assertEquals(0, stat("ACS.MKD", "", from));
		assertEquals(0, stat("ACSCOPY.MKD", "", to));
		// The whole 1024-byte Stat results of the source and the copy must match, covering the
		// definition and the ACS.
		assertArrayEquals(from, to);

		final IObjectActionDelegate again = action("importBtrieveXMLAction", other);
		// Repeats the import with the same name. The first step leaves the wizard by Cancel, and
		// the second answers the message that reports the file already exists.
		DialogDriver.run(() -> again.run(null), shell -> {
			DialogDriver.type(shell, 0, xml.getPath());
			DialogDriver.press(shell, IDialogConstants.NEXT_LABEL);
			DialogDriver.type(((WizardDialog) shell.getData()).getCurrentPage().getControl(), 0, "ACSCOPY.MKD");
			DialogDriver.press(shell, IDialogConstants.NEXT_LABEL);
			DialogDriver.press(shell, IDialogConstants.CANCEL_LABEL);
		}, shell -> {
			assertTrue(DialogDriver.texts(shell), DialogDriver.texts(shell).contains("already exists"));
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		});
	}

	/**
	 * Copy a table's SQL definition to another database under a new name, with its index.
	 */
	public static void copyDefinition() throws Exception
	{
		final IObjectActionDelegate copy = action("copySQLDefnAction", database("DEMO").getSQLTableSet().getItem("Sound"));
		DialogDriver.run(() -> copy.run(null), shell -> {
			// The second combo on the page lists the target databases.
			Combo databases = DialogDriver.find(shell, Combo.class).get(1);
			databases.select(databases.indexOf("COPYDB"));
			// Combo.select does not send a Selection event, so one is fired by hand for the page
			// to react to the new database.
			databases.notifyListeners(SWT.Selection, new Event());
			DialogDriver.type(shell, 0, "SoundCopy");
			DialogDriver.press(shell, IDialogConstants.FINISH_LABEL);
		});
		assertEquals(Arrays.asList("SoundCopy"), sql("COPYDB", "SELECT Xf$Name FROM X$File WHERE Xf$Name = 'SoundCopy'"));
		// Each row is the columns joined by single spaces after trimming, so "Id 1 0 4" is the
		// name, data type, offset and size of the first field.
		assertEquals(Arrays.asList("Id 1 0 4", "Name 0 4 20", "SoundId 255 0 0"), sql("COPYDB",
			"SELECT Xe$Name, Xe$DataType, Xe$Offset, Xe$Size FROM X$Field WHERE Xe$File = "
				+ "(SELECT Xf$Id FROM X$File WHERE Xf$Name = 'SoundCopy') ORDER BY Xe$Id"));
		assertEquals(1, sql("COPYDB", "SELECT * FROM X$Index").size());
	}

	/**
	 * COBOL table definition of a file: the record in hex and ASCII, stepped to the next one, the
	 * field table; Apply writes the definition under a new name to the dictionary. A file with no
	 * records opens too.
	 */
	public static void cobolDefinition() throws Exception
	{
		action("createCOBOLTableDefinitionAction", dataPath("DEMO", "demo").getItem("SOUND.MKD")).run(null);
		IEditorPart editor = page().getActiveEditor();
		Object hex = field(editor, "m_hexEditor");
		assertTrue(((StyledText) field(hex, "asciiST")).getText().contains("name 1"));
		// Steps to the second record, so the ASCII pane shows "name 2" and the position label
		// reads (2/3).
		click(field(field(hex, "recordNavigator"), "FEgetNextButton"));
		assertTrue(((StyledText) field(hex, "asciiST")).getText().contains("name 2"));
		assertTrue(((StyledText) field(hex, "hexST")).getText().startsWith("02000000"));
		assertTrue(((Label) field(hex, "FEpositionLabel")).getText().endsWith("(2/3)"));

		Object defn = field(editor, "m_defnEditor");
		assertEquals(Arrays.asList("0 4", "4 20"), fields(defn));
		SQLColumn second = ((IMetaData) field(defn, "m_metadata")).getSQLColumnList().getColumn(1);
		// Gives the second column a type when the editor left it unknown, so the written field row
		// carries data type 0 as the query below expects.
		if (second.isTypeUnknown())
			second.setExtendedType((byte) 0);
		((Text) field(defn, "m_tableText")).setText("SoundCobol");
		// Apply is pressed inside DialogDriver.run so any dialog it opens is handled.
		DialogDriver.run(() -> DialogDriver.press((Control) defn, "Apply"));
		assertEquals(Arrays.asList("SOUND.MKD"), sql("DEMO", "SELECT Xf$Loc FROM X$File WHERE Xf$Name = 'SoundCobol'"));
		assertEquals(Arrays.asList("1 0 4", "0 4 20"), sql("DEMO", "SELECT Xe$DataType, Xe$Offset, Xe$Size FROM X$Field "
			+ "WHERE Xe$File = (SELECT Xf$Id FROM X$File WHERE Xf$Name = 'SoundCobol') ORDER BY Xe$Offset"));
		page().closeEditor(page().getActiveEditor(), false);

		// from a table under SQL Tables, the editor opens on the table's record file; saving the
		// editor writes the definition
		action("createCOBOLTableDefinitionActionOnTable", database("DEMO").getSQLTableSet().getItem("Sound")).run(null);
		editor = page().getActiveEditor();
		assertTrue(((StyledText) field(field(editor, "m_hexEditor"), "asciiST")).getText().contains("name 1"));
		((Text) field(field(editor, "m_defnEditor"), "m_tableText")).setText("SoundSaved");
		// The save path writes the definition just as Apply does, then the editor must report
		// itself clean.
		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());
		assertEquals(Arrays.asList("SOUND.MKD"), sql("DEMO", "SELECT Xf$Loc FROM X$File WHERE Xf$Name = 'SoundSaved'"));
		page().closeEditor(editor, false);

		// a file with no records: an all-zero record at (1/0), the name and the fields (its key, the
		// gap) proposed as for a file with records
		action("createCOBOLTableDefinitionActionOnTable", database("DEMO").getSQLTableSet().getItem("Overlap")).run(null);
		editor = page().getActiveEditor();
		// With no records the editor shows an all-zero record and the position (1/0). The table
		// name and the fields at 0/4 and 4/6 are proposed all the same.
		assertTrue(((StyledText) field(field(editor, "m_hexEditor"), "hexST")).getText().startsWith("00000000"));
		assertTrue(((Label) field(field(editor, "m_hexEditor"), "FEpositionLabel")).getText().endsWith("(1/0)"));
		assertEquals("OVERLAP", ((Text) field(field(editor, "m_defnEditor"), "m_tableText")).getText());
		assertEquals(Arrays.asList("0 4", "4 6"), fields(field(editor, "m_defnEditor")));
		page().closeEditor(editor, false);
	}

	/** The offset and size of each field in a COBOL definition's field table. */
	private static List<String> fields(Object defn) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		for (TreeItem item : ((org.eclipse.jface.viewers.TreeViewer) field(defn, "m_COBOLDefnTableViewer")).getTree().getItems())
			rows.add(item.getText(2) + " " + item.getText(3));
		return rows;
	}

	/**
	 * Check Database on DEMO once the file of Missing is gone: Sound passes, Overlap has the
	 * overlap error and the unindexed key's warning, Missing the missing file's error; the report
	 * saves to a text file. Checked after a refresh, the database keeps its three sets once.
	 */
	public static void checkDatabase() throws Exception
	{
		DDFDatabase demo = database("DEMO");
		demo.refresh();
		// Loads the data path's items before MISSING.MKD is deleted, so the table still exists in
		// the dictionary while its file is gone.
		dataPath("DEMO", "demo").toArray();
		assertNotNull(demo.getSQLTableSet().getItem("Missing"));
		assertTrue(new File(HOME, "demo/MISSING.MKD").delete());
		final IObjectActionDelegate check = action("dbCheckAction", demo);
		DialogDriver.run(() -> check.run(null));
		// The results model is read from the check view the action opened.
		ResultsModel model = (ResultsModel) field(DBCheckView.getView(), "model");
		Map<String, List<String>> tables = new HashMap<String, List<String>>();
		// Maps each table node's description to a list that starts with its status group, such as
		// "ERROR". Each test result of that table follows as its status plus the first five
		// characters of its description, such as "ERROR DB014".
		for (StatusModel status : model.getStatusList())
			for (INodeElement table : status.getChildren())
			{
				List<String> results = new ArrayList<String>();
				results.add(status.getStatus().toString());
				for (INodeElement result : table.getChildren())
					results.add(((TestResult) result).getStatus() + " " + result.getNodeDesc().substring(0, 5));
				tables.put(table.getNodeDesc(), results);
			}
		assertEquals("PASSED", tables.get("DEMO").get(0));
		assertEquals(Arrays.asList("PASSED"), distinct(tables.get("Sound")));
		assertTrue(tables.get("Overlap").toString(), tables.get("Overlap").containsAll(Arrays.asList("ERROR", "ERROR DB014", "WARNING DB020")));
		assertTrue(tables.get("Missing").toString(), tables.get("Missing").containsAll(Arrays.asList("ERROR", "ERROR DB006")));
		// After the refresh and the check, the database must still list its three sets exactly
		// once.
		assertEquals("[Data Paths, SQL Tables, Dictionary Files]", Arrays.asList(demo.getNames()).toString());

		File report = File.createTempFile("check", ".txt");
		model.save(report);
		String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
		// In the saved report a status and its code are separated by two spaces, and passing
		// results (DB000) are not written.
		assertTrue(text, text.contains("Database: DEMO") && text.contains("ERROR  DB014") && text.contains("WARNING  DB020"));
		assertFalse(text, text.contains("DB000"));
		report.delete();
	}

	/**
	 * The checks' rules, each on a table that keeps it and one that breaks it.
	 */
	public static void checkRules() throws Exception
	{
		IServerDatabase db = database("DEMO").getDatabase();
		ICheckMetaData sound = DBCheckMetaData.getObject("Sound", db), odd = DBCheckMetaData.getObject("Odd", db);
		ICheckMetaData overlap = DBCheckMetaData.getObject("Overlap", db);
		// A table named 9Sound that shares Sound's file URI, used to break the table-name rule.
		ICheckMetaData badName = DBCheckMetaData.getObject("9Sound", db, sound.getURI());
		// The Sound table pointed at NOFILE.MKD, which the data-file checks must report as absent.
		ICheckMetaData noFile = DBCheckMetaData.getObject("Sound", db, DBURI.createDBFileURI(sound.getURI().getHost(), "DEMO", "NOFILE.MKD"));
		// names: table, column and index names as the database allows them
		assertEquals("PASSED DB000", result(new Test_ValidTableName(), sound));
		assertEquals("ERROR DB009", result(new Test_ValidTableName(), badName));
		assertEquals("PASSED DB000", result(new Test_ValidColumnNames(), sound));
		assertEquals("ERROR DB010", result(new Test_ValidColumnNames(), odd));
		assertEquals("PASSED DB000", result(new Test_ValidIndexNames(), sound));
		assertEquals("ERROR DB019", result(new Test_ValidIndexNames(), odd));
		// columns: sizes their types allow, no overlaps
		assertEquals("PASSED DB000", result(new Test_ValidColumnDataSize(), sound));
		assertEquals("ERROR DB018", result(new Test_ValidColumnDataSize(), odd));
		assertEquals("PASSED DB000", result(new Test_OverlappingFields(), sound));
		assertEquals("ERROR DB014", result(new Test_OverlappingFields(), overlap));
		// indexes: parts name columns, keys have indexes
		assertEquals("PASSED DB000", result(new Test_VerifyIndexInfo(), sound));
		assertEquals("ERROR DB008", result(new Test_VerifyIndexInfo(), odd));
		assertEquals("PASSED DB000", result(new Test_MissingSQLIndexes(), sound));
		assertEquals("WARNING DB020", result(new Test_MissingSQLIndexes(), overlap));
		// the data file: found and readable
		assertEquals("PASSED DB000", result(new Test_StatInfoCheck(), sound));
		assertEquals("ERROR DB005", result(new Test_StatInfoCheck(), noFile));
		assertEquals("PASSED DB000", result(new Test_BtrieveFileExists(), sound));
		assertEquals("ERROR DB006", result(new Test_BtrieveFileExists(), noFile));
	}

	/**
	 * Clears TestUtils before running the test, then returns the first result's status and the
	 * first five characters of its message, for example "ERROR DB009".
	 */
	private static String result(IDDFTest test, ICheckMetaData meta)
	{
		TestUtils.clear();
		test.executeTest(meta);
		TestResult first = test.getResults().get(0);
		return first.getStatus() + " " + first.getErrorMsg().substring(0, 5);
	}

	/**
	 * Keeps the first word of each entry once, in order of first appearance: ["PASSED", "PASSED
	 * DB000"] gives ["PASSED"].
	 */
	private static List<String> distinct(List<String> results)
	{
		List<String> statuses = new ArrayList<String>();
		for (String r : results)
			if (!statuses.contains(r.split(" ")[0]))
				statuses.add(r.split(" ")[0]);
		return statuses;
	}

	/** The owner name dialog, answered. */
	private static DialogDriver.Step owner(final String name)
	{
		return shell -> {
			DialogDriver.type(shell, 0, name);
			DialogDriver.press(shell, IDialogConstants.OK_LABEL);
		};
	}

	/** Stat of a DEMO file opened with the owner name: the status; the buffer holds the result. */
	private static int stat(String file, String owner, byte[] result) throws Exception
	{
		// Opens a new session on DEMO each call; the key buffer then takes the escaped file URI to
		// open.
		Database db = Driver.establishSession().connectToDatabase("btrv://localhost/DEMO");
		SCursor cursor = db.createSCursor(4096);
		try
		{
			pervasive.database.DBUtil.setOwnerName(cursor, owner);
			String uri = DBURI.createDBFileURI("localhost", "DEMO", file).toEscapedString();
			cursor.setKString(0, uri.length(), uri);
			// If the first call fails, its status is returned and the buffer is left untouched.
			// Otherwise the second call's status is returned after result.length bytes of the data
			// buffer are copied.
			int status = cursor.BTRV(0, 0);
			if (status != 0)
				return status;
			status = cursor.BTRV(15, 255);
			System.arraycopy(cursor.getDBytes(0, result.length), 0, result, 0, result.length);
			return status;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Reads the two little-endian bytes at 20 + 16 * segment, so segment 0 reads bytes 20 and 21
	 * and segment 1 reads bytes 36 and 37.
	 */
	private static int flags(byte[] stat, int segment)
	{
		return (stat[16 + 16 * segment + 4] & 0xff) | (stat[16 + 16 * segment + 5] & 0xff) << 8;
	}

	/**
	 * Connects the local server's database if needed and returns one string per row, with each
	 * column trimmed and separated by a space.
	 */
	static List<String> sql(String db, String query) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		IServerDatabase database = ServerManager.getManager().getLocalServer(true).getDatabase(db);
		if (!database.isConnected())
			database.connect();
		ResultSet rs = database.executeSQLCommand(query).getResultSet();
		while (rs.next())
		{
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.append(i > 1 ? " " : "").append(rs.getString(i).trim());
			rows.add(row.toString());
		}
		rs.close();
		return rows;
	}

	static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Walks the tree from Engines through the local server and its Databases to the named
	 * database. getSize is called on it and the value is discarded.
	 */
	static DDFDatabase database(String name) throws Exception
	{
		IFacet server = ((com.altevio.core.facets.IFacetSet) DDFEngineSet.getInstance().getItem(Messages.Engines))
			.getItem(ServerManager.getManager().getLocalServer(true).getName());
		DDFDatabase db = (DDFDatabase) ((com.altevio.core.facets.IFacetSet) ((com.altevio.core.facets.IFacetSet) server)
			.getItem(Messages.Databases)).getItem(name);
		db.getSize();
		return db;
	}

	private static DDFDataPath dataPath(String db, String dir) throws Exception
	{
		// Data paths are keyed by the path of the folder under HOME.
		return (DDFDataPath) database(db).getDDFDataPathSet().getItem(new File(HOME, dir).getPath());
	}

	/** The tree's context-menu action of this id (plugin.xml), on the object. */
	static IObjectActionDelegate action(String id, Object on) throws Exception
	{
		// Scans the popup-menu contributions for the action whose id is the plug-in prefix plus
		// the given id.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement a : contribution.getChildren("action"))
				if (a.getAttribute("id").equals("com.altevio.psql.utilities.ddfbuilder." + id))
				{
					// Fails unless the object is of the class the contribution targets, so only
					// actions the tree would offer on it are run.
					assertTrue(id, Class.forName(contribution.getAttribute("objectClass")).isInstance(on));
					IObjectActionDelegate action = (IObjectActionDelegate) a.createExecutableExtension("class");
					// Hands the new delegate a selection of the object, as the menu does before
					// run; a dummy Action stands in for the menu item.
					action.selectionChanged(new Action() { }, new StructuredSelection(on));
					return action;
				}
		throw new AssertionError("no action " + id);
	}

	private static void segment(Object editor, String type, String offset, String length) throws Exception
	{
		Combo types = (Combo) field(editor, "m_dataTypeCombo");
		types.select(types.indexOf(type));
		// Fires Selection by hand, because selecting the combo item alone sends no event to the
		// segment editor.
		types.notifyListeners(SWT.Selection, new Event());
		text(editor, "m_positionT").setText(offset);
		text(editor, "m_lengthT").setText(length);
	}

	private static Text text(Object o, String name) throws Exception
	{
		return (Text) field(o, name);
	}

	/**
	 * Sends only a Selection event; the button's own selected state is not changed by this.
	 */
	private static void click(Object button)
	{
		((Button) button).notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks a check box of the plug-in's own kind. */
	private static void toggle(Object checkBox) throws Exception
	{
		// The plug-in's check box wraps a button held in m_check, which is what receives the
		// click.
		click(field(checkBox, "m_check"));
	}

	static Object field(Object o, String name) throws Exception
	{
		// Walks from the object's class up through its superclasses and returns the first field
		// with this name, made accessible. If no class declares it, NoSuchFieldException is
		// thrown.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}
}
