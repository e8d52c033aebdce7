package com.altevio.psql.utilities.ui.defrag.model;

import java.util.Date;

/**
 * An analysis of a file and the disorder it found: asked for by the user, or run before or after
 * a defragmentation.
 */
public class AnalyzeOpRecord extends FileOpRecord
{
    public static final int USER_ANALYZE = 0;
    public static final int PRE_ANALYZE = 1;
    public static final int POST_ANALYZE = 2;

    private int type;
    private DisorderInfo disorderInfo;

    public AnalyzeOpRecord(Date startTime, int type)
    {
        super(startTime, IN_PROGRESS);
        this.type = type;
    }

    public AnalyzeOpRecord(int type)
    {
        this(new Date(), type);
    }

    public int getType()
    {
        return type;
    }

    public boolean isPreAnalyzeOp()
    {
        return type == PRE_ANALYZE;
    }

    public boolean isPostAnalyzeOp()
    {
        return type == POST_ANALYZE;
    }

    public boolean isUserAnalyzeOp()
    {
        return type == USER_ANALYZE;
    }

    public DisorderInfo getDisorderInfo()
    {
        return disorderInfo;
    }

    public void setDisorderInfo(DisorderInfo disorderInfo)
    {
        this.disorderInfo = disorderInfo;
    }
}
