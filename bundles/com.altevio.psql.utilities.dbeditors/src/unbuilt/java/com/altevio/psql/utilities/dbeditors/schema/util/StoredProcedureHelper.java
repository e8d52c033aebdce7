/*
 * Runs server-side stored procedures through an IDatabase connection for three purposes. The dump
 * methods call a procedure and close the statement without reading any result. dumpTableInfo calls
 * a chain of per-table procedures, each returning DDL text in an output parameter, and gathers the
 * text as a list of single statements. The verify methods return the executed statement still
 * open, so the caller reads its results and must close it; all three paths bind Integer and
 * Boolean arguments as ints and anything else as a string.
 */
package com.altevio.psql.utilities.dbeditors.schema.util;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.ui.util.EncodingUtils;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class StoredProcedureHelper {

	/**
	 * Takes two parameters: dumpTables passes the password flag, bound as 1 or 0, and the integer
	 * 1.
	 */
	private static final String DUMP_TABLES = "call psp_dumpTables(?,?)"; //$NON-NLS-1$
	private static final String DUMP_VIEWS = "call psp_dumpViews(?)"; //$NON-NLS-1$
	private static final String DUMP_PROCEDURES = "call psp_dumpProcedures(?)"; //$NON-NLS-1$
	private static final String DUMP_TRIGGERS = "call psp_dumpTriggers(?)"; //$NON-NLS-1$
	private static final String DUMP_USERS = "call psp_dumpUsers(?)"; //$NON-NLS-1$
	private static final String DUMP_USERS_RIGHTS = "call psp_dumpUserRights(?)"; //$NON-NLS-1$
	private static final String DUMP_TAB_COL_RIGHTS = "call psp_dumpTabColRights(?)"; //$NON-NLS-1$
	private static final String DUMP_TAB_COL_RIGHTS2 = "call psp_dumpTabColRights2(?)"; //$NON-NLS-1$
	/**
	 * The three per-table procedures take the table name, a password flag as 1 or 0, and an output
	 * parameter that returns the generated statement text.
	 */
	private static final String DUMP_TABLE = "call psp_dumpTable(?,?,?)"; //$NON-NLS-1$
	private static final String DUMP_INDEX_ON_TABLE = "call psp_dumpIndexOnTable(?,?,?)"; //$NON-NLS-1$
	private static final String DUMP_PK_ON_TABLE = "call psp_dumpPKOnTable(?,?,?)"; //$NON-NLS-1$
	private static final String DUMP_PK2_ON_TABLE = "call psp_dumpPK2OnTable(?,?,?)"; //$NON-NLS-1$
	private static final String DUMP_FK_ON_TABLE = "call psp_dumpFKOnTable(?,?,?)"; //$NON-NLS-1$
	private static final String VERIFY_TABLES = "call psp_verifyDumpTables(?)"; //$NON-NLS-1$
	/**
	 * Shared by verifyExtraColumns and verifyMissingColumns, which differ only in the integer
	 * second argument, 1 or 2.
	 */
	private static final String VERIFY_COLUMNS = "call psp_verifyDumpColumnsEtc(?,?)"; //$NON-NLS-1$
	private static final String VERIFY_INDEXES = "call psp_verifyDumpIndexes(?)"; //$NON-NLS-1$
	private static final String VERIFY_PRIMARY_KEYS = "call psp_verifyDumpPKeys(?)"; //$NON-NLS-1$
	private static final String VERIFY_FOREIGN_KEYS = "call psp_verifyDumpFKeys(?)"; //$NON-NLS-1$
	/**
	 * Shared by four verify methods that differ only by the single-character second argument.
	 */
	private static final String VERIFY_PROC_ETC = "call psp_verifyDumpProcEtc(?,?)"; //$NON-NLS-1$
	private static final String VERIFY_FK_RULES = "call psp_verifyDumpFKRules(?,?)"; //$NON-NLS-1$
	private static final String VERIFY_COLUMN_ATTR = "call psp_verifyDumpColumnAttribs(?)"; //$NON-NLS-1$

	private IDatabase database;


	public StoredProcedureHelper(IDatabase database) {
		this.database = database;
	}

	public void dumpTables(boolean includePassword) throws DBException {
		executeSP(DUMP_TABLES, includePassword, 1);
	}

	public void dumpViews() throws DBException {
		executeSP(DUMP_VIEWS, 1);
	}

	public void dumpProcedures() throws DBException {
		executeSP(DUMP_PROCEDURES, 1);
	}

	public void dumpTriggers() throws DBException {
		executeSP(DUMP_TRIGGERS, 1);
	}

	public void dumpUsers() throws DBException {
		executeSP(DUMP_USERS, 1);
	}

	public void dumpUsersRights() throws DBException {
		executeSP(DUMP_USERS_RIGHTS, 1);
	}
	public void dumpTabColRights() throws DBException {
		executeSP(DUMP_TAB_COL_RIGHTS, 1);
	}
	public void dumpTabColRights2() throws DBException {
		executeSP(DUMP_TAB_COL_RIGHTS2, 1);
	}

	/**
	 * Builds the table's DDL in a fixed order: the formatted CREATE TABLE, then index, primary-key
	 * and foreign-key statements. If the first call returns null, no other procedure runs and the
	 * list is empty.
	 */
	public List<String> dumpTableInfo(String tableName, boolean includePassword) throws DBException {
		List<String> stmts = new ArrayList<String>();
		String createTableStmt = executeDumpTableSP(DUMP_TABLE, tableName, includePassword);
		if (createTableStmt != null) {
			stmts.add(formatCreateTableStmt(createTableStmt));
			String indexStmt = executeDumpTableSP(DUMP_INDEX_ON_TABLE, tableName, includePassword);
			if (indexStmt != null) {
				splitStmts(indexStmt, stmts);
			}
			String primaryKeyStmt = executeDumpTableSP(DUMP_PK_ON_TABLE, tableName, includePassword);
			if (primaryKeyStmt == null) {
				// The second primary-key procedure is tried only when the first returns no text.
				primaryKeyStmt = executeDumpTableSP(DUMP_PK2_ON_TABLE, tableName, includePassword);
			}

			if (primaryKeyStmt != null) {
				splitStmts(primaryKeyStmt, stmts);
			}
			String foreignKeyStmt = executeDumpTableSP(DUMP_FK_ON_TABLE, tableName, includePassword);
			if (foreignKeyStmt != null) {
				splitStmts(foreignKeyStmt, stmts);
			}
		}
		return stmts;
	}

	public Statement verifyTables(String passMode) throws DBException {
		return executeVerifySP(VERIFY_TABLES, passMode);
	}

	public Statement verifyExtraColumns(String passMode) throws DBException {
		return executeVerifySP(VERIFY_COLUMNS, passMode, new Integer(1));
	}

	public Statement verifyMissingColumns(String passMode) throws DBException {
		return executeVerifySP(VERIFY_COLUMNS, passMode, new Integer(2));
	}

	public Statement verifyIndexes(String passMode) throws DBException {
		return executeVerifySP(VERIFY_INDEXES, passMode);
	}

	public Statement verifyPrimaryKeys(String passMode) throws DBException {
		return executeVerifySP(VERIFY_PRIMARY_KEYS, passMode);
	}

	public Statement verifyForeignKeys(String passMode) throws DBException {
		return executeVerifySP(VERIFY_FOREIGN_KEYS, passMode);
	}

	public Statement verifyProcedures(String passMode) throws DBException {
		return executeVerifySP(VERIFY_PROC_ETC, passMode, new Character('P'));
	}

	public Statement verifyViews(String passMode) throws DBException {
		return executeVerifySP(VERIFY_PROC_ETC, passMode, new Character('V'));
	}

	public Statement verifyTriggers(String passMode) throws DBException {
		return executeVerifySP(VERIFY_PROC_ETC, passMode, new Character('T'));
	}

	public Statement verifyUsersGroups(String passMode) throws DBException {
		return executeVerifySP(VERIFY_PROC_ETC, passMode, new Character('U'));
	}

	public Statement verifyFKUpdateRules(String passMode) throws DBException {
		return executeVerifySP(VERIFY_FK_RULES, passMode, new Character('U'));
	}

	public Statement verifyFKDeleteRules(String passMode) throws DBException {
		return executeVerifySP(VERIFY_FK_RULES, passMode, new Character('D'));
	}

	public Statement verifyColumnAttrs(String passMode) throws DBException {
		return executeVerifySP(VERIFY_COLUMN_ATTR, passMode);
	}

	/**
	 * On success the statement is returned open so the caller can read its results; the caller
	 * owns it and must close it. It is closed here only when a SQLException occurs, which is
	 * wrapped in a DBException.
	 */
	private Statement executeVerifySP(String stmStr, Object... args) throws DBException {
		PreparedStatement stm = null;
		try {
			stm = database.createPreparedStatement(stmStr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			for(int i = 0; i < args.length; i++) {
				// Arguments bind to placeholders 1, 2, … in order: Integer as an int, Boolean as 1
				// or 0, and anything else, such as Character 'P', as its toString text "P".
				if (args[i] instanceof Integer)
					stm.setInt(i+1, ((Integer)args[i]).intValue());
				else if (args[i] instanceof Boolean)
					stm.setInt(i+1, (((Boolean)args[i]).equals(Boolean.TRUE)) ? 1 : 0);
				else
					stm.setString(i+1, args[i].toString());
			}
			stm.execute();
			return stm;
		} catch (SQLException e) {
			if (stm != null) {
				try {
					stm.close();
				} catch (SQLException e1) {
				}
			}
			throw new DBException(e);
		}
	}

	private String executeDumpTableSP(String stmStr, String tableName, boolean includePassword) throws DBException {
		CallableStatement stm = null;
		String stmts = null;
		try {
			stm = database.createCallableStatement(stmStr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stm.setString(1, tableName);
			stm.setInt(2, includePassword ? 1 : 0);
			// The output parameter must be registered before execute so its text can be read back
			// afterward.
			stm.registerOutParameter(3, Types.LONGNVARCHAR);
			stm.execute();
			// Null when the procedure returns no text; dumpTableInfo uses that to skip or stop.
			stmts = stm.getString(3);
		} catch (SQLException e) {
			throw new DBException(e);
		} finally {
			// The statement is closed on both success and failure; an error from close itself is
			// ignored so it cannot hide the result or the original exception.
			if (stm != null) {
				try {
					stm.close();
				} catch (SQLException e) {
				}
			}
		}
		return stmts;
	}


	/**
	 * Uses the same argument binding as executeVerifySP, but the statement is always closed here
	 * and any results are discarded.
	 */
	private void executeSP(String stmStr, Object... args) throws DBException {
		PreparedStatement stm = null;
		try {
			stm = database.createPreparedStatement(stmStr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			for(int i = 0; i < args.length; i++) {
				if (args[i] instanceof Integer)
					stm.setInt(i+1, ((Integer)args[i]).intValue());
				else if (args[i] instanceof Boolean)
					stm.setInt(i+1, (((Boolean)args[i]).equals(Boolean.TRUE)) ? 1 : 0);
				else
					stm.setString(i+1, args[i].toString());
			}
			stm.execute();
		} catch (SQLException e) {
			throw new DBException(e);
		} finally {
			if (stm != null) {
				try {
					stm.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	private void splitStmts(String stmt, List<String> list) {
		// Splits on every semicolon and re-appends one to each trimmed piece; for example, "A; B;"
		// gives "A;" and "B;", because split drops the trailing empty string.
		String[] stmts = stmt.split(";");
		for (String s : stmts) {
			list.add(new StringBuilder(s.trim()).append(";").toString());
		}
	}

	private String formatCreateTableStmt(String stmt) {
		StringBuilder ret = new StringBuilder();
		// Requires an opening "( " in the text and splits only at the first one, so parentheses
		// inside the column list stay in the second part.
		String[] arr = stmt.split("\\( ", 2); //$NON-NLS-1$
		ret.append(new StringBuilder(arr[0].trim()).append(" (").append(EncodingUtils.NL).toString()); //$NON-NLS-1$
		// For example, "CREATE TABLE t( a INT, b CHAR(5))" becomes "CREATE TABLE t (", then " a
		// INT," and " b CHAR(5))" on separate lines, each column indented by one space and all but
		// the last followed by a comma.
		String[] cols = arr[1].split(", "); //$NON-NLS-1$
		for (int i = 0; i < cols.length; i++) {
			ret.append(new StringBuilder(" ").append(cols[i]).toString()); //$NON-NLS-1$
			if (i < cols.length - 1) {
				ret.append(",");
				ret.append(EncodingUtils.NL);
			}
		}
		return ret.toString();
	}

}
