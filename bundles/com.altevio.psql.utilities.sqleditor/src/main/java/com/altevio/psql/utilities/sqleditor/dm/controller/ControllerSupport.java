package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Helpers of the execution controller.
 */
public class ControllerSupport {

	private ControllerSupport() {
	}

	/**
	 * The query that shows every row of a table: SELECT * FROM "name".
	 */
	public static String createDefaultSQL(String tableName) {
		return "SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void logError(Exception e) {
		SqlEditorPlugin.getDefault().log(e);
	}

	public static void showError(Exception e) {
		SqlEditorPlugin.getDefault().showDialogAndLog(e);
	}

	/**
	 * The statement's current result set, or null when it gave an update count or failed.
	 */
	public static ResultSet getResultSet(Statement statement) {
		try {
			return statement == null ? null : statement.getResultSet();
		} catch (SQLException e) {
			logError(e);
			return null;
		}
	}
}
