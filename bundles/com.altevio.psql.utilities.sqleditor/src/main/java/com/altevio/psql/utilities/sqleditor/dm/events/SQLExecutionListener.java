package com.altevio.psql.utilities.sqleditor.dm.events;

/**
 * Interface for objects wishing to listen to execution events generated
 * by the ExecutionController.
 */
public interface SQLExecutionListener {

	/**
	 * Started and finished take per-command event types; canceled and completed take the plain
	 * ExecutionEvent.
	 */
	public void sqlCommandExecutionStarted(ExecutionCommandEvent event); 
	
	public void sqlCommandExecutionFinished(ExecutionFinishedEvent event); 

	public void sqlCommandsExecutionCanceled(ExecutionEvent event);

	public void sqlCommandsExecutionCompleted(ExecutionEvent event);

	/**
	 * The run stopped at the failure of a command; the event carries the command and its
	 * exception.
	 */
	public void sqlCommandsExecutionErrored(ExecutionFinishedEvent event);

	/**
	 * True when the results go to the data grid, which then shows that data is being fetched.
	 */
	public boolean requiresDataGrid();

}
