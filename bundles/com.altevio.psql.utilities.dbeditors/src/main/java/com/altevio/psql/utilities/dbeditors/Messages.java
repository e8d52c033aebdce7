/*
 * Maps each public constant to one key of the dbeditors message bundle, so editors and dialogs
 * read their texts from a single properties file. Static fields initialise in the order they are
 * written: the bundle base name first, then the BundleDelegate, then each Message built from that
 * delegate. Every constant is created once, when the class loads, and is read through get(), as
 * the export dialog does for its titles and errors.
 */
package com.altevio.psql.utilities.dbeditors;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/**
 * The texts of the database editors, each the key of the same name in the bundle
 * com/altevio/psql/utilities/dbeditors/messages.properties.
 */
public class Messages {
	/**
	 * Dotted base name of the properties file given in the class comment. Moving or renaming that
	 * file means changing this string.
	 */
	private static final String BUNDLE_NAME = "com.altevio.psql.utilities.dbeditors.messages"; //$NON-NLS-1$

	/**
	 * Must stay above every Message field. Static initialisers run top to bottom, so a constant
	 * placed before this line would call createMessage on a null bundle and fail class loading
	 * with a NullPointerException. Lookups go through the class loader of DBEditorsPlugin, so the
	 * properties file must be reachable from that loader.
	 */
	private static final BundleDelegate bundle =
		new BundleDelegate(DBEditorsPlugin.class.getClassLoader(), BUNDLE_NAME);

	/**
	 * Column grid headers. Each string argument must match a properties key exactly. The field
	 * name repeats the key only to keep the two easy to match, and Java never checks that they
	 * agree.
	 */
	public static final Message COLUMN_LABEL_NAME = bundle.createMessage("COLUMN_LABEL_NAME"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_TYPE = bundle.createMessage("COLUMN_LABEL_TYPE"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_SIZE = bundle.createMessage("COLUMN_LABEL_SIZE"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_PRECISION = bundle.createMessage("COLUMN_LABEL_PRECISION"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_SCALE = bundle.createMessage("COLUMN_LABEL_SCALE"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_NULL = bundle.createMessage("COLUMN_LABEL_NULL"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_CASE = bundle.createMessage("COLUMN_LABEL_CASE"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_COLLATE = bundle.createMessage("COLUMN_LABEL_COLLATE"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_DEFAULT = bundle.createMessage("COLUMN_LABEL_DEFAULT"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_MASKED = bundle.createMessage("COLUMN_LABEL_MASKED"); //$NON-NLS-1$
	public static final Message COLUMN_LABEL_MASK_FUNCTION = bundle.createMessage("COLUMN_LABEL_MASK_FUNCTION"); //$NON-NLS-1$
	/**
	 * Sort order choices, paired with INDEX_LABEL_SORT further down.
	 */
	public static final Message CHOICE_ASCENDING = bundle.createMessage("CHOICE_ASCENDING"); //$NON-NLS-1$
	public static final Message CHOICE_DESCENDING = bundle.createMessage("CHOICE_DESCENDING"); //$NON-NLS-1$
	/**
	 * Tab captions and parameter/value labels of the property pages.
	 */
	public static final Message PROPPAGE_TAB_GENERAL = bundle.createMessage("PROPPAGE_TAB_GENERAL"); //$NON-NLS-1$
	public static final Message PROPPAGE_TAB_COLUMNS = bundle.createMessage("PROPPAGE_TAB_COLUMNS"); //$NON-NLS-1$
	public static final Message PROPPAGE_TAB_INDEXES = bundle.createMessage("PROPPAGE_TAB_INDEXES"); //$NON-NLS-1$
	public static final Message PROPPAGE_LABEL_PARAMETER = bundle.createMessage("PROPPAGE_LABEL_PARAMETER"); //$NON-NLS-1$
	public static final Message PROPPAGE_LABEL_VALUE = bundle.createMessage("PROPPAGE_LABEL_VALUE"); //$NON-NLS-1$
	/**
	 * Title and text of one warning, so the two keys should be edited together.
	 */
	public static final Message TableEditorInputFactory_Title_Definition_Warning = bundle.createMessage("TableEditorInputFactory_Title_Definition_Warning"); //$NON-NLS-1$
	public static final Message TableEditorInputFactory_Msg_Definition_Warning = bundle.createMessage("TableEditorInputFactory_Msg_Definition_Warning"); //$NON-NLS-1$
	/**
	 * The export dialog sets this title when the first selected element's class name contains
	 * ".Table". For any other selection it uses ExportSQLSchemaDlg_All_Title instead.
	 */
	public static final Message ExportSQLSchemaDlg_Title = bundle.createMessage("ExportSQLSchemaDlg_Title"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_All_Title = bundle.createMessage("ExportSQLSchemaDlg_All_Title"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Msg = bundle.createMessage("ExportSQLSchemaDlg_Msg"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_FileName_Label = bundle.createMessage("ExportSQLSchemaDlg_FileName_Label"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Browse_Label = bundle.createMessage("ExportSQLSchemaDlg_Browse_Label"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_FileDlg_Title = bundle.createMessage("ExportSQLSchemaDlg_FileDlg_Title"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_InDict_Text = bundle.createMessage("ExportSQLSchemaDlg_InDict_Text"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Using_Text = bundle.createMessage("ExportSQLSchemaDlg_Using_Text"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Encoding_Label = bundle.createMessage("ExportSQLSchemaDlg_Encoding_Label"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Preview_Label = bundle.createMessage("ExportSQLSchemaDlg_Preview_Label"); //$NON-NLS-1$
	/**
	 * Shown by both path checks in the export dialog when the path has no parent folder, has a
	 * drive-only parent or names a directory. The same checks also disable OK.
	 */
	public static final Message ExportSQLSchemaDlg_Error_InvalidFileName = bundle.createMessage("ExportSQLSchemaDlg_Error_InvalidFileName"); //$NON-NLS-1$
	/**
	 * Title and question of the overwrite prompt. The user's answer alone decides whether the
	 * export goes ahead.
	 */
	public static final Message ExportSQLSchemaDlg_Error_FileExits = bundle.createMessage("ExportSQLSchemaDlg_Error_FileExits"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Error_FileExits_Msg = bundle.createMessage("ExportSQLSchemaDlg_Error_FileExits_Msg"); //$NON-NLS-1$
	/**
	 * Queued with asyncExec when writeStmtsToFile returns false. It is not used for IOException,
	 * which goes to showDialogAndLog.
	 */
	public static final Message ExportSQLSchemaDlg_Error_Title = bundle.createMessage("ExportSQLSchemaDlg_Error_Title"); //$NON-NLS-1$
	public static final Message ExportSQLSchemaDlg_Error_Msg = bundle.createMessage("ExportSQLSchemaDlg_Error_Msg"); //$NON-NLS-1$
	/**
	 * Shown only when the export was not cancelled and the dialog stopped waiting before the
	 * export finished. In that case the dialog's 4000 ms wait ended first and
	 * showToastOnCompletion was called.
	 */
	public static final Message ExportSQLSchemaDlg_Success_Toast_Msg = bundle.createMessage("ExportSQLSchemaDlg_Success_Toast_Msg"); //$NON-NLS-1$
	/**
	 * Texts keyed for the schema writer.
	 */
	public static final Message SQLSchemaWriter_Task_FileOutput_Msg = bundle.createMessage("SQLSchemaWriter_Task_FileOutput_Msg"); //$NON-NLS-1$
	public static final Message SQLSchemaWriter_Processing_Msg = bundle.createMessage("SQLSchemaWriter_Processing_Msg"); //$NON-NLS-1$
	public static final Message SQLSchemaWriter_Error_OpeningTable = bundle.createMessage("SQLSchemaWriter_Error_OpeningTable"); //$NON-NLS-1$
	public static final Message SQLSchemaWriter_Table_Text = bundle.createMessage("SQLSchemaWriter_Table_Text"); //$NON-NLS-1$
	public static final Message SQLSchemaWriter_Export_Canceled_Msg = bundle.createMessage("SQLSchemaWriter_Export_Canceled_Msg"); //$NON-NLS-1$
	/**
	 * Window, page and field texts of the new-table wizard.
	 */
	public static final Message NEW_TABLE_WIZARD_WINDOW_TITLE = bundle.createMessage("NEW_TABLE_WIZARD_WINDOW_TITLE"); //$NON-NLS-1$
	public static final Message NEW_TABLE_WIZARD_CREATE_PG_TYPE = bundle.createMessage("NEW_TABLE_WIZARD_CREATE_PG_TYPE"); //$NON-NLS-1$
	public static final Message NEW_TABLE_WIZARD_CREATE_PG_TITLE = bundle.createMessage("NEW_TABLE_WIZARD_CREATE_PG_TITLE"); //$NON-NLS-1$
	public static final Message NEW_TABLE_WIZARD_CREATE_PG_DESC = bundle.createMessage("NEW_TABLE_WIZARD_CREATE_PG_DESC"); //$NON-NLS-1$
	public static final Message NEW_TABLE_WIZARD_CREATE_PG_NAME = bundle.createMessage("NEW_TABLE_WIZARD_CREATE_PG_NAME"); //$NON-NLS-1$
	public static final Message NEW_TABLE_WIZARD_CREATE_PG_SQL_PENDING = bundle.createMessage("NEW_TABLE_WIZARD_CREATE_PG_SQL_PENDING"); //$NON-NLS-1$
	/**
	 * Object type names, kept apart from the LABEL_ texts below, which use their own keys.
	 * Changing one set does not change the other.
	 */
	public static final Message OBJECT_TYPE_VIEW = bundle.createMessage("OBJECT_TYPE_VIEW"); //$NON-NLS-1$
	public static final Message OBJECT_TYPE_PROCEDURE = bundle.createMessage("OBJECT_TYPE_PROCEDURE"); //$NON-NLS-1$
	public static final Message OBJECT_TYPE_FUNCTION = bundle.createMessage("OBJECT_TYPE_FUNCTION"); //$NON-NLS-1$
	public static final Message OBJECT_TYPE_TRIGGER = bundle.createMessage("OBJECT_TYPE_TRIGGER"); //$NON-NLS-1$
	public static final Message LABEL_VIEW = bundle.createMessage("LABEL_VIEW"); //$NON-NLS-1$
	public static final Message LABEL_STOREDPROC = bundle.createMessage("LABEL_STOREDPROC"); //$NON-NLS-1$
	public static final Message LABEL_FUNCTION = bundle.createMessage("LABEL_FUNCTION"); //$NON-NLS-1$
	public static final Message LABEL_TRIGGER = bundle.createMessage("LABEL_TRIGGER"); //$NON-NLS-1$
	/**
	 * Statement captions for the table editor.
	 */
	public static final Message LABEL_EDITINGTABLE = bundle.createMessage("LABEL_EDITINGTABLE"); //$NON-NLS-1$
	public static final Message LABEL_CREATE_STMT = bundle.createMessage("LABEL_CREATE_STMT"); //$NON-NLS-1$
	public static final Message LABEL_ALTER_STMT = bundle.createMessage("LABEL_ALTER_STMT"); //$NON-NLS-1$
	/**
	 * Key is spelled TOOLTIP_MAXMIZE, so the properties file must use that exact spelling.
	 */
	public static final Message TOOLTIP_MAXMIZE = bundle.createMessage("TOOLTIP_MAXMIZE"); //$NON-NLS-1$
	public static final Message TOOLTIP_RESTORE = bundle.createMessage("TOOLTIP_RESTORE"); //$NON-NLS-1$
	/**
	 * Index grid headers and index kind texts.
	 */
	public static final Message INDEX_LABEL_NAME = bundle.createMessage("INDEX_LABEL_NAME"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_MODIFIABLE = bundle.createMessage("INDEX_LABEL_MODIFIABLE"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_UNIQUE = bundle.createMessage("INDEX_LABEL_UNIQUE"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_PARTIAL = bundle.createMessage("INDEX_LABEL_PARTIAL"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_NORMAL = bundle.createMessage("INDEX_LABEL_NORMAL"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_COLUMN = bundle.createMessage("INDEX_LABEL_COLUMN"); //$NON-NLS-1$
	public static final Message INDEX_LABEL_SORT = bundle.createMessage("INDEX_LABEL_SORT"); //$NON-NLS-1$
	/**
	 * Table editor SQL page and add/remove actions for columns and indexes.
	 */
	public static final Message TABLE_EDITOR_SQL_PAGE = bundle.createMessage("TABLE_EDITOR_SQL_PAGE"); //$NON-NLS-1$
	public static final Message TABLE_EDITOR_ADD_COLUMN = bundle.createMessage("TABLE_EDITOR_ADD_COLUMN"); //$NON-NLS-1$
	public static final Message TABLE_EDITOR_REMOVE_COLUMN = bundle.createMessage("TABLE_EDITOR_REMOVE_COLUMN"); //$NON-NLS-1$
	public static final Message TABLE_EDITOR_ADD_INDEX = bundle.createMessage("TABLE_EDITOR_ADD_INDEX"); //$NON-NLS-1$
	public static final Message TABLE_EDITOR_REMOVE_INDEX = bundle.createMessage("TABLE_EDITOR_REMOVE_INDEX"); //$NON-NLS-1$
}
