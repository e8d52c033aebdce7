package com.altevio.psql.utilities.ui.defrag.views;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.model.AnalyzeOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModel;
import com.altevio.psql.utilities.ui.defrag.model.DefragOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragProgress;
import com.altevio.psql.utilities.ui.defrag.model.DisorderInfo;
import com.altevio.psql.utilities.ui.defrag.model.FileOpRecord;

import java.text.DateFormat;
import java.util.Date;

/**
 * The defragmenter's texts of values, times, statuses and operations. The descriptions go into
 * FormText paragraphs; they hold no markup.
 */
public class DefragPresentUtil
{
    private DefragPresentUtil()
    {
    }

    /**
     * A percentage of disorder, or not available when the engine does not measure it.
     */
    public static String getDisorderValueAsStr(long value)
    {
        return value == DisorderInfo.UNSUPPORTED_VALUE ? Messages.DEFRAG_DETAILS_STATS_NOT_AVAILABLE.get() : value + "%"; //$NON-NLS-1$
    }

    public static String getDefragCompleteStatusDesc(DefragOpRecord op)
    {
        return Messages.DEFRAG_COMPLETE_DESC.get(getTotalTimeStr(op.getTotalTimeMillis()));
    }

    public static String getDefragCancelStatusDesc(DefragOpRecord op)
    {
        return Messages.DEFRAG_CANCEL_DESC.get();
    }

    public static String getErrorMsgForCode(int code)
    {
        return getErrorMsgForCode(code, true);
    }

    /**
     * What the engine's status means; with or without the status itself.
     */
    public static String getErrorMsgForCode(int code, boolean withCode)
    {
        return withCode ? Messages.DEFRAG_ERROR_WITH_CODE_DESC.get(Integer.toString(code)) : Messages.DEFRAG_ERROR_DESC.get();
    }

    public static String getDateTimeStr(Date date)
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
    }

    /**
     * Seconds with tenths; a negative time (none to show) gives an empty text.
     */
    public static String getTotalTimeStr(long millis)
    {
        return millis < 0 ? "" : Messages.DEFRAG_SECONDS.get(String.format("%.1f", millis / 1000.0)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String getProgressStatusDesc(DefragProgress progress)
    {
        return Messages.DEFRAG_PROGRESS_DESC.get(new Object[] { Integer.valueOf(progress.getPercentDone()),
            Integer.valueOf(progress.getRecordsDone()), Integer.valueOf(progress.getRecordsTotal()) });
    }

    /**
     * The operation's name, as the details show it.
     */
    public static String getActionStr(FileOpRecord op)
    {
        if (op == null)
            return ""; //$NON-NLS-1$
        if (!DefragFileModel.isAnalysisOp(op))
            return Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get();
        if (((AnalyzeOpRecord) op).isPreAnalyzeOp())
            return Messages.DEFRAG_DETAILS_DEFRAG_PREANALYZE_ACTION.get();
        if (((AnalyzeOpRecord) op).isPostAnalyzeOp())
            return Messages.DEFRAG_DETAILS_DEFRAG_POSTANALYZE_ACTION.get();
        return Messages.DEFRAG_DETAILS_ANALYZE_ACTION.get();
    }

    /**
     * Where the operation is: canceling, queued or in progress (with the percent done of a
     * defragmentation) while it runs; canceled, failed, unknown or complete once it ended.
     */
    public static String getStatusStr(FileOpRecord op, DefragProgress progress)
    {
        if (op == null)
            return ""; //$NON-NLS-1$
        if (op.isCanceling())
            return Messages.DEFRAG_DETAILS_CANCELING_STATUS.get();
        if (!op.isFinished())
        {
            if (op.isQueued())
                return Messages.DEFRAG_DETAILS_QUEUED_STATUS.get();
            String status = Messages.DEFRAG_DETAILS_INPROGRESS_STATUS.get();
            return progress == null || DefragFileModel.isAnalysisOp(op) ? status : status + " " + progress.getPercentDone() + "%"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (op.isResultsUnknown())
            return Messages.DEFRAG_DETAILS_NOT_AVAILABLE_STATUS.get();
        if (op.isCanceled())
            return Messages.DEFRAG_DETAILS_CANCELED_STATUS.get();
        if (op.isError())
            return Messages.DEFRAG_DETAILS_ERROR_STATUS.get(Integer.toString(op.getStatusCode()));
        return Messages.DEFRAG_DETAILS_COMPLETE_STATUS.get();
    }
}
