/*
 * Holds the help context ids used to attach help to the DDF builder's windows, editors, pages and
 * views. Each id is CTX_PREFIX followed by a fixed suffix. CTX_MAIN is set on a window's shell
 * when DdfController first creates that window's controller.
 */
package com.altevio.psql.utilities.ddfbuilder;

public class HelpContexts {

	/**
	 * The trailing dot makes each suffix a qualified id, e.g. CTX_MAIN is
	 * "com.altevio.psql.utilities.ddfbuilder.ddfMain".
	 */
	public static final String CTX_PREFIX = "com.altevio.psql.utilities.ddfbuilder."; //$NON-NLS-1$

	/**
	 * Each constant's full value is the key the help system looks up, so changing a suffix changes
	 * the id it resolves to.
	 */
	public static final String CTX_MAIN = CTX_PREFIX + "ddfMain";
	public static final String CTX_DEFAULT_TOPIC = CTX_PREFIX + "defaultTopic";

	public static final String CTX_GETTING_STARTED = CTX_PREFIX + "getStarted";
	public static final String CTX_TUTORIALS = CTX_PREFIX + "tutorials";
	public static final String CTX_DATA_SRC_EXPLORER = CTX_PREFIX + "dataSrcExplorer";
	public static final String CTX_TABLE_DEF_EDITOR = CTX_PREFIX + "tableDefEditor";
	public static final String CTX_BTRIEVE_FILE_EDITOR = CTX_PREFIX + "btrieveFileEditor";
	public static final String CTX_COPY_SQL_DEF = CTX_PREFIX + "copySQLDef";
	public static final String CTX_EXPORT_BTRIEVE_SCHEMA = CTX_PREFIX + "exportBtrieveSchema";
	public static final String CTX_IMPORT_BTRIEVE_SCHEMA = CTX_PREFIX + "importBtrieveSchema";

	/**
	 * CTX_STATISTICS_PAGE through CTX_INDEXES_PAGE follow the same prefix-plus-suffix rule, so
	 * each resolves to a distinct qualified id.
	 */
	public static final String CTX_STATISTICS_PAGE = CTX_PREFIX + "statisticsPage";
	public static final String CTX_PREVIEW_PAGE = CTX_PREFIX + "previewPage";
	public static final String CTX_SQL_VIEW_PAGE = CTX_PREFIX + "sqlViewPage";
	public static final String CTX_INDEXES_PAGE = CTX_PREFIX + "indexesPage";

	public static final String CTX_GRID_DATA_VIEW = CTX_PREFIX + "gridDataView";
	public static final String CTX_RAW_DATA_VIEW = CTX_PREFIX + "rawDataView";
	public static final String CTX_ADD_DATA_PATH = CTX_PREFIX + "addDataPath";
	
	public static final String CTX_BTRIEVE_TYPES = CTX_PREFIX + "btrieveTypes";

	public static final String CTX_DEFINITION_ERRORS = CTX_PREFIX + "definitionErrors";
	public static final String CTX_ORIGINAL_DEFINITION = CTX_PREFIX + "originalDefinition";

	public static final String CTX_DBCHECK_VIEW = CTX_PREFIX + "dbCheck";
}
