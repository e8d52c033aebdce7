package com.altevio.psql.utilities.ddfbuilder;

/**
 * List of context names for help documentation.
 */

public class HelpContexts
{
    /**
     * The prefix ends in a dot, so each id reads prefix plus local name. For example, CTX_MAIN is
     * "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_main". Help takes the part after the
     * last dot as the context name. Local names therefore must not contain dots.
     */
    public final static String CTX_PREFIX                   = "com.altevio.psql.utilities.ddfbuilder.";                       //$NON-NLS-1$

    /**
     * Every value is built from CTX_PREFIX. Changing the prefix renames all ids at once, and each
     * must still match its context entry.
     */
    public final static String CTX_MAIN                     = CTX_PREFIX + "ddfbuilder_main";                                   //$NON-NLS-1$
    public final static String CTX_DEFAULT_TOPIC            = CTX_PREFIX + "ddfbuilder_default_topic";                          //$NON-NLS-1$

    public final static String CTX_GETTING_STARTED          = CTX_PREFIX + "ddfbuilder_getstarted";                             //$NON-NLS-1$
    public final static String CTX_TUTORIALS                = CTX_PREFIX + "ddfbuilder_tutorials";                              //$NON-NLS-1$

    // DDF Explorer view
    public final static String CTX_DATA_SRC_EXPLORER        = CTX_PREFIX + "ddfbuilder_data_src_explorer";                      //$NON-NLS-1$

    // Table definition editor
    public final static String CTX_TABLE_DEF_EDITOR         = CTX_PREFIX + "ddfbuilder_table_def_editor";                       //$NON-NLS-1$

    // Btrieve file editor
    public final static String CTX_BTRIEVE_FILE_EDITOR      = CTX_PREFIX + "ddfbuilder_btrieve_file_editor";                    //$NON-NLS-1$

    // Copy SQL definition dialog
    public final static String CTX_COPY_SQL_DEF             = CTX_PREFIX + "ddfbuilder_copy_sql_def";                           //$NON-NLS-1$

    // Export Btrieve Schema dialog
    public final static String CTX_EXPORT_BTRIEVE_SCHEMA    = CTX_PREFIX + "ddfbuilder_export_btrieve_schema";                   //$NON-NLS-1$

    // Import Btrieve Schema dialog
    public final static String CTX_IMPORT_BTRIEVE_SCHEMA    = CTX_PREFIX + "ddfbuilder_import_btrieve_schema";                   //$NON-NLS-1$

    // Btrieve table definition editor pages
    public final static String CTX_STATISTICS_PAGE          = CTX_PREFIX + "ddfbuilder_statistics_page";                        //$NON-NLS-1$
    /**
     * These ids are attached to editor pages and views. Each one stays a separate constant so that
     * any page can point to its own help topic.
     */
    public final static String CTX_PREVIEW_PAGE             = CTX_PREFIX + "ddfbuilder_preview_page";                           //$NON-NLS-1$
    public final static String CTX_SQL_VIEW_PAGE            = CTX_PREFIX + "ddfbuilder_sql_view_page";                          //$NON-NLS-1$
    public final static String CTX_INDEXES_PAGE             = CTX_PREFIX + "ddfbuilder_indexes_page";                           //$NON-NLS-1$
    public final static String CTX_GRID_DATA_VIEW           = CTX_PREFIX + "ddfbuilder_grid_data_view";                         //$NON-NLS-1$
    public final static String CTX_RAW_DATA_VIEW            = CTX_PREFIX + "ddfbuilder_raw_data_view";                          //$NON-NLS-1$

    // Btrieve Types
    public final static String CTX_BTRIEVE_TYPES            = CTX_PREFIX + "ddfbuilder_btrieve_types";                          //$NON-NLS-1$

    // Definition Errors
    public final static String CTX_DEFINITION_ERRORS        = CTX_PREFIX + "ddfbuilder_definition_errors";                      //$NON-NLS-1$

    // Original Table Definition
    public final static String CTX_ORIGINAL_DEFINITION      = CTX_PREFIX + "ddfbuilder_original_definition";                    //$NON-NLS-1$

    // DBCheck
    public final static String CTX_DBCHECK_VIEW             = CTX_PREFIX + "ddfbuilder_dbcheck";                                //$NON-NLS-1$
}
