/*
 * Checks the editor's current SQL statements and then asks the execution controller to log query
 * plans for them. It first asks for confirmation if a background task is running. It stops with an
 * information dialog when SqlPlanClassifier finds no eligible statement. CALL/EXEC statements get
 * extra handling: when no other statement is eligible, each called procedure's text is looked up,
 * first among the database's stored procedures and then in a CREATE/ALTER PROCEDURE in the same
 * selection, and the run goes ahead only if some of that text may contain eligible statements. Any
 * call also requires a user confirmation before the whole array goes to logQueryPlanSQL.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IStoredProcedure;
import com.altevio.psql.utilities.core.IStoredProcedureSet;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.util.SqlPlanClassifier;
import com.altevio.ui.util.MessageDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

public class LogQueryPlanAction extends BaseAction {

	/**
	 * Matches a leading CALL, EXEC or EXECUTE, optionally after opening parentheses, and captures
	 * the dotted name in group 1. Each name part is either a double-quoted identifier, with "" as
	 * an escaped quote, or a run of word characters and $. For EXEC dbo."a.b"(1), group 1 is
	 * dbo."a.b".
	 */
	private static final Pattern CALL_TARGET = Pattern.compile(
			"^\\s*\\(*\\s*(?:CALL|EXEC(?:UTE)?)\\s+((?:\"(?:\"\"|[^\"])+\"|[\\w\\$]+)(?:\\s*\\.\\s*(?:\"(?:\"\"|[^\"])+\"|[\\w\\$]+))*)",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Unlike CALL_TARGET, this pattern is not anchored, so find() locates CREATE or ALTER [OR
	 * REPLACE] PROCEDURE anywhere in a statement; group 2 holds the name, with the same identifier
	 * rules.
	 */
	private static final Pattern CREATE_ALTER_PROC = Pattern
			.compile("(?is)\\b(CREATE|ALTER)\\s+(?:OR\\s+REPLACE\\s+)?PROCEDURE\\s+((?:\"(?:\"\"|[^\"])+\"|[\\w\\$]+)(?:\\s*\\.\\s*(?:\"(?:\"\"|[^\"])+\"|[\\w\\$]+))*)");

	public LogQueryPlanAction() {
	}

	public LogQueryPlanAction(SQLEditor sqlEditor) {
		super(sqlEditor);
	}

	@Override
	public void run() {
		final SQLEditor sqlEditor = getSQLEditor();
		if (null != sqlEditor) {
			if (sqlEditor.isBackgroundTaskRunning()) {
				if (!MessageDialogs
						.confirmEditorExecuteWhenBackgroundTaskRunning(sqlEditor
								.getSite().getShell())) {
					return;
				}
			}

			final String sqlStrings[] = sqlEditor.getCurrentSqlStrings();
			if (sqlStrings == null || sqlStrings.length == 0) {
				MessageDialog.openInformation(sqlEditor.getSite().getShell(),
						Messages.SQLDM_LOGQUERYPLAN_ERROR_TITLE.get(),
						Messages.SQLDM_LOGQUERYPLAN_NO_VALID_SQL.get());
				return;
			}

			// This first pass only asks whether anything is eligible, skipping null entries, so an
			// all-ineligible selection stops before any call analysis.
			boolean hasEligible = false;
			for (int i = 0; i < sqlStrings.length; i++) {
				final String s = sqlStrings[i];
				if (s != null && SqlPlanClassifier.isEligible(s)) {
					hasEligible = true;
					break;
				}
			}

			if (!hasEligible) {
				SqlEditorPlugin.getDefault().logInfo(
						"LogQueryPlan: No eligible statements in selection.");
				MessageDialog.openInformation(sqlEditor.getSite().getShell(),
						Messages.SQLDM_LOGQUERYPLAN_ERROR_TITLE.get(),
						Messages.SQLDM_LOGQUERYPLAN_NO_VALID_SQL.get());
				return;
			}

			// CALL_EXEC is tested before isEligible, so a call statement is never counted as a
			// non-call eligible statement.
			boolean anyCallSeen = false;
			boolean anyNonCallEligible = false;
			final List<String> callStatementsToInspect = new ArrayList<>();
			for (int i = 0; i < sqlStrings.length; i++) {
				final String s = sqlStrings[i];
				if (s != null) {
					if (SqlPlanClassifier.classify(s) == SqlPlanClassifier.SqlPlanKind.CALL_EXEC) {
						anyCallSeen = true;
						callStatementsToInspect.add(s);
					} else if (SqlPlanClassifier.isEligible(s)) {
						anyNonCallEligible = true;
					}
				}
			}

			if (anyCallSeen) {
				// Procedure bodies decide only when every eligible statement is a call; any other
				// eligible statement already justifies running.
				if (!anyNonCallEligible) {
					boolean anyLikely = anyCallLikelyProducesPlans(
							sqlEditor.getDatabase(), sqlStrings, callStatementsToInspect);
					if (!anyLikely) {
						MessageDialog
								.openInformation(
										sqlEditor.getSite().getShell(),
										Messages.SQLDM_LOGQUERYPLAN_ERROR_TITLE
												.get(),
										Messages.SQLDM_LOGQUERYPLAN_CALLONLY_INFO
												.get());
						return;
					}
				}

				// The confirmation is asked whenever a call is present, even when other statements
				// are eligible.
				final boolean proceed = MessageDialog
						.openConfirm(
								sqlEditor.getSite().getShell(),
								Messages.SQLDM_LOGQUERYPLAN_GUARD_TITLE.get(),
								Messages.SQLDM_LOGQUERYPLAN_GUARD_MSG.get());
				if (!proceed) {
					return;
				}
			}

			// Keeps at most 10 trimmed characters of the first statement, so "SELECT * FROM t"
			// logs as "SELECT * F"; the full array, ineligible entries included, is still passed
			// on.
			String firstPreview = (sqlStrings[0] != null) ? sqlStrings[0].trim()
					: "";
			if (firstPreview.length() > 10) {
				firstPreview = firstPreview.substring(0, 10);
			}
			SqlEditorPlugin.getDefault().logInfo(
					"LogQueryPlan: Proceeding with selected text. "
							+ "First preview='" + firstPreview + "...', "
							+ "count=" + sqlStrings.length);

			SqlEditorPlugin.getExecutionController().logQueryPlanSQL(sqlEditor,
					sqlStrings);
		}
	}

	/**
	 * Returns true at the first call whose procedure text may contain eligible statements. Calls
	 * whose name cannot be extracted are skipped, and an empty list gives false. A null database
	 * leaves only the in-selection fallback.
	 */
	private static boolean anyCallLikelyProducesPlans(
			IDatabase database,
			String[] sqlStrings, List<String> callStatements) {
		if (callStatements == null || callStatements.isEmpty()) {
			return false;
		}

		IStoredProcedureSet procs = (database != null) ? database
				.getStoredProcedures() : null;

		for (String callSql : callStatements) {
			String procLocalName = extractProcLocalName(callSql);
			if (procLocalName == null || procLocalName.isEmpty()) {
				continue;
			}

			String procText = tryGetProcText(procs, procLocalName);

			// Fall back to a CREATE/ALTER PROCEDURE in the same selection
			if (procText == null || procText.isEmpty()) {
				procText = findCreateOrAlterProcTextInSelection(sqlStrings,
						procLocalName);
			}

			if (procText != null
					&& SqlPlanClassifier.mayContainEligible(procText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the procedure up by local name only; a CoreException is treated as not found, so the
	 * caller falls back to the selection.
	 */
	private static String tryGetProcText(
			IStoredProcedureSet procs,
			String procLocalName) {
		if (procs == null || procLocalName == null || procLocalName.isEmpty()) {
			return null;
		}
		try {
			IStoredProcedure p = procs
					.getStoredProcedure(procLocalName);
			return (p != null) ? p.asString() : null;
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Returns the whole text of the first statement whose CREATE/ALTER PROCEDURE name matches
	 * case-insensitively; only the first such header in each statement is examined.
	 */
	private static String findCreateOrAlterProcTextInSelection(
			String[] sqlStrings, String procLocalName) {
		if (sqlStrings == null || procLocalName == null
				|| procLocalName.isEmpty()) {
			return null;
		}

		for (String s : sqlStrings) {
			if (s == null) {
				continue;
			}
			Matcher m = CREATE_ALTER_PROC.matcher(s);
			if (m.find()) {
				String name = m.group(2);
				String local = getLocalNameFromQualified(name);
				if (local != null && local.equalsIgnoreCase(procLocalName)) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for statements that do not begin with a call, such as a SELECT.
	 */
	private static String extractProcLocalName(String sql) {
		if (sql == null) {
			return null;
		}
		Matcher m = CALL_TARGET.matcher(sql);
		if (!m.find()) {
			return null;
		}
		String qualified = m.group(1);
		return getLocalNameFromQualified(qualified);
	}

	/**
	 * Each quote character flips inQuotes, so an escaped "" flips twice and leaves the state
	 * unchanged. For schema."a.b" the dot after schema is found, and the local part "a.b" is then
	 * unquoted to a.b; a name without a dot is returned trimmed whole.
	 */
	private static String getLocalNameFromQualified(String qualified) {
		if (qualified == null) {
			return null;
		}
		int last = -1;
		boolean inQuotes = false;
		// Scan from the end for the last dot outside a quoted identifier
		for (int i = qualified.length() - 1; i >= 0; i--) {
			char ch = qualified.charAt(i);
			if (ch == '\"') {
				inQuotes = !inQuotes;
				continue;
			}
			if (ch == '.' && !inQuotes) {
				last = i;
				break;
			}
		}
		String localPart = (last >= 0) ? qualified.substring(last + 1).trim()
				: qualified.trim();
		// Strips the outer quotes and collapses "" to ", so "My""Proc" becomes My"Proc; unquoted
		// names keep their case.
		if (localPart.startsWith("\"") && localPart.endsWith("\"")
				&& localPart.length() >= 2) {
			localPart = localPart.substring(1, localPart.length() - 1).replace(
					"\"\"", "\"");
		}
		return localPart;
	}

}
