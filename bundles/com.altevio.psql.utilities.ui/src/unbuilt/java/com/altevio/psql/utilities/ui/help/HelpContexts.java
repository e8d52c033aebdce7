/*
 * Holds the context-help ids as string constants, each built by appending a short topic suffix to
 * CTX_PREFIX. Every field is a static final String made only from constants, so the joined value
 * is a compile-time constant and is copied into each class that reads it; changing a value means
 * rebuilding those callers. GenBooksBlock and DevBooksBlock pass their ids to the workbench help
 * system's displayHelp when a link is activated. GeneralPreferencePage binds
 * CTX_DB_GENERAL_PROP_PAGE to its page with setHelp. The class has no state and no methods, so
 * there is no call order to keep.
 */
package com.altevio.psql.utilities.ui.help;

/**
 * This class contains all of the context ids being used for context
 * sensitive help.
 */
public class HelpContexts
{
	/**
	 * Fully qualified prefix id.
	 */
	public static final String CTX_PREFIX = "com.altevio.psql.utilities.ui.";

	//
	//First Steps
	//

	public static final String CTX_ADVANCED_OPS = CTX_PREFIX + "psqladvops";
	/**
	 * These First Steps ids are opened by the GenBooksBlock links. The help system looks up the
	 * full string, for example "com.altevio.psql.utilities.ui.psqlgetstart", so changing a
	 * suffix stops that link from finding its topic.
	 */
	public static final String CTX_DDF_BUILDER_GUIDE = CTX_PREFIX + "psqlddfbldr";
	public static final String CTX_GETTING_STARTED = CTX_PREFIX + "psqlgetstart";
	/**
	 * Although it is grouped with First Steps, CTX_INSTALL_TOOLKIT is opened by the install
	 * toolkit link in DevBooksBlock, so its suffix must still match a registered topic for that
	 * link to work.
	 */
	public static final String CTX_INSTALL_TOOLKIT = CTX_PREFIX + "psqlinsttk";
	public static final String CTX_SQL_ENGINE_REF = CTX_PREFIX + "psqlsqlref";
	public static final String CTX_STATUS_CODES = CTX_PREFIX + "psqlcodes";
	public static final String CTX_USERS_GUIDE = CTX_PREFIX + "psqlusrguide";
	public static final String CTX_WHATS_NEW = CTX_PREFIX + "psqlwhnew";

	//
	//Developer Guides
	//

	public static final String CTX_ACTIVEX_GUIDE = CTX_PREFIX + "psdkactivex";
	/**
	 * These Developer Guide ids are opened by the DevBooksBlock links through displayHelp. The
	 * prefix is joined once at class load, for example CTX_ADONET_GUIDE =
	 * "com.altevio.psql.utilities.ui.psdkadonet".
	 */
	public static final String CTX_BTRIEVE_GUIDE = CTX_PREFIX + "psdkbtrvapi";
	public static final String CTX_ADONET_GUIDE = CTX_PREFIX + "psdkadonet";
	public static final String CTX_DTI_GUIDE = CTX_PREFIX + "psdkdti";
	public static final String CTX_DTO_GUIDE = CTX_PREFIX + "psdkdto";
	public static final String CTX_JCL_GUIDE = CTX_PREFIX + "psdkjcl";
	public static final String CTX_JDBC_GUIDE = CTX_PREFIX + "psdkjdbc";
	public static final String CTX_OLEDB_GUIDE = CTX_PREFIX + "psdkoledb";
	public static final String CTX_PDAC_GUIDE = CTX_PREFIX + "psdkpdac";
	/**
	 * CTX_PROGRAMMERS_GUIDE and CTX_TUTORIALS back the last two guide links DevBooksBlock builds
	 * before its trailing spacers; each link finds its topic only if the suffix here matches the
	 * registered id character for character.
	 */
	public static final String CTX_PROGRAMMERS_GUIDE = CTX_PREFIX + "psdkproggde";
	public static final String CTX_TUTORIALS = CTX_PREFIX + "psdktutorial";

	//
	//Database Explorer
	//

	public static final String CTX_DB_EXPLORER = CTX_PREFIX + "databaseExplorer";

	public static final String CTX_DB_DIRECTORIES_PROP_PAGE = CTX_PREFIX + "dbDirectoriesPropPage";
	public static final String CTX_DB_CONSTRAINTS_PROP_PAGE = CTX_PREFIX + "dbConstraintsPropPage";
	/**
	 * GeneralPreferencePage sets this id on the parent composite in createContents before calling
	 * the superclass, so a help request on that preference page looks up
	 * "com.altevio.psql.utilities.ui.dbGeneralPropPage".
	 */
	public static final String CTX_DB_GENERAL_PROP_PAGE = CTX_PREFIX + "dbGeneralPropPage";
	public static final String CTX_DB_SECURITY_PROP_PAGE = CTX_PREFIX + "dbSecurityPropPage";
	public static final String CTX_DB_CODE_PAGE_PROP_PAGE = CTX_PREFIX + "dbCodePagePropPage";
	
	public static final String CTX_TABLE_PROP_PAGE = CTX_PREFIX + "tablePropPage";
	public static final String CTX_TABLE_EDITOR_COLUMN_PAGE = CTX_PREFIX + "tableEditorColumnPage";
	public static final String CTX_TABLE_EDITOR_FOREIGN_KEY_PAGE = CTX_PREFIX + "tableEditorForeignKeyPage";
	public static final String CTX_TABLE_EDITOR_INDEX_PAGE = CTX_PREFIX + "tableEditorIndexPage";
	
	public static final String CTX_SERVER_INFO_PROP_PAGE = CTX_PREFIX + "serverInfoPropPage";
	public static final String CTX_SERVER_SETTINGS_PROP_PAGE = CTX_PREFIX + "serverSettingsPropPage";

	public static final String CTX_USER_PERM_PROP_PAGE = CTX_PREFIX + "userPermPropPage";
	public static final String CTX_GROUP_PERM_PROP_PAGE = CTX_PREFIX + "groupPermPropPage";
	
	public static final String CTX_SERVICES_PROP_PAGE = CTX_PREFIX + "servicesPropPage";
	
	//
	//Other
	//
	
	public static final String CTX_SQL_EDITOR = CTX_PREFIX + "sqlEditor";
	public static final String CTX_SQL_OUTLINE_VIEW = CTX_PREFIX + "sqlOutlineView";
	
	public static final String CTX_REMOVE_DSN_DIALOG = CTX_PREFIX + "removeDSNDialog";
	
	public static final String CTX_NEW_GROUP_WIZARD = CTX_PREFIX + "newGroupWizard";
	public static final String CTX_NEW_USER_WIZARD = CTX_PREFIX + "newUserWizard";
	public static final String CTX_NEW_SERVER_WIZARD = CTX_PREFIX + "newServerWizard";
	public static final String CTX_NEW_DB_WIZARD = CTX_PREFIX + "newDBWizard";
	public static final String CTX_NEW_TABLE_WIZARD = CTX_PREFIX + "newTableWizard";

	public static final String CTX_IMPORT_DATA = CTX_PREFIX + "importData";
	public static final String CTX_EXPORT_DATA = CTX_PREFIX + "exportData";
	
	public static final String CTX_TABLE_EDITOR_PREF_PAGE = CTX_PREFIX + "tableEditorPrefPage";
	public static final String CTX_SQL_EDITOR_PREF_PAGE = CTX_PREFIX + "sqlEditorPrefPage";
	
	public static final String CTX_EXTERNAL_TOOLS_PREF_PAGE = CTX_PREFIX + "externalToolsPrefPage";
	/**
	 * Suffixes in this part mix case, such as externalToolsNewDialog, while the First Steps and
	 * Developer Guide suffixes are all lower case; the whole joined string, prefix included, is
	 * the key the help system resolves.
	 */
	public static final String CTX_EXTERNAL_TOOLS_NEW_DIALOG = CTX_PREFIX + "externalToolsNewDialog";	
}
