/*
 * Fills localized message templates with facet types, wizard titles or SQL text; only the SQL text
 * is normalized and shortened first.
 */
package com.altevio.ui.util;

import com.altevio.core.facets.IFacet;
import com.altevio.ui.Messages;

/**
 * The descriptions of the background jobs, as shown in the progress view.
 */
public class JobDescUtil
{
    /**
     * SQL longer than this is cut in a job description.
     */
    private static final int MAX_SQL_LENGTH = 60;

    public static String getDeletingFacetDesc(IFacet facet)
    {
        // The facet's kind, such as "Table", fills the first placeholder and its name the second.
        return Messages.JOB_DELETING_FACET_DESC.get(new Object[] { FacetPresentationUtil.getType(facet), facet.getName() });
    }

    public static String getWizardLoadIntialDataDesc(String wizardTitle)
    {
        return Messages.JOB_WIZARD_LOAD_DATA_DESC.get(wizardTitle);
    }

    public static String getWizardFinishDesc(String wizardTitle)
    {
        return Messages.JOB_WIZARD_FINISH_DESC.get(wizardTitle);
    }

    public static String getExportingSchemaDesc()
    {
        return Messages.JOB_EXPORTING_SCHEMA_DESC.get();
    }

    public static String getExecutingSQLCommandsDesc(String sql)
    {
        // Each run of white space, newlines included, becomes one space, so multi-line SQL fits on
        // one line; null gives an empty text.
        String text = sql == null ? "" : sql.replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        // 75 characters keep the first 60 and gain "...", giving 63; exactly 60 stay whole.
        if (text.length() > MAX_SQL_LENGTH)
            text = text.substring(0, MAX_SQL_LENGTH) + "..."; //$NON-NLS-1$
        return Messages.JOB_EXECUTING_SQL_COMMANDS_DESC.get(text);
    }

    public static String getExecutingSQLDesc(String name)
    {
        return Messages.JOB_EXECUTING_SQL_DESC.get(name);
    }
}
