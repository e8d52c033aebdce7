/*
 * Holds the user-visible texts of the UI plug-in as public static Message constants, each made
 * once during class initialization by asking the one shared BundleDelegate for a key. Callers read
 * a text through get on a constant, passing arguments when the text takes them, as AboutDialog
 * does with the core version. The key string, not the constant's name, links a constant to its
 * entry in the properties file. Several names differ from their keys, so look keys up by their
 * literal text.
 */
package com.altevio.ui;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/**
 * The user-visible texts of the UI plug-in, each bound to a key of the bundle
 * com/altevio/ui/messages.properties.
 */
public class Messages
{
    /**
     * Given in dotted base-name form and handed to the BundleDelegate together with the class
     * loader of Messages, so the texts are looked up through this class's own loader.
     */
    private static final String BUNDLE_NAME = "com.altevio.ui.messages"; //$NON-NLS-1$

    /**
     * Must stay above the Message constants: static fields are set in text order.
     */
    private static final BundleDelegate bundle = new BundleDelegate(Messages.class.getClassLoader(), BUNDLE_NAME);

    /**
     * Every constant from here down calls createMessage on the bundle field while the class
     * initializes. One placed above that field would find it still null, and the class would fail
     * to load. BaseUiPlugin uses this text as the title of its error dialog when the caller gives
     * none.
     */
    public static final Message ERROR_DIALOG_TITLE = bundle.createMessage("Error.Dialog.Title"); //$NON-NLS-1$
    /**
     * The JRE and workspace texts come as title and message pairs whose keys share a prefix and
     * differ only in their last part.
     */
    public static final Message INCOMPATIBLE_JRE_TITLE = bundle.createMessage("Incompatible.JRE.Title"); //$NON-NLS-1$
    public static final Message INCOMPATIBLE_JRE_MSG = bundle.createMessage("Incompatible.JRE.Msg"); //$NON-NLS-1$
    public static final Message WORKSPACE_REQUIRED_TITLE = bundle.createMessage("Workspace.Required.Title"); //$NON-NLS-1$
    public static final Message WORKSPACE_REQUIRED_MSG = bundle.createMessage("Workspace.Required.Msg"); //$NON-NLS-1$
    public static final Message TOAST_NOTIFICATION_HEADING = bundle.createMessage("Toast.Notification.Heading"); //$NON-NLS-1$
    /**
     * The Label.* keys form one group; Label.Help.Psql sits one level below Label.Help, and both
     * are separate entries.
     */
    public static final Message LABEL_FILE = bundle.createMessage("Label.File"); //$NON-NLS-1$
    public static final Message LABEL_EDIT = bundle.createMessage("Label.Edit"); //$NON-NLS-1$
    public static final Message LABEL_WINDOW = bundle.createMessage("Label.Window"); //$NON-NLS-1$
    public static final Message LABEL_HELP = bundle.createMessage("Label.Help"); //$NON-NLS-1$
    public static final Message LABEL_HELP_PSQL = bundle.createMessage("Label.Help.Psql"); //$NON-NLS-1$
    public static final Message LABEL_ABOUT = bundle.createMessage("Label.About"); //$NON-NLS-1$
    public static final Message LABEL_OPEN = bundle.createMessage("Label.Open"); //$NON-NLS-1$
    public static final Message LABEL_DELETE = bundle.createMessage("Label.Delete"); //$NON-NLS-1$
    /**
     * Tooltip keys pair with the Label key of the same action, for example Label.Delete with
     * Tooltip.Delete and Label.Refresh with Tooltip.Refresh.
     */
    public static final Message TOOLTIP_DELETE = bundle.createMessage("Tooltip.Delete"); //$NON-NLS-1$
    public static final Message LABEL_REFRESH = bundle.createMessage("Label.Refresh"); //$NON-NLS-1$
    public static final Message TOOLTIP_REFRESH = bundle.createMessage("Tooltip.Refresh"); //$NON-NLS-1$
    public static final Message VIEW_LOG_ACTION_LABEL = bundle.createMessage("ViewLog.Action.Label"); //$NON-NLS-1$
    /**
     * ClearLogFileAction shows this pair in an information dialog when the platform log file does
     * not exist, and does nothing else.
     */
    public static final Message INFO_NO_LOG_TITLE = bundle.createMessage("Info.NoLog.Title"); //$NON-NLS-1$
    public static final Message INFO_NO_LOG_MSG = bundle.createMessage("Info.NoLog.Msg"); //$NON-NLS-1$
    /**
     * ClearLogFileAction uses this label as its text. It shows the Confirm pair below before it
     * empties the log, and stops if the user declines.
     */
    public static final Message CLEAR_LOG_ACTION_LABEL = bundle.createMessage("ClearLog.Action.Label"); //$NON-NLS-1$
    public static final Message CLEAR_LOG_CONFIRM_TITLE = bundle.createMessage("ClearLog.Confirm.Title"); //$NON-NLS-1$
    public static final Message CLEAR_LOG_CONFIRM_MSG = bundle.createMessage("ClearLog.Confirm.Msg"); //$NON-NLS-1$
    /**
     * AboutDialog calls get on this one with the core plug-in's version, so its text is expected
     * to hold a place for that one argument.
     */
    public static final Message ABOUT_BUILD_LABEL = bundle.createMessage("About.Build.Label"); //$NON-NLS-1$
    public static final Message OPEN_FILE_TITLE = bundle.createMessage("OpenFile.Title"); //$NON-NLS-1$
    public static final Message OPEN_FILE_FAILURE_MSG = bundle.createMessage("OpenFile.Failure.Msg"); //$NON-NLS-1$
    public static final Message OPEN_FILE_DOES_NOT_EXIST_MSG = bundle.createMessage("OpenFile.DoesNotExist.Msg"); //$NON-NLS-1$
    /**
     * EncodedFileOpenDlg uses this and the next three for its window caption, the label before the
     * path field, the browse button and the label before the encoding combo.
     */
    public static final Message OPEN_FILE_DIALOG_TITLE = bundle.createMessage("OpenFile.Dialog.Title"); //$NON-NLS-1$
    public static final Message OPEN_FILE_DIALOG_FILE_LABEL = bundle.createMessage("OpenFile.Dialog.File.Label"); //$NON-NLS-1$
    public static final Message OPEN_FILE_DIALOG_BROWSE = bundle.createMessage("OpenFile.Dialog.Browse"); //$NON-NLS-1$
    public static final Message OPEN_FILE_DIALOG_ENCODING_LABEL = bundle.createMessage("OpenFile.Dialog.Encoding.Label"); //$NON-NLS-1$
    public static final Message WELCOME_EDITOR_NAME = bundle.createMessage("Welcome.Editor.Name"); //$NON-NLS-1$
    /**
     * All the delete texts use keys under DeleteAction, though their constants start with
     * DEL_ACTION or CORE_UI_DEL_ACTION.
     */
    public static final Message DEL_ACTION_DIALOG_TITLE = bundle.createMessage("DeleteAction.Dialog.Title"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_CONFIRM_DIALOG_TITLE = bundle.createMessage("DeleteAction.Confirm.Title"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_CONFIRM_DIALOG_MSG = bundle.createMessage("DeleteAction.Confirm.Msg"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_ONLY_DB_NAMES_BUTTON_TEXT = bundle.createMessage("DeleteAction.OnlyDbNames.Button"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_DB_NAMES_AND_DDFS_BUTTON_TEXT = bundle.createMessage("DeleteAction.DbNamesAndDdfs.Button"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_NO_BUTTON_TEXT = bundle.createMessage("DeleteAction.No.Button"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_INUSE_TITLE = bundle.createMessage("DeleteAction.InUse.Title"); //$NON-NLS-1$
    public static final Message CORE_UI_DEL_ACTION_INUSE_MSG = bundle.createMessage("DeleteAction.InUse.Msg"); //$NON-NLS-1$
    /**
     * Keys here mix dotted and run-together parts, such as OperationPending.Title beside
     * Wizard.AsyncFinish.Title, so copy a key exactly when adding its entry to the properties
     * file.
     */
    public static final Message FACET_PENDING_SUFFIX = bundle.createMessage("Facet.Pending.Suffix"); //$NON-NLS-1$
    public static final Message OPERATION_PENDING_TITLE = bundle.createMessage("OperationPending.Title"); //$NON-NLS-1$
    public static final Message OPERATION_PENDING_MSG = bundle.createMessage("OperationPending.Msg"); //$NON-NLS-1$
    public static final Message WIZARD_ASYNC_FINISH_TITLE = bundle.createMessage("Wizard.AsyncFinish.Title"); //$NON-NLS-1$
    public static final Message WIZARD_ASYNC_FINISH_MSG = bundle.createMessage("Wizard.AsyncFinish.Msg"); //$NON-NLS-1$
    public static final Message EDITOR_TASK_RUNNING_TITLE = bundle.createMessage("Editor.TaskRunning.Title"); //$NON-NLS-1$
    public static final Message EDITOR_TASK_RUNNING_MSG = bundle.createMessage("Editor.TaskRunning.Msg"); //$NON-NLS-1$
    /**
     * Each Job text is keyed Job.<Name>.Desc, while its constant ends in _DESC.
     */
    public static final Message JOB_DELETING_FACET_DESC = bundle.createMessage("Job.DeletingFacet.Desc"); //$NON-NLS-1$
    public static final Message JOB_WIZARD_LOAD_DATA_DESC = bundle.createMessage("Job.WizardLoadData.Desc"); //$NON-NLS-1$
    public static final Message JOB_WIZARD_FINISH_DESC = bundle.createMessage("Job.WizardFinish.Desc"); //$NON-NLS-1$
    public static final Message JOB_EXPORTING_SCHEMA_DESC = bundle.createMessage("Job.ExportingSchema.Desc"); //$NON-NLS-1$
    public static final Message JOB_EXECUTING_SQL_COMMANDS_DESC = bundle.createMessage("Job.ExecutingSqlCommands.Desc"); //$NON-NLS-1$
    public static final Message JOB_EXECUTING_SQL_DESC = bundle.createMessage("Job.ExecutingSql.Desc"); //$NON-NLS-1$
    /**
     * The Validater and Vetoer spellings appear in both the names and the keys, and the properties
     * file needs the same spelling for the lookup to find them.
     */
    public static final Message VALIDATER_NOT_NULL_MSG = bundle.createMessage("Validater.NotNull.Msg"); //$NON-NLS-1$
    public static final Message VALIDATER_INVALID_START_MSG = bundle.createMessage("Validater.InvalidStart.Msg"); //$NON-NLS-1$
    public static final Message VALIDATER_EXCLUDED_STRING_MSG = bundle.createMessage("Validater.ExcludedString.Msg"); //$NON-NLS-1$
    public static final Message VETOER_INVALID_CHAR_MSG = bundle.createMessage("Vetoer.InvalidChar.Msg"); //$NON-NLS-1$
    public static final Message VETOER_NON_LETTER_START_MSG = bundle.createMessage("Vetoer.NonLetterStart.Msg"); //$NON-NLS-1$
    public static final Message VETOER_NUMERIC_ONLY_MSG = bundle.createMessage("Vetoer.NumericOnly.Msg"); //$NON-NLS-1$
    public static final Message VETOER_DECIMAL_PLACES_MSG = bundle.createMessage("Vetoer.DecimalPlaces.Msg"); //$NON-NLS-1$
    public static final Message VETOER_NUMERIC_RANGE_MSG = bundle.createMessage("Vetoer.NumericRange.Msg"); //$NON-NLS-1$
    public static final Message VETOER_MAX_LENGTH_MSG = bundle.createMessage("Vetoer.MaxLength.Msg"); //$NON-NLS-1$
    public static final Message VETOER_HEX_DIGITS_MSG = bundle.createMessage("Vetoer.HexDigits.Msg"); //$NON-NLS-1$
    /**
     * The Table, DataGrid and TextOutput keys follow their constants' names, unlike the preference
     * texts further down.
     */
    public static final Message TABLE_CELL_UPDATE_ERROR_TITLE = bundle.createMessage("Table.CellUpdate.Error.Title"); //$NON-NLS-1$
    public static final Message DATAGRID_FETCHING_DATA_MSG = bundle.createMessage("DataGrid.FetchingData.Msg"); //$NON-NLS-1$
    public static final Message DATAGRID_INSERT_ROW = bundle.createMessage("DataGrid.InsertRow"); //$NON-NLS-1$
    public static final Message DATAGRID_DELETE_ROWS = bundle.createMessage("DataGrid.DeleteRows"); //$NON-NLS-1$
    public static final Message DATAGRID_DELETE_ROWS_CONFIRM = bundle.createMessage("DataGrid.DeleteRows.Confirm"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_CLEAR = bundle.createMessage("TextOutput.Clear"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_ROWS_MSG = bundle.createMessage("TextOutput.Rows.Msg"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_MAX_ROWS_MSG = bundle.createMessage("TextOutput.MaxRows.Msg"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_ERROR_MSG = bundle.createMessage("TextOutput.Error.Msg"); //$NON-NLS-1$
    /**
     * Constants ending in _PREF, and the two page descriptions, map to keys that start with Pref.
     * with the rest of the name reordered. For example, DATAGRID_MAX_COLUMN_WIDTH_PREF maps to
     * Pref.DataGrid.MaxColumnWidth and TEXTOUTPUT_PREF_PAGE_DESC to Pref.TextOutput.Desc.
     */
    public static final Message DATAGRID_MAX_COLUMN_WIDTH_PREF = bundle.createMessage("Pref.DataGrid.MaxColumnWidth"); //$NON-NLS-1$
    public static final Message DATAGRID_SHOW_ROW_NUMBER_PREF = bundle.createMessage("Pref.DataGrid.ShowRowNumber"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_PREF_PAGE_DESC = bundle.createMessage("Pref.TextOutput.Desc"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_MAX_COLUMN_WIDTH_PREF = bundle.createMessage("Pref.TextOutput.MaxColumnWidth"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_COLUMN_SPACING_PREF = bundle.createMessage("Pref.TextOutput.ColumnSpacing"); //$NON-NLS-1$
    public static final Message TEXTOUTPUT_TRUNCATE_PREF = bundle.createMessage("Pref.TextOutput.Truncate"); //$NON-NLS-1$
    /**
     * Although its name ends in _MSG, this one is keyed under Pref., as Pref.IntegerRange.Error.
     */
    public static final Message INTEGER_RANGE_ERROR_MSG = bundle.createMessage("Pref.IntegerRange.Error"); //$NON-NLS-1$
    public static final Message FILE_ENCODING_PREF_PAGE_DESC = bundle.createMessage("Pref.FileEncoding.Desc"); //$NON-NLS-1$
    public static final Message FILE_ENCODING_DEFAULT_PREF = bundle.createMessage("Pref.FileEncoding.Default"); //$NON-NLS-1$
    public static final Message FILE_ENCODING_DIALOG_PREF = bundle.createMessage("Pref.FileEncoding.Dialog"); //$NON-NLS-1$
    /**
     * Keyed Encoding.Prefs.Link, outside the Pref. group above.
     */
    public static final Message ENCODING_PREFS_LINK = bundle.createMessage("Encoding.Prefs.Link"); //$NON-NLS-1$
    /**
     * Keyed TextOutput.Japanese.Font, so it is found under the TextOutput group rather than by the
     * constant's name.
     */
    public static final Message JAPANSE_FONT = bundle.createMessage("TextOutput.Japanese.Font"); //$NON-NLS-1$
}
