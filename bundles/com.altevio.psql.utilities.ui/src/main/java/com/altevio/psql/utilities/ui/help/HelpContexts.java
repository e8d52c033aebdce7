/*
 * Defines string ids that tie UI parts to help content: help menu commands, programming guides,
 * views, editors, property and preference pages, wizards, dialogs, and server monitor and defrag
 * pages. The class holds only public static final strings built from one shared prefix, so it has
 * no state and needs no call order. Every constant has a distinct value, so no two parts share an
 * id.
 */
package com.altevio.psql.utilities.ui.help;

/**
 * Collection of help context ids.
 */
public class HelpContexts
{
	/** Prefix of help context ids */
	public static final String CTX_PREFIX = "com.altevio.psql.utilities.ui.";

	// HELP MENU COMMANDS
	public static final String CTX_ADVANCED_OPS = CTX_PREFIX + "psqladvops";
	/**
	 * Every id is CTX_PREFIX followed directly by a suffix, with no separator, so this one is
	 * "com.altevio.psql.utilities.ui.psqlddfbldr". Each value is a constant expression, so the
	 * compiler copies the string into the classes that use it, and changing a suffix means
	 * rebuilding those classes.
	 */
	public static final String CTX_DDF_BUILDER_GUIDE = CTX_PREFIX + "psqlddfbldr";
	/**
	 * Help menu suffixes begin with "psql" and are all lowercase; the value is case sensitive, so
	 * "psqlGetStart" would be a different id.
	 */
	public static final String CTX_GETTING_STARTED = CTX_PREFIX + "psqlgetstart";
	public static final String CTX_INSTALL_TOOLKIT = CTX_PREFIX + "psqlinsttk";
	public static final String CTX_SQL_ENGINE_REF = CTX_PREFIX + "psqlsqlref";
	public static final String CTX_STATUS_CODES = CTX_PREFIX + "psqlcodes";
	public static final String CTX_USERS_GUIDE = CTX_PREFIX + "psqlusrguide";
	public static final String CTX_ODBC_GUIDE = CTX_PREFIX + "psqlodbcgde";
	public static final String CTX_WHATS_NEW = CTX_PREFIX + "psqlwhnew";

	// PROGRAMMING GUIDES
	public static final String CTX_ACTIVEX_GUIDE = CTX_PREFIX + "psdkactivex";
	/**
	 * Programming guide suffixes start with "psdk" instead of "psql", which keeps them apart from
	 * the help menu group.
	 */
	public static final String CTX_BTRIEVE_GUIDE = CTX_PREFIX + "psdkbtrvapi";
	public static final String CTX_ADONET_GUIDE = CTX_PREFIX + "psdkadonet";
	public static final String CTX_DTI_GUIDE = CTX_PREFIX + "psdkdti";
	public static final String CTX_DTO_GUIDE = CTX_PREFIX + "psdkdto";
	public static final String CTX_JCL_GUIDE = CTX_PREFIX + "psdkjcl";
	public static final String CTX_JDBC_GUIDE = CTX_PREFIX + "psdkjdbc";
	public static final String CTX_OLEDB_GUIDE = CTX_PREFIX + "psdkoledb";
	public static final String CTX_PDAC_GUIDE = CTX_PREFIX + "psdkpdac";
	public static final String CTX_PROGRAMMERS_GUIDE = CTX_PREFIX + "psdkproggde";
	public static final String CTX_TUTORIALS = CTX_PREFIX + "psdktutorial";

	// TREE VIEWS AND EDITORS
	public static final String CTX_DB_EXPLORER = CTX_PREFIX + "databaseExplorer";
	/**
	 * "sqlEditor" is also the start of the sqlEditorPrefPage suffix below, so only a comparison of
	 * the whole string tells the two ids apart.
	 */
	public static final String CTX_SQL_EDITOR = CTX_PREFIX + "sqlEditor";
	public static final String CTX_SQL_OUTLINE_VIEW = CTX_PREFIX + "sqlOutlineView";

	// PROPERTY PAGES
	public static final String CTX_TABLE_EDITOR_COLUMN_PAGE = CTX_PREFIX + "tableEditorColumnPage";
	public static final String CTX_TABLE_EDITOR_INDEX_PAGE = CTX_PREFIX + "tableEditorIndexPage";
	public static final String CTX_TABLE_EDITOR_FOREIGN_KEY_PAGE = CTX_PREFIX + "tableEditorForeignKeyPage";
	/**
	 * Property page suffixes mostly end in "PropPage"; CTX_REMOVE_DSN_DIALOG in this group ends in
	 * "Dialog" instead.
	 */
	public static final String CTX_SERVER_INFO_PROP_PAGE = CTX_PREFIX + "serverInfoPropPage";
	public static final String CTX_SERVER_SETTINGS_PROP_PAGE = CTX_PREFIX + "serverSettingsPropPage";
	public static final String CTX_DB_CODE_PAGE_PROP_PAGE = CTX_PREFIX + "dbCodePagePropPage";
	public static final String CTX_DB_DIRECTORIES_PROP_PAGE = CTX_PREFIX + "dbDirectoriesPropPage";
	/**
	 * This id ends in "dbGeneralPropPage" and differs from CTX_DB_GENERAL_PREF_PAGE, whose suffix
	 * is "GeneralPrefPage", with no db stem and a capital G.
	 */
	public static final String CTX_DB_GENERAL_PROP_PAGE = CTX_PREFIX + "dbGeneralPropPage";
	public static final String CTX_DB_CONSTRAINTS_PROP_PAGE = CTX_PREFIX + "dbConstraintsPropPage";
	public static final String CTX_DB_SECURITY_PROP_PAGE = CTX_PREFIX + "dbSecurityPropPage";
	public static final String CTX_TABLE_PROP_PAGE = CTX_PREFIX + "tablePropPage";
	public static final String CTX_SERVICES_PROP_PAGE = CTX_PREFIX + "servicesPropPage";
	public static final String CTX_REMOVE_DSN_DIALOG = CTX_PREFIX + "removeDSNDialog";

	// PREFERENCE PAGES
	public static final String CTX_TABLE_EDITOR_PREF_PAGE = CTX_PREFIX + "tableEditorPrefPage";
	public static final String CTX_SQL_EDITOR_PREF_PAGE = CTX_PREFIX + "sqlEditorPrefPage";
	public static final String CTX_EXTERNAL_TOOLS_PREF_PAGE = CTX_PREFIX + "externalToolsPrefPage";
	public static final String CTX_EXTERNAL_TOOLS_NEW_DIALOG = CTX_PREFIX + "externalToolsNewDialog";

	// WIZARDS
	public static final String CTX_NEW_SERVER_WIZARD = CTX_PREFIX + "newServerWizard";
	/**
	 * Wizard suffixes are "new" plus the object name plus "Wizard", so this one is
	 * "com.altevio.psql.utilities.ui.newDBWizard".
	 */
	public static final String CTX_NEW_DB_WIZARD = CTX_PREFIX + "newDBWizard";
	public static final String CTX_NEW_GROUP_WIZARD = CTX_PREFIX + "newGroupWizard";
	public static final String CTX_NEW_USER_WIZARD = CTX_PREFIX + "newUserWizard";
	public static final String CTX_NEW_TABLE_WIZARD = CTX_PREFIX + "newTableWizard";
	
	// DIALOGS
	public static final String CTX_USER_PERM_PROP_PAGE = CTX_PREFIX + "userPermPropPage";
	/**
	 * Both permission ids sit under the dialogs heading but end in "PropPage", like the property
	 * page group.
	 */
	public static final String CTX_GROUP_PERM_PROP_PAGE = CTX_PREFIX + "groupPermPropPage";
	
	// WIZARDS
	public static final String CTX_IMPORT_DATA = CTX_PREFIX + "importData";
	/**
	 * Import and export ids have no "Wizard" suffix, unlike the new-object wizards.
	 */
	public static final String CTX_EXPORT_DATA = CTX_PREFIX + "exportData";

	// PACC PREFERENCE PAGES
	public static final String CTX_DB_GENERAL_PREF_PAGE = CTX_PREFIX + "GeneralPrefPage";

	// SERVER MONITOR PAGES
	public static final String CTX_SERVER_MONITOR_PREF_PAGE = CTX_PREFIX + "ServMonPrefPage";
	/**
	 * Server monitor suffixes start with "ServMon" in upper camel case, unlike the lower camel ids
	 * in earlier groups.
	 */
	public static final String CTX_SERVER_MONITOR_ACTIVE_FILES_PAGE = CTX_PREFIX + "ServMonActiveFiles";
	public static final String CTX_SERVER_MONITOR_MKDE_SESSIONS_PAGE = CTX_PREFIX + "ServMonMkdeSess";
	public static final String CTX_SERVER_MONITOR_RESOURCE_USAGE_PAGE = CTX_PREFIX + "ServMonResUsage";
	public static final String CTX_SERVER_MONITOR_MKDE_COMMS_PAGE = CTX_PREFIX + "ServMonMkdeComm";
	public static final String CTX_SERVER_MONITOR_SQL_SESSIONS_PAGE = CTX_PREFIX + "ServMonSqlSess";

	// DEFRAG
	public static final String CTX_DEFRAG_FILES_IN_USE_VIEW = CTX_PREFIX + "DefragFilesInUse";
	/**
	 * Defrag suffixes all start with "Defrag", and CTX_DEFRAG_PREF_PAGE ends in "PrefPage" like
	 * the server monitor preference page.
	 */
	public static final String CTX_DEFRAG_WATCH_LIST_VIEW = CTX_PREFIX + "DefragWatchList";
	public static final String CTX_DEFRAG_TABLES_VIEW = CTX_PREFIX + "DefragTablesView";
	public static final String CTX_DEFRAG_BTRIEVE_FILES_VIEW = CTX_PREFIX + "DefragBtrieveFiles";
	public static final String CTX_DEFRAG_PREF_PAGE = CTX_PREFIX + "DefragPrefPage";
}
