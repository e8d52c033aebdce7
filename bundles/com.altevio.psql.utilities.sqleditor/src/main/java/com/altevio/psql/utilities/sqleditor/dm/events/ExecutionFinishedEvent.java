package com.altevio.psql.utilities.sqleditor.dm.events;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;

import java.sql.Statement;

/**
 * A command of a run has finished: the statement that holds its result, or the exception it
 * failed with (null when it succeeded).
 */
public class ExecutionFinishedEvent extends ExecutionCommandEvent {

	private static final long serialVersionUID = 1L;

	private Statement statement;
	private Exception exception;

	public ExecutionFinishedEvent(SQLExecuter source, IDatabase database, Statement statement, String sqlCommand,
			Exception exception) {
		super(source, database, sqlCommand);
		this.statement = statement;
		this.exception = exception;
	}

	public Statement getStatement() {
		return statement;
	}

	public Exception getException() {
		return exception;
	}
}
