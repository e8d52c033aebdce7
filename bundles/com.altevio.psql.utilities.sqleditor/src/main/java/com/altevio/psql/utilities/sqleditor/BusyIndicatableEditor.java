package com.altevio.psql.utilities.sqleditor;

/**
 * An editor that knows whether a job it started still runs in the background.
 */
public interface BusyIndicatableEditor {

	public boolean isBackgroundTaskRunning();

	public void setBackgroundTaskRunning(boolean running);
}
