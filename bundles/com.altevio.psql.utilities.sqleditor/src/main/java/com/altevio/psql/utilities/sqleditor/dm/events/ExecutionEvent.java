/*
 * Ties an event to the SQLExecuter that raised it and the database it ran against. The executer is
 * kept as the EventObject source, and the database in its own field.
 */
package com.altevio.psql.utilities.sqleditor.dm.events;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.dm.SQLExecuter;

import java.util.EventObject;

/**
 * An event of an SQLExecuter's run in a database.
 */
public class ExecutionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private IDatabase database;

	public ExecutionEvent(SQLExecuter source, IDatabase database) {
		super(source);
		this.database = database;
	}

	/**
	 * The cast always holds, because the only constructor takes an SQLExecuter as the source.
	 */
	public SQLExecuter getSource() {
		return (SQLExecuter) super.getSource();
	}

	public IDatabase getDatabase() {
		return database;
	}
}
