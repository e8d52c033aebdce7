package com.altevio.psql.utilities.sqleditor.dm.events;

/**
 * The purpose of this Adapter is to allow a class which implements
 * SQLExecutionListener to not have to define each method.
 */
public class SQLExecutionAdapter implements SQLExecutionListener {
	/**
	 * Every callback is empty, so a subclass overrides only the events it needs.
	 */
	public void sqlCommandExecutionStarted(ExecutionCommandEvent event) {}
	public void sqlCommandExecutionFinished(ExecutionFinishedEvent event) {}
	public void sqlCommandsExecutionCanceled(ExecutionEvent event) {}
	public void sqlCommandsExecutionCompleted(ExecutionEvent event) {}
	public void sqlCommandsExecutionErrored(ExecutionFinishedEvent event) {}
	public boolean requiresDataGrid() { return false; }
}
