/*
 * Produces StatusExt lists for one export step. Each status carries this plugin's id and a context
 * object, which ErrorLogtWriter later uses to group log lines.
 */
package com.altevio.psql.utilities.dbeditors.schema.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class DumpOutputAnalyser {

	private static final String PLUGIN_ID = "com.altevio.psql.utilities.dbeditors";

	/**
	 * The context here is a plain name string; the list holds one ERROR status and then one
	 * WARNING status.
	 */
	public List<StatusExt> analyzeStatements(String entityName, String[] dumpStms, String[] errorStms) {
		List<StatusExt> msgList = new ArrayList<StatusExt>();

		// Fake statuses only, the statements are not analysed
		msgList.add(createErrorStatus(entityName, "This is a dumpTables fake error"));
		msgList.add(createWarningStatus(entityName, "This is a dumpTables fake warning"));
		return msgList;
	}

	/**
	 * Gives the same result as analyzeStatements, but the context is the DatabaseEntity itself,
	 * which the log writer turns into its label.
	 */
	public List<StatusExt> anaylzeStatments(DatabaseEntity entity, String[] dumpStms, String[] errorStms) {
		List<StatusExt> msgList = new ArrayList<StatusExt>();
		
		// Fake statuses only, the statements are not analysed
		msgList.add(createErrorStatus(entity, "This is a fake error"));
		msgList.add(createWarningStatus(entity, "This is a fake warning"));
		return msgList;
	}

	private StatusExt createWarningStatus(Object context, String message) {		
		return new StatusExt(IStatus.WARNING, PLUGIN_ID, context, message);
	}

	private StatusExt createErrorStatus(Object context, String message) {
		return new StatusExt(IStatus.ERROR, PLUGIN_ID, context, message);
	}
	
}
