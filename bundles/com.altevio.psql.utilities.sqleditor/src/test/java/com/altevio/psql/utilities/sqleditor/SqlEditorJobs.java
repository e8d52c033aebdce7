/*
 * Runs end-to-end checks of the SQL editor inside a live workbench. start launches the workbench
 * on its own thread and waits for it. Each public job then runs its body on that thread through
 * onUI, and stop closes the workbench. Jobs act through actions, dialogs, views and menus, then
 * check both the UI and the databases, which they query directly. Dialogs that would block are
 * answered by timers armed before the action that opens them, and asynchronous runs are awaited by
 * spinning the event loop in waitFor. The static display, thread and log are shared by every job,
 * so start must be called before any of them.
 */
package com.altevio.psql.utilities.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.sqleditor.actions.NewSqlDocAction;
import com.altevio.psql.utilities.sqleditor.components.SQLCompletionProcessor;
import com.altevio.psql.utilities.sqleditor.contentoutline.SqlNode;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetContentLoader;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetModel;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.psql.utilities.sqleditor.utils.ColorProvider;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;
import com.altevio.psql.utilities.ui.DBNavigatorPerspective;
import com.altevio.psql.utilities.ui.dialogs.SelectDbDialog;
import com.altevio.ui.Advisor;
import com.altevio.ui.editors.FileEditorInput;
import com.altevio.ui.table.IDynamicTableContentProvider;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The jobs run inside the plug-ins (see SqlEditorWorkbenchTest): the workbench on its own UI
 * thread, and each job on that thread through the plug-in's actions, editor, controller and views.
 */
public final class SqlEditorJobs
{
	/**
	 * Set on the workbench thread by start. Every job and helper posts to or spins this display.
	 */
	private static Display display;
	/**
	 * The thread that owns the display and runs the workbench's event loop until the workbench
	 * closes.
	 */
	private static Thread ui;
	/**
	 * What the workbench thread threw while starting. It is written before the latch is counted
	 * down, so start reads it safely after the await.
	 */
	private static Throwable failure;
	/**
	 * Directory where openAndSaveFile writes its file.
	 */
	private static File files;
	/**
	 * Messages of every status logged since start. It is locked on itself because the log listener
	 * and loggedMessage both touch it.
	 */
	private static List<String> logged = new ArrayList<String>();

	/**
	 * Runs on the workbench's UI thread and rethrows what the job threw there.
	 */
	private interface Job
	{
		/**
		 * Declared to throw Exception so a job's lambda can call file and SQL methods without
		 * wrapping what they throw.
		 */
		void run() throws Exception;
	}

	/**
	 * Blocks the caller for up to 120 seconds while the workbench starts on a new thread.
	 */
	public static void start(String filesDir) throws Exception
	{
		files = new File(filesDir);
		// what the application container gives a launched application: the workbench asks for it
		FrameworkUtil.getBundle(SqlEditorJobs.class).getBundleContext().registerService(IApplicationContext.class,
				new IApplicationContext()
				{
					public Map getArguments()
					{
						// An empty argument array under APPLICATION_ARGS, so the workbench sees no
						// command-line arguments.
						return Collections.singletonMap(APPLICATION_ARGS, new String[0]);
					}

					public void applicationRunning()
					{
					}

					// No branding: each branding query here answers null.
					public String getBrandingApplication()
					{
						return null;
					}

					public String getBrandingName()
					{
						return null;
					}

					public String getBrandingDescription()
					{
						return null;
					}

					public String getBrandingId()
					{
						return null;
					}

					public String getBrandingProperty(String key)
					{
						return null;
					}

					public Bundle getBrandingBundle()
					{
						return null;
					}

					public void setResult(Object result, IApplication application)
					{
					}
				}, null);
		// Counted down exactly once on either path, by postStartup on success or by the catch on
		// failure, so a startup error does not leave start waiting the full 120 seconds.
		final CountDownLatch started = new CountDownLatch(1);
		ui = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Creating the display on this thread makes it the UI thread.
					// createAndRunWorkbench then runs the event loop and returns only when the
					// workbench closes, which keeps this thread alive until stop.
					display = PlatformUI.createDisplay();
					PlatformUI.createAndRunWorkbench(display, new Advisor()
					{
						public String getInitialWindowPerspectiveId()
						{
							return DBNavigatorPerspective.ID_PERSPECTIVE;
						}

						public void postStartup()
						{
							// start is released only after the workbench's own post-startup work
							// has finished.
							super.postStartup();
							started.countDown();
						}
					});
				}
				catch (Throwable t)
				{
					failure = t;
					started.countDown();
				}
			}
		}, "workbench");
		ui.start();
		// The assertion fails if neither path counts the latch down within 120 seconds.
		assertTrue("the workbench starts", started.await(120, TimeUnit.SECONDS));
		if (failure != null)
			throw new AssertionError("the workbench failed", failure);
		// errors are logged and their dialogs not shown, so that no dialog waits for a click
		ErrorDialog.AUTOMATED_MODE = true;
		// Every logged status is recorded, so loggedMessage can find error messages whose dialogs
		// are not shown.
		Platform.addLogListener(new ILogListener()
		{
			public void logging(IStatus status, String plugin)
			{
				synchronized (logged)
				{
					logged.add(status.getMessage());
				}
			}
		});
	}

	public static void stop() throws Exception
	{
		// If the workbench thread has already ended, for instance after a failed start, there is
		// nothing left to close.
		if (!ui.isAlive())
			return;
		display.syncExec(new Runnable()
		{
			public void run()
			{
				// Closing the workbench must happen on its UI thread, so syncExec runs it there.
				PlatformUI.getWorkbench().close();
			}
		});
		// Waits at most 30 seconds for createAndRunWorkbench to return, without failing if it is
		// still running.
		ui.join(30000);
	}

	// ------------------------------------------------------------------ jobs

	public static void newSqlDocument() throws Exception
	{
		onUI(() -> {
			IServerDatabase db = database("SQLDB");
			NewSqlDocAction action = new NewSqlDocAction();
			// Passes the database as the selection so the action sees SQLDB as chosen.
			action.selectionChanged(null, new StructuredSelection(db));
			// Armed before run because the dialog opens modally inside run, and the timer fires
			// from that dialog's own event loop.
			answer(SelectDbDialog.class, dialog -> press(dialog, IDialogConstants.OK_LABEL));
			action.run(null);

			SQLEditor editor = (SQLEditor) page().getActiveEditor();
			assertEquals(SQLEditor.EDITOR_ID, editor.getSite().getId());
			assertSame(db, editor.getDatabase());
			// The window's labels show the server and database name, such as "localhost / SQLDB".
			assertTrue(labels(page().getWorkbenchWindow().getShell()).contains("localhost / SQLDB"));
			assertNotNull(page().findView(IPageLayout.ID_OUTLINE));
		});
	}

	public static void openAndSaveFile() throws Exception
	{
		onUI(() -> {
			File file = new File(files, "open.sql");
			Files.write(file.toPath(), "SELECT 1;\n".getBytes(StandardCharsets.UTF_8));
			// the file brings no database: the dialog is closed with none
			answer(SelectDbDialog.class, dialog -> press(dialog, IDialogConstants.OK_LABEL));
			SQLEditor editor = (SQLEditor) page().openEditor(new FileEditorInput(file), SQLEditor.EDITOR_ID);
			assertEquals("SELECT 1;\n", editor.getEditorContents());
			assertNull(editor.getDatabase());

			// Replacing the text marks the editor dirty, and doSave must write it to the file and
			// clear that mark.
			editor.setSqlString("SELECT 2;\nSELECT 3;\n");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			assertEquals("SELECT 2;\nSELECT 3;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		});
	}

	public static void selectDatabase() throws Exception
	{
		onUI(() -> {
			// The script is opened against SQLDB but runs only after the database is switched, so
			// the table should appear in OTHERDB.
			SQLEditor editor = open("SQLDB", "CREATE TABLE only_other (k INTEGER);\n");
			final IServerDatabase other = database("OTHERDB");
			answer(SelectDbDialog.class, dialog -> {
				((SelectDbDialog) dialog).setDatabase(other);
				press(dialog, IDialogConstants.OK_LABEL);
			});
			SQLEditor.selectDBAction.run();
			assertSame(other, editor.getDatabase());
			assertTrue(labels(page().getWorkbenchWindow().getShell()).contains("localhost / OTHERDB"));

			SQLEditor.executeAllAction.run();
			// The command's echo in the text output shows that the run reached it.
			waitFor(() -> textOutput().contains("CREATE TABLE only_other"), "the statement ran");
			// COUNT(*) on a missing table would throw, so getting 0 here proves the table was
			// created in OTHERDB.
			assertEquals(0, count(other, "SELECT COUNT(*) FROM only_other"));
		});
	}

	public static void execute() throws Exception
	{
		onUI(() -> {
			String script = "CREATE TABLE s4 (id INTEGER NOT NULL, name VARCHAR(10), PRIMARY KEY (id));\n"
					+ "INSERT INTO s4 VALUES (1, 'one');\nINSERT INTO s4 VALUES (2, 'two');\nSELECT * FROM s4;\n";
			SQLEditor editor = open("SQLDB", script);
			SQLEditor.executeAllAction.run();
			waitFor(() -> textOutput().contains("SELECT * FROM s4"), "the script ran");
			String text = textOutput();
			int create = text.indexOf("CREATE TABLE s4"), one = text.indexOf("INSERT INTO s4 VALUES (1"),
					two = text.indexOf("INSERT INTO s4 VALUES (2"), select = text.indexOf("SELECT * FROM s4");
			// The statements are echoed in script order: create, insert 1, insert 2, then the
			// select.
			assertTrue(text, create >= 0 && create < one && one < two && two < select);
			// The select's output, which follows its echo, includes "two", the value of the second
			// row.
			assertTrue(text, text.substring(select).contains("two"));

			// the statement at the caret, to text and to the grid
			editor.selectAndReveal(script.indexOf("SELECT"), 0);
			SQLEditor.executeInTextAction.run();
			// A second echo lies past the first one's offset, so lastIndexOf exceeding select
			// shows the statement ran again.
			waitFor(() -> textOutput().lastIndexOf("SELECT * FROM s4") > select, "the statement ran to text");
			SQLEditor.executeInGridAction.run();
			waitFor(() -> gridRows() == 2, "the grid shows the rows");

			// an error is shown with the engine's message, and the script stops there
			editor.setSqlString("INSERT INTO s4 VALUES (3, 'three');\nSELECT * FROM nosuch;\nINSERT INTO s4 VALUES (4, 'four');\n");
			editor.selectAndReveal(0, 0);
			SQLEditor.executeAllAction.run();
			waitFor(() -> textOutput().contains("Table \"nosuch\" not found"), "the error is written");
			waitFor(() -> loggedMessage("Table \"nosuch\" not found"), "the error is shown");
			// Row 3 exists, so the insert before the failing SELECT ran.
			assertEquals(1, count(database("SQLDB"), "SELECT COUNT(*) FROM s4 WHERE id = 3"));
			// Row 4 is absent, so the run stopped at the failing SELECT.
			assertEquals(0, count(database("SQLDB"), "SELECT COUNT(*) FROM s4 WHERE id = 4"));
		});
	}

	public static void editInGrid() throws Exception
	{
		onUI(() -> {
			IServerDatabase db = database("SQLDB");
			// Each executeSQLCommand returns a Statement, which is closed at once. The columns'
			// defaults, 0 and 'new', are what the new row gets.
			db.executeSQLCommand("CREATE TABLE s5 (id INTEGER DEFAULT 0 NOT NULL, name VARCHAR(10) DEFAULT 'new', PRIMARY KEY (id))").close();
			db.executeSQLCommand("INSERT INTO s5 VALUES (1, 'a'), (2, 'b'), (3, 'c')").close();
			open("SQLDB", "SELECT * FROM s5;\n");
			SQLEditor.executeInGridAction.run();
			waitFor(() -> gridRows() == 3, "the grid shows the rows");

			DataGrid grid = grid();
			IDataGridModel model = grid.getModel();
			IDynamicTableContentProvider rows = model.getContentProvider();
			// The second row shown, with id 2 and name 'b'. Column 1 is name.
			Object second = grid.getViewer().getElementAt(1);
			assertEquals("b", rows.getCellData(second, 1));
			rows.setCellData(second, "B", 1, 1);
			// an integer column refuses letters
			assertNotNull(model.getCellTextValidater(second, 0).checkTextValid("x"));
			// the new row takes the columns' defaults; then the first row goes
			rows.addRow(rows.getDefaultNewRow());
			// Index 0 is the row with id 1.
			rows.deleteRows(new int[] {0});

			// (1,a),(2,b),(3,c) becomes (2,B) after the edit, gains (0,new) and loses id 1, so
			// ordered by id it reads "0 new|2 B|3 c".
			assertEquals("0 new|2 B|3 c", rowsOf(db, "SELECT id, name FROM s5 ORDER BY id"));
		});
	}

	public static void showTableData() throws Exception
	{
		onUI(() -> {
			IServerDatabase db = database("SQLDB");
			db.executeSQLCommand("CREATE TABLE s6 (id INTEGER)").close();
			db.executeSQLCommand("INSERT INTO s6 VALUES (1), (2)").close();

			// an input with grid data: the editor shows the table's rows as it opens
			SQLDMEditorInput input = new SQLDMEditorInput("s6", db, new SqlEditorDocumentProvider("SELECT * FROM \"s6\""));
			// Unlike the inputs from open, this input asks for grid data.
			input.setHasGridData(true);
			page().openEditor(input, SQLEditor.EDITOR_ID);
			waitFor(() -> gridRows() == 2 && "s6".equals(grid().getModel().getTitle()), "the grid shows the table");
			// closeAllEditors(false) closes without saving, so no save prompt blocks the UI
			// thread.
			page().closeAllEditors(false);

			// the DDF Builder's call: a new editor on the table's query, its rows in the grid
			SqlEditorPlugin.getExecutionController().openEditor(page().getWorkbenchWindow(), "s6", db);
			// The editor may open asynchronously, so this waits for it instead of reading the
			// active editor at once.
			waitFor(() -> page().getActiveEditor() instanceof SQLEditor, "the editor opens");
			SQLEditor editor = (SQLEditor) page().getActiveEditor();
			assertEquals("s6", editor.getEditorInput().getName());
			assertEquals("SELECT * FROM \"s6\"", editor.getEditorContents());
			assertSame(db, editor.getDatabase());
			waitFor(() -> gridRows() == 2, "the grid shows the table");
		});
	}

	public static void outline() throws Exception
	{
		onUI(() -> {
			database("SQLDB").executeSQLCommand("CREATE TABLE s7 (id INTEGER)").close();
			// Three statements and one comment line. The comment gets no outline node, so there
			// are three nodes.
			String text = "INSERT INTO s7 VALUES (7);\nSELECT * FROM s7;\n-- a comment\nSELECT COUNT(*) FROM s7;\n";
			SQLEditor editor = open("SQLDB", text);
			// Shows the outline view and takes the page for the active editor, whose control is a
			// tree.
			IContentOutlinePage page = (IContentOutlinePage) ((ContentOutline) page().showView(IPageLayout.ID_OUTLINE)).getCurrentPage();
			Tree tree = (Tree) page.getControl();
			// Statement nodes are the children of the tree's first root item.
			TreeItem[] nodes = tree.getItem(0).getItems();
			assertEquals(3, nodes.length);

			// selecting a node puts the caret on its statement
			SqlNode insert = (SqlNode) nodes[0].getData();
			// The node's text leaves out the statement's closing semicolon.
			assertEquals("INSERT INTO s7 VALUES (7)", insert.getSqlString());
			SqlNode count = (SqlNode) nodes[2].getData();
			page.setSelection(new StructuredSelection(count));
			// The caret lands at the start offset of the statement the node stands for.
			assertEquals(text.indexOf("SELECT COUNT"), ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());

			// the node's menu runs it
			page.setSelection(new StructuredSelection(insert));
			// The menu item is found by its text and selected by sending it a Selection event, as
			// a click would.
			menuItem(tree.getMenu(), "Execute in Text").notifyListeners(SWT.Selection, new Event());
			waitFor(() -> textOutput().contains("INSERT INTO s7 VALUES (7)"), "the node ran");
			assertEquals(1, count(database("SQLDB"), "SELECT COUNT(*) FROM s7"));
		});
	}

	public static void logQueryPlan() throws Exception
	{
		onUI(() -> {
			IServerDatabase db = database("SQLDB");
			db.executeSQLCommand("CREATE TABLE s8 (id INTEGER)").close();
			db.executeSQLCommand("INSERT INTO s8 VALUES (1)").close();
			String text = "SELECT * FROM s8 WHERE id = 1;\nUPDATE s8 SET id = 2;\nINSERT INTO s8 VALUES (3);\n";
			SQLEditor editor = open("SQLDB", text);
			editor.selectAndReveal(0, text.length());
			// A one-element array lets the lambda hand its result back, since a lambda cannot
			// assign a local variable.
			final String[] said = new String[1];
			answer(MessageDialog.class, dialog -> {
				// Records the dialog's label texts before closing it, so the UI thread continues.
				said[0] = labels(dialog.getShell());
				dialog.close();
			});
			SQLEditor.logQueryPlanAction.run();
			waitFor(() -> said[0] != null, "the dialog reports");

			// Cuts the file path out of the message, from the first '/' through ".qpf" (4
			// characters). For "saved in /tmp/p.qpf." this gives "/tmp/p.qpf".
			String name = said[0].substring(said[0].indexOf('/'), said[0].indexOf(".qpf") + 4);
			String plan = new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
			// The plan file lists eligible statements as "--" comment lines: here the SELECT and
			// the UPDATE, but not the INSERT.
			assertTrue(plan, plan.contains("-- SELECT * FROM s8 WHERE id = 1") && plan.contains("-- UPDATE s8 SET id = 2"));
			assertFalse(plan, plan.contains("INSERT"));
			// eligible statements are only prepared
			assertEquals("1", rowsOf(db, "SELECT id FROM s8"));
		});
	}

	public static void textSupport() throws Exception
	{
		onUI(() -> {
			// The text ends in "SEL" with no semicolon, so completion at the document's end has
			// that prefix.
			SQLEditor editor = open("SQLDB", "SELECT 'a' FROM t; -- note\nSEL");
			ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);

			// colouring: keywords, strings, comments
			StyleRange keyword = editor.getTextControl().getStyleRangeAtOffset(0);
			// Offset 0 is the S of SELECT, offset 8 the a inside 'a', and offset 21 the space
			// after "--", which is inside the comment.
			assertEquals(ColorProvider.KEYWORD, keyword.foreground.getRGB());
			assertEquals(ColorProvider.STRING, editor.getTextControl().getStyleRangeAtOffset(8).foreground.getRGB());
			assertEquals(ColorProvider.SINGLE_LINE_COMMENT, editor.getTextControl().getStyleRangeAtOffset(21).foreground.getRGB());

			// content assist proposes the SQL words that start with the text before the caret
			List<String> proposed = new ArrayList<String>();
			// Completion at the document length puts the caret just after "SEL".
			for (ICompletionProposal proposal : new SQLCompletionProcessor().computeCompletionProposals(viewer, viewer.getDocument().getLength()))
				proposed.add(proposal.getDisplayString());
			assertTrue(proposed.toString(), proposed.contains("SELECT"));
			// FROM is not proposed because it does not start with SEL.
			assertFalse(proposed.toString(), proposed.contains("FROM"));

			// the hover tells what the statement's verb does; F1 gives the editor's help context
			SqlTextHover hover = new SqlTextHover();
			// Offset 3 lies inside SELECT, the statement's verb.
			assertTrue(hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, 3)).startsWith("SELECT columns FROM"));
			assertEquals("com.altevio.psql.utilities.ui.sqlEditor", editor.getTextControl().getData("org.eclipse.ui.help"));

			// the preference page sets the words of an outline entry
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(editor.getSite().getShell(),
					"com.altevio.psql.utilities.sqleditor.preferences.SqlEditorPreferencePage", null, null);
			// create builds the pages' controls without opening the dialog, so nothing waits for
			// input.
			dialog.create();
			PreferencePage prefs = (PreferencePage) dialog.getSelectedPage();
			Text words = find(prefs.getControl(), Text.class);
			// The first Text on the page holds the word count, 4 by default.
			assertEquals("4", words.getText());
			words.setText("2");
			// performOk stores the new value in the plug-in's preference store.
			assertTrue(prefs.performOk());
			dialog.close();
			try
			{
				assertEquals(2, SqlEditorPlugin.getDefault().getPreferenceStore().getInt("pref.outline.word.count"));
				// With 2 words, the heading of "SELECT 'a' FROM t" is its first two words with a
				// trailing space.
				assertEquals("SELECT 'a' ", SqlStringParser.getStmtHeading("SELECT 'a' FROM t"));
			}
			finally
			{
				// Restores the count of 4 even if an assertion fails, so later jobs see the
				// default.
				SqlEditorPlugin.getDefault().getPreferenceStore().setValue("pref.outline.word.count", 4);
			}
		});
	}

	public static void gridRowLoading() throws Exception
	{
		onUI(() -> {
			IServerDatabase db = database("SQLDB");
			db.executeSQLCommand("CREATE TABLE many (id INTEGER)").close();
			// Inserts 250 rows, with ids 1 to 250.
			db.executeSQLCommand("INSERT INTO many SELECT X FROM SYSTEM_RANGE(1, 250)").close();
			// A scrollable, updatable statement, the kind the grid model reads from.
			Statement statement = db.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			statement.execute("SELECT * FROM many ORDER BY id");
			ResultSetModel model = new ResultSetModel(db, statement.getResultSet(), "SELECT * FROM many ORDER BY id");
			ResultSetTableModel table = new ResultSetTableModel("many", model);

			// the first view holds 100 rows; later steps read on from where the last one ended
			Object[] first = new ResultSetContentLoader(table, model).loadInitialContent();
			assertEquals(100, first.length);
			assertEquals(1, ((Number) ((Object[]) first[0])[0]).intValue());
			// The bounds are 1-based and inclusive: rows 101 to 150 give 50 rows, starting with id
			// 101.
			List<Object> next = model.getRows(101, 150);
			assertEquals(101, ((Number) ((Object[]) next.get(0))[0]).intValue());
			assertEquals(50, next.size());
			// the rest is counted by the query rewritten to COUNT(*), without its ORDER BY
			assertEquals(100, model.getRemainingRowCount(151));
			model.dispose();
		});
	}

	// ------------------------------------------------------------------ helpers

	private static void onUI(final Job job) throws Exception
	{
		// Carries whatever the job threw out of the Runnable, so it can be rethrown on the calling
		// thread.
		final Throwable[] thrown = new Throwable[1];
		// syncExec blocks the caller until the job has finished on the UI thread.
		display.syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					job.run();
				}
				catch (Throwable t)
				{
					thrown[0] = t;
				}
				finally
				{
					// Runs even when the job fails, closing every editor without saving so the
					// next job starts with none open.
					page().closeAllEditors(false);
				}
			}
		});
		// Rethrows with its own type, so assertion errors and checked exceptions reach the caller
		// unchanged.
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] instanceof Error)
			throw (Error) thrown[0];
	}

	private static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static IServerDatabase database(String name) throws Exception
	{
		// Databases are always taken from the server named "localhost".
		return ServerManager.getManager().getServer("localhost").getDatabase(name);
	}

	/**
	 * A new SQL document on the database, as NewSqlDocAction makes it once the database is chosen.
	 */
	private static SQLEditor open(String db, String text) throws Exception
	{
		// System.nanoTime gives each document a new name, so no earlier input is matched.
		SQLDMEditorInput input = new SQLDMEditorInput("Doc" + System.nanoTime(), database(db), new SqlEditorDocumentProvider(text));
		// Without grid data the editor opens on the text alone, unlike the input in showTableData.
		input.setHasGridData(false);
		SQLEditor editor = (SQLEditor) page().openEditor(input, SQLEditor.EDITOR_ID);
		editor.selectAndReveal(0, 0);
		return editor;
	}

	/**
	 * Spins the event loop until the condition holds, for at most 30 seconds.
	 */
	private static void waitFor(BooleanSupplier condition, String what)
	{
		// Deadline of 30 seconds from the first check.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out: " + what);
			// When no event is waiting, a 50 ms timer makes sure sleep wakes up to recheck a
			// condition that changes without posting an event.
			if (!display.readAndDispatch())
			{
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}

	/**
	 * Acts on the next dialog of the type when it opens within 30 seconds (from inside its event
	 * loop).
	 */
	private static void answer(final Class<?> type, final Consumer<Window> action)
	{
		// First check after 100 ms, then every 100 ms. 300 tries make about 30 seconds.
		display.timerExec(100, new Runnable()
		{
			int tries = 300;

			public void run()
			{
				for (Shell shell : display.getShells())
				{
					// For a JFace window the shell's data is the Window itself. Visibility skips a
					// dialog that exists but is not yet open.
					if (type.isInstance(shell.getData()) && shell.isVisible())
					{
						action.accept((Window) shell.getData());
						// Returning stops the polling, so only the first matching dialog is
						// answered.
						return;
					}
				}
				if (--tries > 0)
					display.timerExec(100, this);
			}
		});
	}

	private static void press(Window dialog, String label)
	{
		// The first button under the shell whose text equals the label gets a Selection event, as
		// a click would send.
		for (Button button : findAll(dialog.getShell(), Button.class))
		{
			if (label.equals(button.getText()))
			{
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	private static MenuItem menuItem(Menu menu, String text)
	{
		// A Show event is sent first, so a menu that fills itself when shown has its items.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
		{
			if (text.equals(item.getText()))
				return item;
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * The texts of the labels under the control, a line each.
	 */
	private static String labels(Control control)
	{
		StringBuilder text = new StringBuilder();
		for (Control c : findAll(control, Control.class))
		{
			// Label texts are always added, and CLabel texts only when not null.
			if (c instanceof Label)
				text.append(((Label) c).getText()).append('\n');
			else if (c instanceof CLabel && ((CLabel) c).getText() != null)
				text.append(((CLabel) c).getText()).append('\n');
		}
		return text.toString();
	}

	private static <T> T find(Control control, Class<T> type)
	{
		// The first match in depth-first order, starting with the control itself.
		List<T> all = findAll(control, type);
		assertFalse("no " + type.getSimpleName(), all.isEmpty());
		return all.get(0);
	}

	private static <T> List<T> findAll(Control control, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// The control itself comes before its children, and each child's subtree is searched in
		// full before the next child.
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
				found.addAll(findAll(child, type));
		}
		return found;
	}

	private static String textOutput()
	{
		TextOutput view = (TextOutput) page().findView(TextOutput.ID);
		// Gives an empty text when the view is not open, so waitFor conditions stay false instead
		// of throwing.
		return view == null ? "" : view.getTextControl().getText();
	}

	private static DataGrid grid()
	{
		return (DataGrid) page().findView(DataGrid.ID);
	}

	private static int gridRows()
	{
		DataGrid grid = grid();
		// -1 means the grid is not ready, which keeps it apart from a grid showing 0 rows.
		if (grid == null || grid.getModel() == null || grid.getViewer().getTable() == null)
			return -1;
		return grid.getViewer().getTable().getItemCount();
	}

	private static boolean loggedMessage(String text)
	{
		synchronized (logged)
		{
			for (String message : logged)
			{
				if (message != null && message.contains(text))
					return true;
			}
			return false;
		}
	}

	private static int count(IDatabase db, String sql) throws Exception
	{
		// Expects a single row with a single column. For example, the COUNT(*) text "0" becomes 0.
		return Integer.parseInt(rowsOf(db, sql));
	}

	/**
	 * The rows of a query: columns separated by a space, rows by |.
	 */
	private static String rowsOf(IDatabase db, String sql) throws Exception
	{
		Statement statement = db.executeSQLCommand(sql);
		try
		{
			ResultSet rs = statement.getResultSet();
			StringBuilder rows = new StringBuilder();
			while (rs.next())
			{
				if (rows.length() > 0)
					rows.append('|');
				// JDBC columns are numbered from 1. Every column after the first is preceded by a
				// space.
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					rows.append(c > 1 ? " " : "").append(rs.getString(c));
			}
			return rows.toString();
		}
		finally
		{
			// The statement is closed even when reading the rows fails.
			statement.close();
		}
	}
}
