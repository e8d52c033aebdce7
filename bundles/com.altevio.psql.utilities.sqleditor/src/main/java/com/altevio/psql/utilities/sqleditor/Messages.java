/*
 * Exposes the SQL editor's user-visible texts as static Message constants, each created from a
 * fixed key in one resource bundle. All constants are built during class initialization, in
 * declaration order, from the shared bundle field, so that field must be set up before any of
 * them. Initialization calls SqlEditorPlugin.getDefault() and then getClass() on the result, so
 * the class cannot be loaded before the plugin instance exists: a null there throws a
 * NullPointerException and the class fails to initialize. Callers only read the constants; nothing
 * here changes after initialization.
 */
package com.altevio.psql.utilities.sqleditor;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/**
 * Holder of constants only; its one implicit constructor does nothing, and every member is static.
 */
public class Messages {
	/**
	 * Base name of the bundle that every key below is looked up in; keys absent from it are not
	 * checked here, so a typo in a key string only shows up when that Message is used.
	 */
	private static final String BUNDLE_NAME = "com.altevio.psql.utilities.sqleditor.messages"; //$NON-NLS-1$
	/**
	 * Declared before every Message constant on purpose, because static initializers run in
	 * textual order; a constant moved above this field would call createMessage on a null
	 * reference and break class loading. The loader comes from the plugin's runtime class, so the
	 * bundle is searched on the plugin's class path rather than the caller's.
	 */
	private static final BundleDelegate bundle =
		new BundleDelegate(
			SqlEditorPlugin.getDefault().getClass().getClassLoader(),
			BUNDLE_NAME);
	/**
	 * Each constant name and its key string are independent: renaming the Java field is local, but
	 * changing the string needs a matching entry in the properties files, since the string is the
	 * only link to the text.
	 */
	public static final Message SQLDM_EDITOR_TITLE = bundle.createMessage("SQLDM.Editor.Title");
	public static final Message SQLDM_FETCH_ROWS_TASK = bundle.createMessage("SQLDM.FetchRows.Task");
	public static final Message SQLDM_FETCH_ROWS_STATUS = bundle.createMessage("SQLDM.FetchRows.Status");
	/**
	 * Plain success and success-with-warnings are separate keys, so the two outcomes can carry
	 * different wording.
	 */
	public static final Message SQLDM_EXECUTION_SUCCESS = bundle.createMessage("SQLDM.Execution.Success");
	public static final Message SQLDM_EXECUTION_SUCCESS_WITH_WARNINGS = bundle.createMessage("SQLDM.Execution.Success.With.Warnings");
	public static final Message SQLDM_MAX_DISPLAYED_ROWS = bundle.createMessage("SQLDM.MaxDisplayedRows");
	public static final Message SQLDM_AFFECTED_ROWS = bundle.createMessage("SQLDM.AffectedRows");
	public static final Message SQLDM_EXECUTION_TASK = bundle.createMessage("SQLDM.Execution.Task");
	public static final Message SQLDM_EXECUTION_TASK_DESC = bundle.createMessage("SQLDM.Execution.Task.Desc");
	public static final Message SQLDM_EXECUTE_TO_TEXT_TASK = bundle.createMessage("SQLDM.Execute.Text.Task");
	/**
	 * One invalid-value message per temporal kind, plus one for GUIDs, so each parse failure can
	 * name the kind that was rejected.
	 */
	public static final Message SQLDM_INVALID_TIME_MSG = bundle.createMessage("SQLDM.InvalidSQLTime.Msg");
	public static final Message SQLDM_INVALID_TIMESTAMP_MSG = bundle.createMessage("SQLDM.InvalidSQLTimestamp.Msg");
	public static final Message SQLDM_INVALID_TIMESTAMP_P_MSG = bundle.createMessage("SQLDM.InvalidSQLTimestampP.Msg");
	public static final Message SQLDM_INVALID_DATETIME_MSG = bundle.createMessage("SQLDM.InvalidSQLDatetime.Msg");
	public static final Message SQLDM_INVALID_DATE_MSG = bundle.createMessage("SQLDM.InvalidSQLDate.Msg");
	public static final Message SQLDM_INVALID_GUID_MSG = bundle.createMessage("SQLDM.InvalidGUID.Msg");
	/**
	 * Display texts for boolean and null cell values are taken from the bundle instead of
	 * literals, so they can differ per properties file.
	 */
	public static final Message SQLDM_TRUE = bundle.createMessage("SQLDM.True");
	public static final Message SQLDM_FALSE = bundle.createMessage("SQLDM.False");
	public static final Message SQLDM_NULL = bundle.createMessage("SQLDM.Null");
	public static final Message SQLDM_READ_ONLY_VAR_LEN_COLUMN_BYTE_MSG = bundle.createMessage("SQLDM.ReadonlyVarLenColumnByteMsg");
	public static final Message SQLDM_READ_ONLY_VAR_LEN_COLUMN_CHAR_MSG = bundle.createMessage("SQLDM.ReadonlyVarLenColumnCharMsg");
	public static final Message SQLDM_UNEXPECTED_ERROR_TITLE = bundle.createMessage("SQLDM.UnexpectedError.Title");
	public static final Message SQLDM_EXECUTION_ERROR_TITLE = bundle.createMessage("SQLDM.ExecutionError.Title");
	/**
	 * Ignore, ignore-all and stop form the three choices offered with the execution-error title
	 * above.
	 */
	public static final Message SQLDM_EXECUTION_MSG_IGNORE = bundle.createMessage("SQLDM.ExecutionError.Msg.Ignore");
	public static final Message SQLDM_EXECUTION_MSG_IGNOREALL = bundle.createMessage("SQLDM.ExecutionError.Msg.IgnoreAll");
	public static final Message SQLDM_EXECUTION_MSG_STOP = bundle.createMessage("SQLDM.ExecutionError.Msg.Stop");
	public static final Message SQLEDITOR_ACTION_TOOLTIP = bundle.createMessage("SQLEditor.Action.ToolTip");
	public static final Message SQLEDITOR_ACTION_CONTENTTIP = bundle.createMessage("SQLEditor.Action.ContentTip");
	public static final Message SQLEDITOR_ACTION_CONTENTFORMAT = bundle.createMessage("SQLEditor.Action.ContentFormat");
	public static final Message SQLEDITOR_ACTION_CONTENTASSIST = bundle.createMessage("SQLEditor.Action.ContentAssist");
	public static final Message SQLEDITOR_QUERY_ENTERFILE = bundle.createMessage("SQLEditor.Query.EnterFile");
	public static final Message SQLEDITOR_ERROR_NOCONTEXT = bundle.createMessage("SQLCompletionProcessor.Error.NoContext");
	/**
	 * Keys here use a different prefix from the constant names, so search by key string, not by
	 * field name, when matching entries in the properties files.
	 */
	public static final Message SQLEDITOR_ACTION_EXECUTEALL = bundle.createMessage("ExecuteSqlStmtAction.Action.ExecuteAll");
	public static final Message SQLEDITOR_ACTION_EXECUTEALL_TT = bundle.createMessage("ExecuteSqlStmtAction.Action.ExecuteAll.ToolTip");
	public static final Message SQLEDITOR_ACTION_EXECUTETEXT = bundle.createMessage("ExecuteSqlStmtAction.Action.ExecuteText");
	public static final Message SQLEDITOR_ACTION_EXECUTETEXT_TT = bundle.createMessage("ExecuteSqlStmtAction.Action.ExecuteText.ToolTip");
	public static final Message SQLEDITOR_ACTION_EXECUTEGRID = bundle.createMessage("ExecuteToGridAction.Action.ExecuteGrid");
	public static final Message SQLEDITOR_ACTION_EXECUTEGRID_TT = bundle.createMessage("ExecuteToGridAction.Action.ExecuteGrid.ToolTip");
	public static final Message SQLEDITOR_ACTION_EXECUTE_SELECTED = bundle.createMessage("SqlEditorContentOutlinePage.Action.ExecuteSelected");
	
	// Messages for the log query plan action
	public static final Message SQLEDITOR_ACTION_LOGQUERYPLAN = bundle.createMessage("SQLEDITOR_ACTION_LOGQUERYPLAN");
	/**
	 * Unlike the dotted keys elsewhere, this group uses keys spelled exactly like their constant
	 * names, so the properties files must contain these uppercase underscore forms.
	 */
	public static final Message SQLEDITOR_ACTION_LOGQUERYPLAN_TT = bundle.createMessage("SQLEDITOR_ACTION_LOGQUERYPLAN_TT");
	public static final Message SQLDM_LOGQUERYPLAN_SUCCESS = bundle.createMessage("SQLDM_LOGQUERYPLAN_SUCCESS");
	public static final Message SQLDM_LOGQUERYPLAN_ERROR_TITLE = bundle.createMessage("SQLDM_LOGQUERYPLAN_ERROR_TITLE");
	public static final Message SQLDM_LOGQUERYPLAN_NO_VALID_SQL = bundle.createMessage("SQLDM_LOGQUERYPLAN_NO_VALID_SQL");
	public static final Message SQLDM_LOGQUERYPLAN_PARTIAL_TITLE = bundle.createMessage("SQLDM_LOGQUERYPLAN_PARTIAL_TITLE");
	public static final Message SQLDM_LOGQUERYPLAN_PARTIAL_DETAIL = bundle.createMessage("SQLDM_LOGQUERYPLAN_PARTIAL_DETAIL");
	/**
	 * Title and message form a pair, as do the partial title and detail above; keep each pair
	 * consistent when editing the texts.
	 */
	public static final Message SQLDM_LOGQUERYPLAN_GUARD_TITLE = bundle.createMessage("SQLDM_LOGQUERYPLAN_GUARD_TITLE");
	public static final Message SQLDM_LOGQUERYPLAN_GUARD_MSG = bundle.createMessage("SQLDM_LOGQUERYPLAN_GUARD_MSG");
	public static final Message SQLDM_LOGQUERYPLAN_CALLONLY_INFO = bundle.createMessage("SQLDM_LOGQUERYPLAN_CALLONLY_INFO");
	
	public static final Message SQLEDITOR_TOOLTIP = bundle.createMessage("SQLEditor.ToolTip");
	public static final Message SQLEDITOR_STATUSTEXT = bundle.createMessage("SQLEditor.StatusText");
	/**
	 * Separate status text for the case without a database, alongside the general status text
	 * above.
	 */
	public static final Message SQLEDITOR_NODB_STATUSTEXT = bundle.createMessage("SQLEditor.NoDB.StatusText");
	public static final Message PREF_OUTLINE_WORD_COUNT = bundle.createMessage("SqlEditorPreferencePage.Outline.WordCount");
	public static final Message PREF_SQL_STMT_SEP = bundle.createMessage("SqlEditorPreferencePage.Statement.Sep");
	/**
	 * Label texts for the separator choices offered under the statement-separator preference, with
	 * an error and a warning text for that same setting further down.
	 */
	public static final Message PREF_SEP_BOTH = bundle.createMessage("SqlEditorPreferencePage.Sep.Both");
	public static final Message PREF_SEP_SEMI = bundle.createMessage("SqlEditorPreferencePage.Sep.Semi");
	public static final Message PREF_SEP_POUND = bundle.createMessage("SqlEditorPreferencePage.Sep.Pound");
	public static final Message PREF_SEP_ERROR = bundle.createMessage("SqlEditorPreferencePage.Sep.Error");
	public static final Message PREF_OUTLINE_LINE_COUNT = bundle.createMessage("SqlEditorPreferencePage.Outline.LineCount");
	public static final Message PREF_SHOW_CONTEXT_HELP = bundle.createMessage("SqlEditorPreferencePage.ShowContextHelp");
	public static final Message PREF_DATETIME_FORMAT_LABEL = bundle.createMessage("SqlEditorPreferencePage.DateTime.Label");
	public static final Message PREF_FONT = bundle.createMessage("SqlEditorPreferencePage.Font.Label");
	public static final Message SQLEDITOR_HOVER_MSG = bundle.createMessage("SQLEditor.Hover.Msg");
	/**
	 * Key prefix ties these to the preference page although the constant names start with
	 * SQLEDITOR.
	 */
	public static final Message SQLEDITOR_SEP_WARNING_MSG = bundle.createMessage("SqlEditorPreferencePage.Sep.Warning");
	public static final Message SQLEDITOR_SEP_WARNING_TITLE_MSG = bundle.createMessage("SqlEditorPreferencePage.Sep.Warning.Title");

	/**
	 * The time texts have a default and two numbered variants, the date texts a default and one,
	 * the timestamp texts a default and seven numbered from zero; adding a variant means a new key
	 * and a new constant.
	 */
	public static final Message DB_TIME_FORMAT_DEF = bundle.createMessage("DateFormatter.Time.Def");
	public static final Message DB_TIME_FORMAT0 = bundle.createMessage("DateFormatter.Time.0");
	public static final Message DB_TIME_FORMAT1 = bundle.createMessage("DateFormatter.Time.1");
	public static final Message DB_DATE_FORMAT_DEF = bundle.createMessage("DateFormatter.Date.Def");
	public static final Message DB_DATE_FORMAT0 = bundle.createMessage("DateFormatter.Date.0");
	public static final Message DB_TIMESTAMP_FORMAT_DEF = bundle.createMessage("DateFormatter.TimeStamp.Def");
	public static final Message DB_TIMESTAMP_FORMAT0 = bundle.createMessage("DateFormatter.TimeStamp.0");
	public static final Message DB_TIMESTAMP_FORMAT1 = bundle.createMessage("DateFormatter.TimeStamp.1");
	public static final Message DB_TIMESTAMP_FORMAT2 = bundle.createMessage("DateFormatter.TimeStamp.2");
	public static final Message DB_TIMESTAMP_FORMAT3 = bundle.createMessage("DateFormatter.TimeStamp.3");
	public static final Message DB_TIMESTAMP_FORMAT4 = bundle.createMessage("DateFormatter.TimeStamp.4");
	public static final Message DB_TIMESTAMP_FORMAT5 = bundle.createMessage("DateFormatter.TimeStamp.5");
	public static final Message DB_TIMESTAMP_FORMAT6 = bundle.createMessage("DateFormatter.TimeStamp.6");
	
	/**
	 * Font name comes from the bundle like any other text, so each properties file can give its
	 * own value.
	 */
	public static final Message SQLEDITOR_JAPANESE_FONT = bundle.createMessage("SQLEditor.Japanese.Font");
	
	/**
	 * Title and message for the dialog about truncated results, kept as a pair like the other
	 * dialog texts.
	 */
	public static final Message TRUNCATED_RESULTS_DIALOG_TITLE = bundle.createMessage("TruncatedResultsDialog.Title");
	public static final Message TRUNCATED_RESULTS_DIALOG_MSG = bundle.createMessage("TruncatedResultsDialog.Msg");
}
