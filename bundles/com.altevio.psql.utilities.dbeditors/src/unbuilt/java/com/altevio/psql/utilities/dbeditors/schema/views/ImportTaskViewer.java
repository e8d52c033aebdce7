/*
 * Runs a schema import inside a wizard page. A viewer shows progress while a task reads an SQL
 * script file statement by statement and executes each statement against the database helper held
 * by the wizard model. Plain lines run directly, and lines between multi-line start and end
 * comments are joined and run as one statement. Section comments switch the entity used to tag
 * later messages. Each progress, warning and error message is stored in the model and also
 * appended to the viewer's status text, and the page is marked complete when the task ends.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.schema.ImportSchemaWizard;
import com.altevio.psql.utilities.dbeditors.schema.ImportStartWizardPage;
import com.altevio.psql.utilities.dbeditors.schema.model.DatabaseEntity;
import com.altevio.psql.utilities.dbeditors.schema.model.ImportSchemaWizardModel;
import com.altevio.psql.utilities.dbeditors.schema.model.StatusExt;
import com.altevio.psql.utilities.dbeditors.schema.util.DatabaseHelper;
import com.altevio.psql.utilities.dbeditors.schema.util.ProgressTask;
import com.altevio.psql.utilities.dbeditors.schema.util.SQLScriptReader;
import com.altevio.psql.utilities.dbeditors.schema.util.SQLScriptWriter;
import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;
import com.altevio.ui.util.EncodingUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public class ImportTaskViewer extends TaskProgressViewer {

    private ImportStartWizardPage wizardPage;
    private ImportTask importTask;
    private ImportSchemaWizardModel model;

    public ImportTaskViewer(Composite parent,
                            ImportStartWizardPage wizardPage) {
        super(
                parent, 
                Messages.ImportSchemaWizard_Import_Heading.get(),
                Messages.ImportSchemaWizard_Import_Start_Label.get(),
                Messages.ImportSchemaWizard_Import_Stop_Label.get(),
                null,
                Messages.ImportSchemaWizard_StartPage_Note_Msg.get());
        this.wizardPage = wizardPage;
        this.model = (ImportSchemaWizardModel) wizardPage.getModel();
        String sqlText = ""; //$NON-NLS-1$
        SqlStringParser.getAllSqlStrings(sqlText);
    }

    /**
     * Marks the wizard page complete so the wizard can move on once the import task is done.
     */
    @Override
    protected void taskCompleted() {
        wizardPage.setPageComplete(true);
    }


    /**
     * Creates the import task once and reuses it, so the constructor's read of the script header
     * into the model happens only on the first request.
     */
    @Override
    protected ProgressTask getProgressTask() {
        if (importTask == null)
            importTask = new ImportTask();
        return importTask;
    }

    /**
     * Holds the script reader and the entity being imported. getTotalWork and run share the
     * reader, and run closes and clears it at its end.
     */
    class ImportTask implements ProgressTask {

        private SQLScriptReader reader;
        private DatabaseEntity currentEntity;

        /**
         * Opens the chosen input file up front to copy the exporting database name and the file
         * encoding from the script into the model. On failure the error is only logged and reader
         * stays null, to be opened again later.
         */
        ImportTask() {
            File inFile = wizardPage.getInFile();
            try {
                reader = new SQLScriptReader(inFile);
                model.setExportDBName(reader.getExportDBName());
                model.setFileEncoding(reader.getOutputFileEncoding());
            } catch (Exception e) {
                DBEditorsPlugin.getDefault().log(e);
            }
        }

        public String getTaskName() {
            return Messages.ImportSchemaWizard_Import_ProgressBar_Label.get();
        }

        public int getTotalWork() {
            try {
                // Opens the reader lazily if the constructor failed or a previous run closed it.
                // Any failure yields zero total work instead of an exception.
                if (reader == null)
                    reader = new SQLScriptReader(wizardPage.getInFile());
                return reader.countLines();
            } catch (Exception e) {
                return 0;
            }
        }

        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

            DatabaseHelper databaseHelper = model.getDatabaseHelper();
            // Clears the stop flag so that a stop from an earlier run does not end this one.
            stopped = false;
            boolean canceled = false;
            boolean errorOccurred = false;
            // Every run tags messages with tables until a section start comment names another
            // entity.
            currentEntity = DatabaseEntity.TABLES;

            try {
                displayStatusAndLog(1, "Schema Import", //$NON-NLS-1$
                        Messages.ImportSchemaWizard_Import_Starting_Msg.get());
                // Opens the file again because a previous run closes and clears the reader in its
                // finally block.
                if (reader == null)
                    reader = new SQLScriptReader(wizardPage.getInFile());
                String stmtStr = reader.readNextStmt();
                while (stmtStr != null && !stopped) {
                    try {
                        // Cancelling the wizard returns at once. The finally block still closes
                        // the reader but skips marking the monitor done, and neither the stopped
                        // nor the completed message is shown.
                        canceled = ((ImportSchemaWizard)wizardPage.getWizard()).isCanceled();
                        if (canceled)
                            return;
                        // Lines that are not SQL comments are statements. A comment line either
                        // opens a multi-line block or is checked as a section marker, and any
                        // other comment is passed over.
                        if (!stmtStr.startsWith("--")) { //$NON-NLS-1$
                            executeSingleLineStmt(databaseHelper, stmtStr);
                        } else {
                            if (SQLScriptWriter.isMultiLineStartComment(stmtStr)) {
                                // The start marker itself is not SQL, so the block begins with the
                                // following statement, and executeMultiLineStmt reads on up to the
                                // end marker.
                                stmtStr = reader.readNextStmt();
                                executeMultiLineStmt(databaseHelper, stmtStr);
                            } else {    // append section markers
                                appendSectionMarker(stmtStr);
                            }
                        }
                    } catch (DBException se) {
                        // SQL failures are reported against the current entity and the loop goes
                        // on to the next statement. Any other DBException leaves the loop and ends
                        // the import through the error dialog below.
                        if (se.getCause() instanceof SQLException) {
                            // An issue occurred while executing
                            // a statement.
                            reportError(stmtStr, se.getMessage());
                        } else {
                            throw se;
                        }
                    }
                    // Progress advances by one per loop pass, so a multi-line block read over many
                    // lines counts as one unit against the line count from getTotalWork.
                    updateMonitorWorked(monitor, 1);
                    stmtStr = reader.readNextStmt();
                    if (stopped)
                        break;
                }
            } catch (Exception e) {
                errorOccurred = true;
                DBEditorsPlugin.getDefault().showDialogAndLog(e,
                        Messages.ImportSchemaWizard_ImportErrorDialog_Title.get(),
                        Messages.ImportSchemaWizard_ImportErrorDialog_Msg.get(e.getMessage()));
            } finally {
                if (!canceled)
                    updateMonitorDone(monitor, errorOccurred);
                // Nulling the reader makes the next getTotalWork or run open the file again from
                // the start.
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }
            // The final message depends only on the stop flag, so the completed message is also
            // shown after an error dialog.
            if (stopped)
                displayStatusAndLog(1, 
                		"Schema Import", //$NON-NLS-1$
                        Messages.ImportSchemaWizard_Import_Stopped_Msg.get());
            else
                displayStatusAndLog(1, 
                		"Schema Import", //$NON-NLS-1$
                        Messages.ImportSchemaWizard_Import_Completed_Msg.get());
        }

        private void executeSingleLineStmt(DatabaseHelper databaseHelper, String stmtStr)
                throws DBException {
            String[] sqlStrings = SqlStringParser.getAllSqlStrings(stmtStr);
            // A lone statement lets a DBException propagate to run, which reports it with the
            // whole line. When one line holds several statements, each failure is reported on its
            // own so that the remaining statements still run.
            if (sqlStrings.length == 1) {
                String sqlStr = sqlStrings[0];
                SQLWarning warning = databaseHelper.executeSQLStatement(sqlStr);
                if (warning != null) {
                    reportWarning(sqlStr, warning.getMessage());
                }
                return;
            }
            // multiple statements per line
            for (String sql : sqlStrings) {
                try {
                    SQLWarning warning = databaseHelper.executeSQLStatement(sql);
                    if (warning != null) {
                        reportWarning(sql, warning.getMessage());
                    }
                } catch (DBException se) {
                    if (se.getCause() instanceof SQLException) {
                        reportError(sql, se.getMessage());
                    } else {
                        throw se;
                    }
                }
            }
        }

        private void executeMultiLineStmt(DatabaseHelper databaseHelper, String stmtStr)
                throws IOException, DBException {
            StringBuilder sb = new StringBuilder();
            // Collects lines until the end marker or end of file, joining them with the newline
            // from EncodingUtils. The end marker is read but not appended, so the next read in run
            // continues after the block.
            while (stmtStr != null && !SQLScriptWriter.isMultiLineEndComment(stmtStr)) {
                sb.append(stmtStr);
                sb.append(EncodingUtils.NL);
                stmtStr = reader.readNextStmt();
            }
            String sql = sb.toString();
            try {
                SQLWarning warnings = databaseHelper.executeSQLStatement(sql);
                if (warnings != null) {
                    reportWarning(sql, warnings.getMessage());
                }
            } catch (DBException se) {
                if (se.getCause() instanceof SQLException) {
                    reportError(sql, se.getMessage());
                } else {
                    throw se;
                }
            }
        }

        /**
         * Errors use severity 4, warnings 2 and progress messages 1. Each message carries the
         * current entity and the SQL that caused it.
         */
        private void reportError(String sqlStr, String errorMsg) {
            displayStatusAndLog(4, currentEntity, errorMsg, sqlStr);
        }

        private void reportWarning(String sqlStr, String warningMsg) {
            displayStatusAndLog(2, currentEntity, warningMsg, sqlStr);
        }

        private void appendSectionMarker(String stmtStr) {
            if (SQLScriptWriter.isSectionStartComment(stmtStr)) {
                // Section comments are matched by their exact text in the writer's maps. A start
                // marker's entity becomes the tag for the errors and warnings that follow, while
                // an end marker only logs.
                DatabaseEntity dbEntity = SQLScriptWriter.sectionStartToEntityMap.get(stmtStr);
                currentEntity = dbEntity;
                displayStatusAndLog(1, 
                		"Schema Import", //$NON-NLS-1$
                		"    " + Messages.ImportSchemaWizard_Section_Starting_Msg.get(dbEntity)); //$NON-NLS-1$
            } else if (SQLScriptWriter.isSectionEndComment(stmtStr)) {
                DatabaseEntity dbEntity = SQLScriptWriter.sectionEndToEntityMap.get(stmtStr);
                displayStatusAndLog(1, 
                		"Schema Import", //$NON-NLS-1$
                		"    " + Messages.ImportSchemaWizard_Section_Completed_Msg.get(dbEntity)); //$NON-NLS-1$
            }
        }
        
        private void displayStatusAndLog(int severity, Object entity, String desc) {
        	displayStatusAndLog(severity, entity, desc, null);
        }
        
        /**
         * Records the status in the model first and then shows it in the viewer, so both hold the
         * same sequence of messages.
         */
        private void displayStatusAndLog(int severity, Object entity, String desc, String stmt) {
            StatusExt status = new StatusExt(severity, entity, desc, stmt);
            model.addStatusMessage(status);
            appendStatusText(status);
        }
		
    }
}
