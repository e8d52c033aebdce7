/*
 * Runs SQL from editors against a database and sends the results to workbench views: a data grid,
 * a text output, or a newly opened editor. Each public entry point builds an SQLExecutionContext
 * that pairs the source, input and database with one of the inner handlers. executeSQLCommands
 * then submits an SQLExecuter for that context to PCCJobExecutor. The handler gets a finished
 * event per command and posts AsyncUIOps runnables to the display with asyncExec. The query-plan
 * path runs its own progress job instead: it sets QRYPLANOUTPUT to a generated file path, prepares
 * or executes each eligible statement, then clears the variable. A shared ControllerModel holds
 * per-editor and per-window state, which the workbench part and window callbacks and the
 * task-count callback keep in step with the grids.
 */
package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.core.products.IComponent;
import com.altevio.core.products.IProduct;
import com.altevio.core.products.ProductManager;
import com.altevio.core.util.OSUtils;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.BusyIndicatableEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecutionContext;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.psql.utilities.sqleditor.dm.util.SqlPlanClassifier;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Acts both as the workbench part and window listener, through the callbacks below, and as a
 * PCCJobExecutor task-count listener, which the constructor registers.
 */
public class SQLDMExecutionController extends PartAndWindowListenerAdapter implements PCCJobExecutor.SQLTaskCountChangedListener {
    /**
     * Shared by every entry point, inner handler and workbench callback: it holds per-editor info
     * (database, grid model), per-window views and the show-grid flag. The inner handler classes
     * reach it through the enclosing instance.
     */
    private ControllerModel model;

    public SQLDMExecutionController() {
        model = new ControllerModel(this);
        // From here on, each change in a database's running SQL task count reaches
        // sqlTaskCountChanged, which switches that database's grids between read-only and
        // editable.
        PCCJobExecutor.INSTANCE.addSQLTaskCountChangedListener(this);
    }

    public void executeSQLInText(ISQLSource source, String sql) {
        executeSQLInText(source, new String[]{sql});
    }

    /**
     * The context pairs a TextExecutionHandler bound to this source with the source's input.
     * Results therefore go to the text output, and the job is described by the input's name when
     * there is one.
     */
    public void executeSQLInText(ISQLSource source, final String[] sql) {
        if (source.getDatabase() == null) {
            throw new IllegalArgumentException("Database object on ISQLSource is null");
        }
        IEditorInput input = source != null ? source.getEditorInput() : null;
        SQLExecutionContext ctx = new SQLExecutionContext(new TextExecutionHandler(source), source, input, source.getDatabase());
        executeSQLCommands(ctx, sql);
    }

    /**
     * Drops the grid model from the editor's info and empties the data grid of the editor's
     * window, if it has one. An editor the model has no info for is left untouched.
     */
    public void disposeEditorsGridModel(ISQLSource editor) {
        ControllerModel.EditorInfo iEditor = model.getEditorInfo(editor);

        if (iEditor == null) {
            return;
        }

        iEditor.setGridModel(null);

        DataGrid dg = model.getDataGrid(editor.getSite().getWorkbenchWindow(), false);

        if (dg != null) {
            dg.setModel(null);
        }
    }

    /**
     * This is the same default SELECT text that showTableData and openEditor run for a table name.
     */
    public String createDefaultSQLCommand(String tableName) {
        return ControllerSupport.createDefaultSQL(tableName);
    }

    public void executeSQLInGrid(ISQLSource source, String sql) {
        executeSQLInGrid(source, sql, true);
    }

    /**
     * Single-statement form of the query-plan entry point below.
     */
    public void logQueryPlanSQL(ISQLSource source, String sql) {
        logQueryPlanSQL(source, new String[]{sql});
    }

    /**
     * Execute SQL commands with QUERY PLAN logging enabled.
     * <p>
     * Sets the QRYPLANOUTPUT variable to a generated file path, then processes
     * each eligible statement: it is prepared via PreparedStatement, or executed
     * via a regular Statement when the classifier requires execution. After all
     * statements are processed, the QRYPLANOUTPUT variable is cleared to disable
     * query plan logging.</p>
     *
     * @param source      the ISQLSource providing the database context
     * @param sqlCommands the SQL commands to log query plans for
     */
    public void logQueryPlanSQL(ISQLSource source, final String[] sqlCommands) {
        if (source.getDatabase() == null) {
            throw new IllegalArgumentException("Database object on ISQLSource is null");
        }

        // Generate the QRYPLANOUTPUT file path
        String qpFileName = generateQueryPlanFilePath(source.getDatabase());

        // Log entry: DB name, file path, first SQL statement (truncated at 40 chars)
        String dbLogName = source.getDatabase() != null ? source.getDatabase().getName() : "<null>";
        // Only the first command is logged, trimmed and cut at 40 characters plus an ellipsis. For
        // example, a 55-character statement is logged as its first 40 characters followed by three
        // dots. A null array, an empty array or a null first entry logs <empty>.
        String firstSql = (sqlCommands != null && sqlCommands.length > 0 && sqlCommands[0] != null)
                ? sqlCommands[0].trim() : "<empty>";
        if (firstSql.length() > 40) {
            firstSql = firstSql.substring(0, 40) + "...";
        }
        SqlEditorPlugin.getDefault().logInfo(
                "LogQueryPlan: Preparing for DB='" + dbLogName + "', file='" + qpFileName
                        + "', FirstSQL='" + firstSql + "'");

        IEditorInput input = source != null ? source.getEditorInput() : null;

        // The handler carries the generated file name, so executeLogQueryPlanCommands can read it
        // back from the context's listener.
        SQLExecutionContext ctx = new SQLExecutionContext(
                new LogQueryPlanExecutionHandler(source, qpFileName),
                source, input, source.getDatabase());

        executeLogQueryPlanCommands(ctx, sqlCommands);
    }

    /**
     * showDM is handed to UpdateGridViewOp when a result set arrives. The null table name means no
     * title is supplied if the handler takes its OpenEditorOp branch.
     */
    public void executeSQLInGrid(ISQLSource source, String sql, boolean showDM) {
        if (source.getDatabase() == null) {
            throw new IllegalArgumentException("Database object on ISQLSource is null");
        }

        GridExecutionHandler handler = new GridExecutionHandler(null, showDM);
        IEditorInput input = source != null ? source.getEditorInput() : null;
        SQLExecutionContext ctx = new SQLExecutionContext(handler, source, input, source.getDatabase());
        executeSQLCommands(ctx, new String[]{sql});
    }

    public void executeSQLInGrid(ISQLSource source, IDatabase db, String sql) {
        // Falls back to the active editor. An active editor that is not an ISQLSource, or none,
        // leaves source null.
        if (source == null) {
            IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IEditorPart editor = win.getActivePage().getActiveEditor();
            source = editor instanceof ISQLSource ? (ISQLSource)editor : null;
        }

        String tableName = null;

        // A table name is taken only when no SQL source was found. If the active part is a
        // DataGrid, its current model's title names the table for the OpenEditorOp branch of the
        // handler.
        if (source == null) {
            IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

            if (part instanceof DataGrid) {
                IDataGridModel model = ((DataGrid) part).getModel();
                tableName = model.getTitle();
            }
        }

        GridExecutionHandler handler = new GridExecutionHandler(tableName, true);

        IEditorInput input = source != null ? source.getEditorInput() : null;
        SQLExecutionContext ctx = new SQLExecutionContext(handler, source, input, db);
        executeSQLCommands(ctx, new String[]{sql});
    }

    /**
     * Runs the SQL for the grid of the active editor (ResultSetContentProvider's refresh).
     */
    public void executeSQLInGrid(IDatabase db, String sql) {
        executeSQLInGrid(null, db, sql);
    }

    /**
     * Calls getWindowInfo only for its effect on the model and discards the result, as the two
     * execute methods do.
     */
    public void registerWindow(IWorkbenchWindow win) {
        model.getWindowInfo(win);
    }

    public void showTableData(ISQLSource editor, IEditorInput input, String selectedTableName, IDatabase db) {
        ShowTableDataHandler handler = new ShowTableDataHandler();
        SQLExecutionContext context = new SQLExecutionContext(handler, editor, input, db);
        // Marks the request as coming from an open action. ShowTableDataHandler hands the fetched
        // rows to a ShowDataOp keyed by the input, which is why the three-argument form can pass a
        // null editor.
        context.setFromOpenAction(true);
        String[] sqlCmds = new String[]{ControllerSupport.createDefaultSQL(selectedTableName)};
        executeSQLCommands(context, sqlCmds);
    }

    /**
     * Shows the table's rows for an editor input that has no editor yet (SQLEditor.init).
     */
    public void showTableData(IEditorInput input, String selectedTableName, IDatabase db) {
        showTableData(null, input, selectedTableName, db);
    }

    /**
     * Opens a new workbench window with the given perspective id and loads the table into it. Any
     * failure, including the window failing to open, is logged and not rethrown.
     */
    public void openEditorOtherWindow(String tableName, IDatabase db) {
        try {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow win = workbench.openWorkbenchWindow("com.altevio.psql.utlitites.sqleditor.dm.SQLEditorPerspective", null);
            openEditor(win, tableName, db);
        } catch (Exception e) {
            ControllerSupport.logError(e);
        }
    }

    public void openEditor(IWorkbenchWindow targetWindow, String tableName, IDatabase db) {
        GridExecutionHandler handler = new GridExecutionHandler(tableName, true);
        // The context has a window and its active page but no editor and no input.
        // GridExecutionHandler therefore takes its OpenEditorOp branch, and the job description is
        // built from the SQL text rather than from an input name.
        SQLExecutionContext context = new SQLExecutionContext(targetWindow, targetWindow != null ? targetWindow.getActivePage() : null, handler, null, null, db);
        context.setFromOpenAction(true);
        String defaultSQL = ControllerSupport.createDefaultSQL(tableName);
        String[] sql = new String[1];
        sql[0] = defaultSQL;
        executeSQLCommands(context, sql);
    }

    /**
     * syncExec blocks the calling thread until the UI thread has applied the change. A database's
     * grids are read-only while its task count is above zero: a count of 1 locks them, and a later
     * drop to 0 releases them.
     */
    public void sqlTaskCountChanged(final IDatabase database, final int sqlTaskCount, final Object originator) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                model.setDataGridReadonly(database, sqlTaskCount > 0, originator);
            }
        });
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        // An SQL editor gets its database filled in from its stored info. If that info is not
        // there yet, the lookup is repeated in an asyncExec runnable after the current UI event
        // has finished.
        if (part instanceof ISQLSource) {
            final ISQLSource editor = (ISQLSource) part;
            final ControllerModel.EditorInfo eInfo = model.getEditorInfo(editor);

            if (eInfo != null) {
                setEditorDatabase(editor, eInfo);
            } else {
                // The EditorInfo should not be null at this point, however, if by some
                // chance it is, schedule an async exec to populate the editor's
                // database field

                Display.getCurrent().asyncExec(new Runnable() {
                    public void run() {
                        ControllerModel.EditorInfo eInfo = model.getEditorInfo(editor);
                        setEditorDatabase(editor, eInfo);
                    }
                });
            }
        } else if (part instanceof DataGrid && !model.getShowGrid()) {
            final DataGrid dg = (DataGrid) part;
            IEditorPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

            Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                    populateDataGrid(dg, activePart);
                    model.setShowGrid(true);
                }
            });
        }
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        // Activating an editor swaps the grid over to that editor's model. Activating an editor
        // that is not an SQL source leaves populateDataGrid with a null model, which empties the
        // grid.
        if (part instanceof ISQLSource) {
            final ISQLSource editor = (ISQLSource) part;
            final ControllerModel.EditorInfo eInfo = model.getEditorInfo(editor);

            if (eInfo != null) {
                populateDataGrid(null, (IEditorPart) part);
            } else {
                // getEditorInfo may not yet return an EditorInfo for the editor,
                // so check for null before doing actual work and repopulate the
                // grid in an asyncExec runnable instead.

                Display.getCurrent().asyncExec(new Runnable() {
                    public void run() {
                        populateDataGrid(null, (IEditorPart) part);
                    }
                });
            }
        } else if (part instanceof IEditorPart) {
            populateDataGrid(null, (IEditorPart) part);
        }
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        // Each kind of closed part clears its own slot in the model. For an SQL editor, the
        // window's grid is emptied only when isLastEditor finds no other editor that still holds
        // grid data.
        if (part instanceof DataGrid) {
            model.dataGridClosed(part);
        } else if (part instanceof TextOutput) {
            IWorkbenchWindow win = part.getSite().getWorkbenchWindow();
            model.setTextOutputView(win, null);
        } else if (part instanceof ISQLSource) {
            ISQLSource sqlSource = (ISQLSource) part;
            model.removeEditorInfo(sqlSource);
            DataGrid dg = model.getDataGrid(sqlSource.getSite().getWorkbenchWindow(), false);

            if (dg != null) {
                if (isLastEditor((IEditorPart) part)) {
                    dg.setModel(null);
                }
            }
        }
    }

    /**
     * Fills in a database only when the editor has grid data and no database yet, so an existing
     * database is never overwritten. Null info does nothing.
     */
    private void setEditorDatabase(ISQLSource editor, ControllerModel.EditorInfo eInfo) {
        if (eInfo != null) {
            if (editor.hasGridData() && editor.getDatabase() == null) {
                editor.setDatabase(eInfo.getDatabase());
            }
        }
    }

    /**
     * Returns true when no other instantiated SQL editor on the page of excludePart holds grid
     * data. It also returns true when that page or its active editor is null, because the scan is
     * then skipped. getEditor(false) does not restore editors, so unrestored ones come back null
     * and fail the instanceof test.
     */
    private boolean isLastEditor(IEditorPart excludePart) {
        // only detach the model if no editor other than the excludePart still holds grid data
        boolean activeEditor = false;
        IWorkbenchPage activePage = excludePart.getEditorSite().getPage();
        if (activePage != null && activePage.getActiveEditor() != null) {
            // look for another SQL editor that still holds grid data
            IEditorReference[] editorReferences = activePage.getEditorReferences();
            for (IEditorReference ref : editorReferences) {
                IEditorPart part = ref.getEditor(false);
                if (part != excludePart && part instanceof ISQLSource) {
                    ISQLSource sqlSource = (ISQLSource) part;
                    if (sqlSource.hasGridData()) {
                        activeEditor = true;
                        break;
                    }
                }
            }
        }
        if (!activeEditor) {
            return true;
        }
        return false;
    }

    @Override
    public void windowClosed(IWorkbenchWindow win) {
        model.removeWindow(win);
    }

    /**
     * Takes the grid model from the editor's info and picks the grid: the one passed in, or else
     * the window's grid if it is showing. It then installs the model. The local name model shadows
     * the ControllerModel field, which is reached as this.model.
     */
    private void populateDataGrid(DataGrid dg, IEditorPart activePart) {
        IDataGridModel model = null;

        if (activePart != null) {
            if (activePart instanceof ISQLSource) {
                ISQLSource editor = (ISQLSource) activePart;
                ControllerModel.EditorInfo eInfo = this.model.getEditorInfo(editor);
                // A model is used only when the editor reports grid data and has info. Otherwise
                // model stays null and the grid is emptied below.
                if (editor.hasGridData() && eInfo != null) {
                    model = eInfo.getGridModel();
                }
            }
        }

        if (dg == null) {
            if (this.model.isDataGridShowing(activePart.getSite().getWorkbenchWindow())) {
                dg = this.model.getDataGrid(activePart.getSite().getWorkbenchWindow());
            }
        }

        if (dg != null) {
            dg.setModel(model);

            // Grid models stored in editor info are cast to ResultSetTableModel. A model that is
            // not read-only on its own is locked while any SQL task runs in its database, matching
            // what sqlTaskCountChanged does later.
            if (model != null) {
                ResultSetTableModel tm = (ResultSetTableModel) model;
                IDatabase dbase = tm.getModel().getDatabase();

                if (!tm.isReadOnly()) {
                    dg.setReadonly(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(dbase));
                }
            }

            // The dataModel gets populated at the end of
            // the fetching work so the dg displays a please wait message
            // for the loading period
            if (activePart instanceof BusyIndicatableEditor) {
                BusyIndicatableEditor bie = (BusyIndicatableEditor) activePart;

                if (bie.isBackgroundTaskRunning()) {
                    dg.showFetchingDataMsg();
                }
            }
        }
    }

    /**
     * Common path for grid, text and table-data requests. It registers the active window in the
     * model, marks the editor busy, and wraps the commands in an SQLExecuter whose only listener
     * is the context's handler before submitting it. A non-null editor must be a
     * BusyIndicatableEditor or the cast fails; the handlers clear the busy flag when results
     * arrive.
     */
    private void executeSQLCommands(SQLExecutionContext ctx, String[] sqlCommands) {
        IWorkbenchWindow aw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        model.getWindowInfo(aw);

        if (ctx.getEditor() != null) {
            BusyIndicatableEditor bie = (BusyIndicatableEditor) ctx.getEditor();
            bie.setBackgroundTaskRunning(true);
        }

        SQLExecuter exec = new SQLExecuter(ctx, sqlCommands);
        exec.addExecutionListener(ctx.getExecutionListener());

        String jobDesc = getJobDescription(ctx, exec);
        PCCJobExecutor.JobContext jobCtx = new PCCJobExecutor.JobContext(ctx.getDatabase(), null, false, false, jobDesc);
        PCCJobExecutor.INSTANCE.executeSQLJob(exec, jobCtx);

        // Handlers that need a grid get the fetching message at once; contexts without a window
        // skip it.
        if (ctx.getExecutionListener().requiresDataGrid() && ctx.getWindow() != null) {
            showDataGridFetching(ctx.getWindow());
        }
    }

    /**
     * Uses the editor input's name when there is an input. With no input (openEditor, or a null
     * source) the description is built from the command text.
     */
    private String getJobDescription(SQLExecutionContext ctx, SQLExecuter exec) {
        IEditorInput inp = ctx.getInput();
        String desc = null;

        if (inp != null) {
            desc = JobDescUtil.getExecutingSQLDesc(inp.getName());
        } else {
            desc = JobDescUtil.getExecutingSQLCommandsDesc(exec.getSQLCommandsAsString());
        }

        return desc;
    }

    // -------------------------------------------------------------------------
    // Query Plan Logging
    // -------------------------------------------------------------------------

    /**
     * Execute SQL commands with QUERY PLAN output enabled as a single
     * progress-monitored job.
     * <p>
     * One Statement is reused for the SET, the eligible statements and the
     * final clear. Eligible statements are prepared via PreparedStatement, or
     * executed when the classifier requires it. If QRYPLANOUTPUT was enabled,
     * it is cleared again in the finally block.</p>
     *
     * @param ctx         the SQLExecutionContext (already wired with LogQueryPlanExecutionHandler)
     * @param sqlCommands the SQL commands to execute with plan logging
     */
    private void executeLogQueryPlanCommands(final SQLExecutionContext ctx, final String[] sqlCommands) {
        // Registers the window and marks the editor busy as executeSQLCommands does, but the
        // commands are run by the runnable below rather than by SQLExecuter.
        IWorkbenchWindow aw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        model.getWindowInfo(aw);

        if (ctx.getEditor() != null) {
            BusyIndicatableEditor bie = (BusyIndicatableEditor) ctx.getEditor();
            bie.setBackgroundTaskRunning(true);
        }

        // logQueryPlanSQL built this context, so its listener is a LogQueryPlanExecutionHandler
        // that holds the file name.
        final LogQueryPlanExecutionHandler lqpHandler = (LogQueryPlanExecutionHandler) ctx.getExecutionListener();
        final String qpFileName = lqpHandler.getQueryPlanFileName();

        // Build a combined command array:
        // [0] = "SET QRYPLANOUTPUT='<path>'"
        // [1..N] = user SQL statements
        // [N+1] = "SET QRYPLANOUTPUT=''"
        int totalCommands = sqlCommands != null ? (sqlCommands.length + 2) : 2;
        // Null and blank commands are dropped while building the list, so the list can end up
        // shorter than totalCommands, which only serves as its initial capacity.
        List combinedCommands = new ArrayList(totalCommands);
        // single quotes in the path are doubled for the SQL string literal
        String quotedFileName = qpFileName != null ? qpFileName.replace("'", "''") : null;
        combinedCommands.add("SET QRYPLANOUTPUT='" + quotedFileName + "'");
        if (sqlCommands != null) {
            for (int i = 0; i < sqlCommands.length; i++) {
                if (sqlCommands[i] != null && sqlCommands[i].trim().length() > 0) {
                    combinedCommands.add(sqlCommands[i]);
                }
            }
        }
        combinedCommands.add("SET QRYPLANOUTPUT=''");

        // Log entry: statement count, file path, first SQL statement (truncated at 60 chars)
        String logFirstSql = (sqlCommands != null && sqlCommands.length > 0 && sqlCommands[0] != null)
                ? sqlCommands[0].trim() : "<empty>";
        if (logFirstSql.length() > 60) {
            logFirstSql = logFirstSql.substring(0, 60) + "...";
        }
        // Subtracting the SET and clear entries gives the number of non-blank statements, not the
        // number of eligible ones.
        SqlEditorPlugin.getDefault().logInfo(
                "LogQueryPlan: Starting execution of " + (combinedCommands.size() - 2)
                        + " statements. SET file='" + qpFileName + "', FirstSQL='" + logFirstSql + "'");

        final String[] commandsArray = (String[]) combinedCommands.toArray(
                new String[combinedCommands.size()]);

        // Capture ctx in a final reference for use in the IRunnableWithProgress inner class
        final SQLExecutionContext finalContext = ctx;

        // Calculate total work units for the progress dialog:
        // 1 (for SET QRYPLANOUTPUT) + number of eligible statements + 1 (for SET QRYPLANOUTPUT='')
        int eligibleCount = 0;
        if (sqlCommands != null) {
            for (int i = 0; i < sqlCommands.length; i++) {
                if (sqlCommands[i] != null && SqlPlanClassifier.isEligible(sqlCommands[i])) {
                    eligibleCount++;
                }
            }
        }
        // Take three inputs where one is blank and one of the other two is eligible. They give 1 +
        // 1 + 1 = 3 work units, while commandsArray holds 4 entries.
        int totalWork = 1 + eligibleCount + 1;

        PCCJobExecutor.JobContext jobCtx = new PCCJobExecutor.JobContext(
                finalContext.getDatabase(),
                null,
                false,
                false,
                "Generating Query Plan",
                "Generating Query Plan for selected SQL",
                false,
                totalWork);

        // Runs inside the PCCJobExecutor job. It uses one Statement on the context's database,
        // reports each command through dispatchCommandFinished, and fires completion in finally on
        // every exit.
        PCCJobExecutor.INSTANCE.executeSQLJob(new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                Statement stmt = null;
                PreparedStatement ps = null;
                List preparedStmts = new ArrayList();
                LogQueryPlanExecutionHandler lqpListener =
                        (LogQueryPlanExecutionHandler) finalContext.getExecutionListener();
                DBException firstError = null;
                // An SQLExecuter with no commands serves only as the event source. Listeners can
                // then reach the context through getSource().getExecutionContext(), as the
                // handlers in this class do.
                SQLExecuter dummyExec = new SQLExecuter(finalContext, new String[0]);
                // Set only after the SET succeeds; it decides whether finally issues a second
                // clear.
                boolean qpEnabled = false;

                try {
                    // One Statement for all operations (SET, statements, SET cleanup)
                    stmt = finalContext.getDatabase().createStatement(
                            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

                    // SET QRYPLANOUTPUT (fatal on failure) — work unit 1
                    String setCmd = commandsArray[0];
                    try {
                        stmt.execute(setCmd);
                        qpEnabled = true;
                        dispatchCommandFinished(finalContext, dummyExec, setCmd, null);
                        monitor.subTask("QRYPLANOUTPUT enabled");
                        monitor.worked(1);
                    } catch (Exception ex) {
                        firstError = ex instanceof DBException ? (DBException) ex : new DBException(ex);
                        dispatchCommandFinished(finalContext, dummyExec, setCmd, firstError);
                        monitor.worked(1);
                        return;
                    }

                    // Execute eligible statements — work units 2..N+1
                    for (int i = 1; i < commandsArray.length - 1; i++) {
                        String cmd = commandsArray[i];
                        if (cmd == null || cmd.trim().length() == 0) continue;

                        try {
                            SqlPlanClassifier.SqlPlanKind kind = SqlPlanClassifier.classify(cmd);

                            // Ineligible statements are skipped without using a work unit, which
                            // matches the eligibleCount behind totalWork.
                            if (!SqlPlanClassifier.isEligible(cmd)) {
                                // not eligible for a query plan — skip
                                continue;
                            }

                            // Update sub-task text with the SQL being processed (truncated to 60 chars)
                            String subTaskText = cmd.trim();
                            if (subTaskText.length() > 60) {
                                subTaskText = subTaskText.substring(0, 60) + "...";
                            }
                            monitor.subTask("Processing: " + subTaskText);

                            // Kinds the classifier marks as needing execution run on the shared
                            // Statement. All others are only prepared, never executed, and each
                            // PreparedStatement stays open in preparedStmts until after the clear.
                            if (SqlPlanClassifier.requiresExecution(kind)) {
                                stmt.execute(cmd);
                                dispatchCommandFinished(finalContext, dummyExec, cmd, null);
                                monitor.worked(1);
                            } else {
                                // PreparedStatement path
                                ps = finalContext.getDatabase().createPreparedStatement(
                                        cmd, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                                preparedStmts.add(ps);
                                dispatchCommandFinished(finalContext, dummyExec, cmd, null);
                                monitor.worked(1);
                            }
                        } catch (DBException dbe) {
                            // A failing statement is reported and counted as worked, and the loop
                            // moves on to the next one. firstError is reassigned on each such
                            // failure.
                            firstError = dbe;
                            dispatchCommandFinished(finalContext, dummyExec, cmd, dbe);
                            monitor.worked(1);
                            // continue with next statement
                        } catch (Exception ex) {
                            firstError = new DBException(ex);
                            dispatchCommandFinished(finalContext, dummyExec, cmd, firstError);
                            monitor.worked(1);
                            // continue with next statement
                        }
                    }

                    // SET QRYPLANOUTPUT='' (non-fatal) — last work unit
                    String clearCmd = commandsArray[commandsArray.length - 1];
                    try {
                        stmt.execute(clearCmd);
                        dispatchCommandFinished(finalContext, dummyExec, clearCmd, null);
                        monitor.subTask("QRYPLANOUTPUT cleared");
                        monitor.worked(1);
                    } catch (Exception ex) {
                        DBException clearErr = ex instanceof DBException ? (DBException) ex : new DBException(ex);
                        dispatchCommandFinished(finalContext, dummyExec, clearCmd, clearErr);
                        if (firstError == null) firstError = clearErr;
                        monitor.worked(1);
                    }

                    // Close PreparedStatements in LIFO order
                    for (int i = preparedStmts.size() - 1; i >= 0; i--) {
                        try { ((PreparedStatement) preparedStmts.get(i)).close(); } catch (Exception ignore) {}
                    }
                } catch (Exception e) {
                    // Failures outside the per-command try blocks, such as createStatement
                    // throwing, are reported against the SET command text.
                    DBException runErr = e instanceof DBException ? (DBException) e : new DBException(e);
                    if (firstError == null) firstError = runErr;
                    dispatchCommandFinished(finalContext, dummyExec, commandsArray[0], runErr);
                } finally {
                    // Close the single reused Statement
                    try { if (stmt != null) stmt.close(); } catch (Exception ignore) {}

                    // Clear QRYPLANOUTPUT again on a fresh Statement if it was enabled
                    if (qpEnabled) {
                        try {
                            Statement cleanupStmt = finalContext.getDatabase().createStatement(
                                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                            try {
                                cleanupStmt.execute("SET QRYPLANOUTPUT=''");
                            } finally {
                                try { cleanupStmt.close(); } catch (Exception ignore) {}
                            }
                        } catch (Exception ignore) {}
                    }

                    // Fire sqlCommandsExecutionCompleted on the listener
                    lqpListener.sqlCommandsExecutionCompleted(
                            new ExecutionEvent(dummyExec, finalContext.getDatabase()));
                }
            }

            // Wraps one command's outcome in an ExecutionFinishedEvent with a null statement, so
            // listeners get no result set. The event goes to the context's listener on the job's
            // thread.
            private void dispatchCommandFinished(SQLExecutionContext c, SQLExecuter e,
                                                  String sql, Exception err) {
                ExecutionFinishedEvent event = new ExecutionFinishedEvent(
                        e, c.getDatabase(), null, sql, err);
                c.getExecutionListener().sqlCommandExecutionFinished(event);
            }
        }, jobCtx);
    }

    /**
     * Generates a QRYPLANOUTPUT file path of the form
     * {@code <user>-<database>-<timestamp>.qpf} in the engine's logs directory,
     * resolved via {@link ProductManager#getProduct(String, String)}.
     * Falls back to a bare filename if the directory cannot be resolved, in which
     * case a diagnostic is logged via {@link SqlEditorPlugin#getDefault()}.
     * <p>
     * The timestamp has millisecond resolution, so calls from the same user and
     * database within the same millisecond produce the same filename.</p>
     *
     * @param database the database to scope the filename with, for uniqueness
     * @return the query plan output file path (full path when resolvable, bare
     *         filename otherwise)
     */
    private String generateQueryPlanFilePath(IDatabase database) {
        // The yyyy-MM-dd_HH-mm-ss.SSS pattern uses dashes, an underscore and a dot but no colons,
        // so it is not passed through sanitizeFileName.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS").format(new Date());
        String userName = System.getProperty("user.name", "unknown");
        String dbName = database != null ? database.getName() : "unknown";

        // Sanitize for use in a file name (replace common filesystem-illegal
        // chars). Applied to both user and database names.
        userName = sanitizeFileName(userName);
        dbName = sanitizeFileName(dbName);

        String fileName = userName + "-" + dbName + "-" + timestamp + ".qpf";

        // Resolve the engine's logs directory via ProductManager:
        // "logs" on Windows, "log" elsewhere, below the component's data directory.
        try {
            // The first component with a non-empty data directory wins and its path is returned at
            // once; the logs directory is not created here. If the product or a usable component
            // is missing, an IllegalStateException is logged and the bare name is returned.
            IProduct zen = ProductManager.getProduct("com.altevio.psql", "9.0.0");
            if (zen != null) {
                IComponent[] components = zen.getComponents();
                if (components != null) {
                    for (int i = 0; i < components.length; i++) {
                        String dataDir = components[i].getDataDirectory();
                        if (dataDir != null && dataDir.length() > 0) {
                            File engineRoot = new File(dataDir);
                            File logsDir = new File(engineRoot, OSUtils.isWindows() ? "logs" : "log");
                            return new File(logsDir, fileName).getPath();
                        }
                    }
                }
            }
            SqlEditorPlugin.getDefault().log(new IllegalStateException(
                    "Unable to resolve Zen logs directory from ProductManager; using bare filename for query plan output."));
        } catch (Throwable t) {
            // Log the problem and fall through to the bare filename
            SqlEditorPlugin.getDefault().log(t);
        }

        return fileName;
    }

    /**
     * Sanitizes a string for use as a filename component by replacing
     * filesystem-illegal characters with underscores.
     *
     * @param name the string to sanitize
     * @return sanitized string safe for filename use
     */
    private String sanitizeFileName(String name) {
        // Null maps to unknown, matching the fallback used for a missing database or user name.
        if (name == null) {
            return "unknown";
        }
        // Replace filesystem-illegal characters: \ / : * ? " < > |
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * When the window has no grid, no message is shown.
     */
    private void showDataGridFetching(IWorkbenchWindow aw) {
        DataGrid dg = model.getDataGrid(aw);

        if (dg != null) {
            dg.showFetchingDataMsg();
        }
    }

    /**
     * Handles grid requests. requiresDataGrid makes executeSQLCommands show the fetching message,
     * and each finished command is routed by its outcome.
     */
    class GridExecutionHandler extends SQLExecutionAdapter {
        private String tableName;
        private boolean showDM;

        GridExecutionHandler(String tableName, boolean showDM) {
            this.tableName = tableName;
            this.showDM = showDM;
        }

        public boolean requiresDataGrid() {
            return true;
        }

        /**
         * Synchronized on the handler, so events for one request are routed one at a time. An
         * error goes to ErrorNotifier. With no editor, OpenEditorOp gets the table name; with an
         * editor, a result set updates the grid, and otherwise the output goes to the text view.
         * The busy flag is cleared right after posting, before the UI has run the op.
         */
        public synchronized void sqlCommandExecutionFinished(ExecutionFinishedEvent e) {
            SQLExecutionContext ctx = e.getSource().getExecutionContext();
            Runnable op;

            if (e.getException() != null) {
                op = new AsyncUIOps.ErrorNotifier(e.getException());
            } else {
                if (ctx.getEditor() == null) {
                    op = new AsyncUIOps.OpenEditorOp(model, e, tableName);
                } else {
                    ResultSet rs = ControllerSupport.getResultSet(e.getStatement());

                    if (rs != null) {
                        op = new AsyncUIOps.UpdateGridViewOp(model, e, ctx.getEditor(), showDM);
                    } else {
                        op = new AsyncUIOps.UpdateTextViewOp(ctx, null, model,
                                e.getDatabase(), e.getStatement(), e.getSQLCommand(), null, true);
                    }
                }
            }

            PlatformUI.getWorkbench().getDisplay().asyncExec(op);

            if (ctx.getEditor() instanceof BusyIndicatableEditor) {
                BusyIndicatableEditor editor = (BusyIndicatableEditor) ctx.getEditor();
                editor.setBackgroundTaskRunning(false);
            }
        }

        @Override
        public synchronized void sqlCommandsExecutionErrored(ExecutionFinishedEvent finishedEvent) {
            SQLExecutionContext ctx = finishedEvent.getSource().getExecutionContext();
            if (finishedEvent.getException() != null) {
                new AsyncUIOps.UpdateTextViewOp(ctx, null, model,
                        finishedEvent.getDatabase(),
                        finishedEvent.getStatement(),
                        finishedEvent.getSQLCommand(),
                        finishedEvent.getException(), true).run();
            }
        }
    }

    /**
     * Handles showTableData. Like the grid handler it needs a grid, but successful results always
     * go to a ShowDataOp keyed by the context's input, which works even with no editor.
     */
    class ShowTableDataHandler extends SQLExecutionAdapter {
        public boolean requiresDataGrid() {
            return true;
        }

        @Override
        public void sqlCommandExecutionFinished(ExecutionFinishedEvent e) {
            Runnable op;
            SQLExecutionContext ctx = e.getSource().getExecutionContext();

            if (e.getException() != null) {
                op = new AsyncUIOps.ErrorNotifier(e.getException());
            } else {
                op = new AsyncUIOps.ShowDataOp(model, e, ctx.getInput());
            }

            PlatformUI.getWorkbench().getDisplay().asyncExec(op);

            if (e.getSource().getExecutionContext().getEditor() instanceof BusyIndicatableEditor) {
                BusyIndicatableEditor editor = (BusyIndicatableEditor) e.getSource().getExecutionContext().getEditor();
                editor.setBackgroundTaskRunning(false);
            }
        }
    }

    /**
     * Handles text runs. Unlike the grid handlers, it clears the busy flag only once, in
     * sqlCommandsExecutionCompleted.
     */
    public class TextExecutionHandler extends SQLExecutionAdapter {
        private ISQLSource editor;

        TextExecutionHandler(ISQLSource editor) {
            this.editor = editor;
        }

        public synchronized void sqlCommandExecutionFinished(ExecutionFinishedEvent finishedEvent) {
            SQLExecutionContext ctx = finishedEvent.getSource().getExecutionContext();

            if (finishedEvent.getException() != null) {
                Runnable op = new AsyncUIOps.ErrorNotifier(finishedEvent.getException());
                PlatformUI.getWorkbench().getDisplay().asyncExec(op);
            } else {
                // A fresh lock for each event. Holding it while posting means any notify on it
                // must wait until sync.wait() releases the monitor, so a notification cannot be
                // lost. The calling thread stays blocked until sync is notified; an interrupt just
                // ends the wait.
                Object sync = new Object();

                synchronized (sync) {
                    Runnable op = new AsyncUIOps.UpdateTextViewOp(ctx, sync, model,
                            finishedEvent.getDatabase(),
                            finishedEvent.getStatement(),
                            finishedEvent.getSQLCommand());
                    PlatformUI.getWorkbench().getDisplay().asyncExec(op);

                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        @Override
        public void sqlCommandsExecutionErrored(ExecutionFinishedEvent finishedEvent) {
            SQLExecuter source = finishedEvent.getSource();
            SQLExecutionContext ctx = source.getExecutionContext();
            if (finishedEvent.getException() != null) {
                new AsyncUIOps.UpdateTextViewOp(ctx, null, model,
                        finishedEvent.getDatabase(),
                        finishedEvent.getStatement(),
                        finishedEvent.getSQLCommand(), finishedEvent.getException()).run();
            }
        }

        @Override
        public void sqlCommandsExecutionCompleted(ExecutionEvent e) {
            if (editor instanceof BusyIndicatableEditor) {
                BusyIndicatableEditor bie = (BusyIndicatableEditor) editor;
                bie.setBackgroundTaskRunning(false);
            }
        }
    }
}
