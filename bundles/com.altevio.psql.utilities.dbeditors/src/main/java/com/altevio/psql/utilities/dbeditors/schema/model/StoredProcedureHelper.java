package com.altevio.psql.utilities.dbeditors.schema.model;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Helper class for calling database stored procedures.
 */
public class StoredProcedureHelper {
    /**
     * Placeholders are filled with String.replace, which swaps every literal occurrence of the
     * token; it is not a regular expression.
     */
    private static final String DUMP_DB = "exec psp_dumpDB({0})";
    private static final String DUMP_TABLES = "exec psp_dumpTables({0},1)";
    /**
     * These commands have no placeholders and are executed exactly as written.
     */
    private static final String DUMP_VIEWS = "exec psp_dumpViews(1)";
    private static final String DUMP_PROCEDURES = "exec psp_dumpProcedures(1)";
    private static final String DUMP_TRIGGERS = "exec psp_dumpTriggers(1)";
    private static final String DUMP_USERS = "exec psp_dumpUsers(1)";
    private static final String DUMP_USERS_RIGHTS = "exec psp_dumpUserRights(1)";
    private static final String DUMP_TAB_COL_RIGHTS = "exec psp_dumpTabColRights(1)";
    private static final String DUMP_TAB_COL_RIGHTS2 = "exec psp_dumpTabColRights2(1)";
    /**
     * {0} is placed inside quotes and filled with the quote-doubled name. For example,
     * dumpTable("a'b", false) runs exec psp_dumpTable('a''b',0).
     */
    private static final String DUMP_TABLE = "exec psp_dumpTable('{0}',{1})";
    private static final String EXEC_DUMP_DB = "exec psp_execDumpDB('{0}',{1})";

    private IDatabase database;

    public StoredProcedureHelper(IDatabase database) {
        this.database = database;
    }

    /**
     * Performs a DumpDB command
     *
     * @param inDict
     *            Include IN DICTIONARY for CREATE TABLE statement
     * @throws DBException
     */
    public void dumpDB(boolean inDict) throws DBException {
        // For example, inDict true runs "exec psp_dumpDB(1)" and false runs "exec psp_dumpDB(0)".
        executeSP(DUMP_DB.replace("{0}", inDict ? "1" : "0"));
    }

    /**
     * Performs a DumpTables command
     *
     * @param inDict
     *            Include IN DICTIONARY for CREATE TABLE statement
     * @throws DBException
     */

    public void dumpTables(boolean inDict) throws DBException {
        executeSP(DUMP_TABLES.replace("{0}", inDict ? "1" : "0"));
    }

    /**
     * * Performs a DumpTable command (only the specified table)
     *
     * @param tabName
     *            Name of table
     * @param inDict
     *            Include IN DICTIONARY for CREATE TABLE statement
     * @throws DBException
     */
    public void dumpTable(String tabName, boolean inDict) throws DBException {
        // Quotes are doubled so the name stays inside its SQL string literal
        executeSP(DUMP_TABLE.replace("{0}", tabName.replace("'", "''")).replace("{1}", inDict ? "1" : "0"));
    }

    /**
     * Performs a DumpViews command
     *
     * @throws DBException
     */
    public void dumpViews() throws DBException {
        executeSP(DUMP_VIEWS);
    }

    /**
     * Performs a DumpProcedures command
     *
     * @throws DBException
     */
    public void dumpProcedures() throws DBException {
        executeSP(DUMP_PROCEDURES);
    }

    /**
     * Performs a DumpTriggers command
     *
     * @throws DBException
     */
    public void dumpTriggers() throws DBException {
        executeSP(DUMP_TRIGGERS);
    }

    /**
     * Performs a DumpUsers command
     *
     * @throws DBException
     */
    public void dumpUsers() throws DBException {
        executeSP(DUMP_USERS);
    }

    /**
     * Performs a DumpUserRights command
     *
     * @throws DBException
     */
    public void dumpUsersRights() throws DBException {
        executeSP(DUMP_USERS_RIGHTS);
    }

    /**
     * Performs a DumpTabColRights (or 2) command
     *
     * @throws DBException
     */
    public void dumpTabColRights() throws DBException {
        // The database must be an IServerDatabase here, or the cast throws a ClassCastException.
        // Long metadata selects the "2" variant.
        if (((IServerDatabase) database).isLongMetadata()) {
            executeSP(DUMP_TAB_COL_RIGHTS2);
        } else {
            executeSP(DUMP_TAB_COL_RIGHTS);
        }
    }

    /**
     * Performs a ExecDumpDB command (which will create a DumpDB database)
     *
     * @param dbName
     *            Dump DB name
     * @param inDict
     *            Include IN DICTIONARY for CREATE TABLE statement
     * @throws DBException
     */
    public void execDumpDB(String dbName, boolean inDict) throws DBException {
        // Quotes are doubled so the name stays inside its SQL string literal
        executeSP((EXEC_DUMP_DB.replace("{0}", dbName.replace("'", "''")).replace("{1}", inDict ? "1" : "0")));
    }

    /**
     * Runs one command and discards any result it produces; nothing here reads a ResultSet.
     */
    private void executeSP(String sql) throws DBException {
        Statement stmt = null;
        try {
            // A forward-only, read-only statement is enough because no results are scrolled or
            // updated.
            stmt = database.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.execute(sql);
        } catch (SQLException e) {
            // Re-throw as a DBException
            throw new DBException(e);
        } finally {
            // stmt is still null if createStatement failed, so it is closed only when it was
            // created. A failure on close is ignored so it cannot hide the original exception.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    // Just ignore
                }
            }
        }

    }

}
