/*
 * Listens to a query-plan run, gathering per-statement results and showing one summary dialog at
 * the end. For each statement, sqlCommandExecutionFinished records the first exception and a short
 * summary of each failure, or counts and logs each success; SET QRYPLANOUTPUT statements are left
 * out of both the summaries and the count. When the run completes or errors, at most one of the
 * success, partial-success or error dialogs is posted to the UI thread, and the editor's
 * background-task flag is cleared.
 */
package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.sqleditor.BusyIndicatableEditor;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class LogQueryPlanExecutionHandler extends SQLExecutionAdapter {

	private ISQLSource editor;
	private String queryPlanFileName;
	/**
	 * These values are read later by runnables that asyncExec posts to the UI thread.
	 */
	private volatile boolean anyErrors = false;
	private volatile Exception firstException = null;

	/**
	 * Only the first show method to flip this flag displays anything, even if both the errored and
	 * completed callbacks fire.
	 */
	private final AtomicBoolean dialogShown = new AtomicBoolean(false);
	private volatile int successCount = 0;
	/**
	 * Holds one entry per failed statement, except failures of SET QRYPLANOUTPUT or of a null
	 * command.
	 */
	private final List<String> failedSummaries = new ArrayList<String>(
			4);

	LogQueryPlanExecutionHandler(ISQLSource sqleditor, String fileName) {
		this.editor = sqleditor;
		this.queryPlanFileName = fileName;
	}

	public String getQueryPlanFileName() {
		return queryPlanFileName;
	}

	/**
	 * Synchronized so that counter and list updates from separate finish events do not interleave.
	 */
	@Override
	public synchronized void sqlCommandExecutionFinished(
			ExecutionFinishedEvent evt) {
		if (evt.getException() != null) {
			anyErrors = true;
			if (firstException == null) {
				firstException = evt.getException();
			}

			String sql = evt.getSQLCommand();
			String sqlPreview = (sql != null) ? sql.trim() : "<null>";
			// A 200-character statement keeps its first 120 characters plus "...".
			if (sqlPreview.length() > 120) {
				sqlPreview = sqlPreview.substring(0, 120) + "...";
			}

			String cause = evt.getException().getLocalizedMessage();

			// Such failures still set anyErrors and may become firstException; they are only
			// omitted from the listed summaries.
			if (sql != null
					&& !sqlPreview.toUpperCase().startsWith("SET QRYPLANOUTPUT")) {
				failedSummaries.add("SQL: " + sqlPreview + "\n  Error: "
						+ (cause != null ? cause : "<no message>"));
			}
		} else {
			String sqlText = evt.getSQLCommand();
			// Only real statements count, so a run where just the plan-output setting succeeded
			// has successCount 0 and cannot reach the partial dialog.
			if (sqlText != null
					&& !sqlText.trim().toUpperCase()
							.startsWith("SET QRYPLANOUTPUT")) {
				successCount++;
				String preview = sqlText.trim();
				if (preview.length() > 60) {
					preview = preview.substring(0, 60) + "...";
				}
				SqlEditorPlugin
						.getDefault()
						.logInfo(
								"LogQueryPlan: Statement succeeded. "
										+ "Plan file='"
										+ queryPlanFileName
										+ "', "
										+ "SQL='" + preview + "'");
			}
		}
	}

	@Override
	public void sqlCommandsExecutionErrored(ExecutionFinishedEvent evt) {
		// The error dialog is shown here before the editor is released.
		anyErrors = true;
		if (firstException == null && evt.getException() != null) {
			firstException = evt.getException();
		}

		showErrorOnce();

		setEditorIdle();
	}

	@Override
	public void sqlCommandsExecutionCompleted(ExecutionEvent evt) {
		// With no error the success dialog is shown; with errors and at least one counted success
		// the partial dialog is shown; otherwise the error dialog. For three statements where one
		// fails, the partial dialog reports 2.
		if (!anyErrors) {
			showSuccessOnce();
		} else if (successCount > 0) {
			showPartialSuccessOnce();
		} else {
			showErrorOnce();
		}

		setEditorIdle();
	}

	private void showSuccessOnce() {
		if (!dialogShown.compareAndSet(false, true)) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String successMsg = Messages.SQLDM_LOGQUERYPLAN_SUCCESS
						.get(queryPlanFileName);
				MessageDialog.openInformation(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						"Query Plan Generated", successMsg);
			}
		});
	}

	private void showPartialSuccessOnce() {
		if (!dialogShown.compareAndSet(false, true)) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// At most 10 failures are listed; 13 failures give 10 lines plus "... and 3 more."
				int max = Math.min(10, failedSummaries.size());
				StringBuilder detail = new StringBuilder();
				for (int i = 0; i < max; i++) {
					if (i > 0) {
						detail.append("\n");
					}
					detail.append("- ").append(failedSummaries.get(i));
				}
				if (failedSummaries.size() > max) {
					detail.append("\n").append("... and ")
							.append(failedSummaries.size() - max)
							.append(" more.");
				}

				String message = Messages.SQLDM_LOGQUERYPLAN_PARTIAL_DETAIL
						.get(new Object[] {
								Integer.toString(successCount),
								queryPlanFileName, detail.toString() });
				MessageDialog.openInformation(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						Messages.SQLDM_LOGQUERYPLAN_PARTIAL_TITLE.get(),
						message);
			}
		});
	}

	private void showErrorOnce() {
		if (!dialogShown.compareAndSet(false, true)) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The recorded exception drives the notifier; without one, a plain error dialog is
				// opened instead.
				if (firstException != null) {
					new AsyncUIOps.ErrorNotifier(firstException).run();
				} else {
					MessageDialog.openError(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							Messages.SQLDM_LOGQUERYPLAN_ERROR_TITLE.get(),
							Messages.SQLDM_LOGQUERYPLAN_ERROR_TITLE.get());
				}
			}
		});
	}

	/**
	 * Clearing the flag lets LogQueryPlanAction run again without asking about a background task;
	 * the editor must be a BusyIndicatableEditor for the cast.
	 */
	private void setEditorIdle() {
		if (editor != null) {
			((BusyIndicatableEditor) editor).setBackgroundTaskRunning(false);
		}
	}
}
