/*
 * Carries the SQL text of one command together with the executer and database that ExecutionEvent
 * holds, so a listener can tell which command of a run the event is about.
 */
package com.altevio.psql.utilities.sqleditor.dm.events;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;

/**
 * An event of one command of a run.
 */
public class ExecutionCommandEvent extends ExecutionEvent {

	private static final long serialVersionUID = 1L;

	private String sqlCommand;

	public ExecutionCommandEvent(SQLExecuter source, IDatabase database, String sqlCommand) {
		super(source, database);
		this.sqlCommand = sqlCommand;
	}

	public String getSQLCommand() {
		return sqlCommand;
	}
}
