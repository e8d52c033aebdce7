/*
 * Holds one file's operations as an ordered list, oldest first, plus the latest progress report.
 * The manager's job threads add records and set progress while the display thread reads them, so
 * every method that touches the list or the progress is synchronized. Lookups scan the list
 * backward by record type, and getDefragStatsData pairs the analyses on either side of the latest
 * defragmentation.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import java.util.ArrayList;
import java.util.List;

import pervasive.database.DBURI;

/**
 * A file on the defragmenter's list: its URI, the operations run on it (latest last) and the
 * progress of its running defragmentation. Its lock guards them.
 */
public class DefragFileModel
{
    private DBURI uri;
    private String presentationName;
    private List<FileOpRecord> ops = new ArrayList<FileOpRecord>();
    private DefragProgress progress;

    public DefragFileModel(DBURI uri, String presentationName)
    {
        this.uri = uri;
        this.presentationName = presentationName;
    }

    public static boolean isAnalysisOp(FileOpRecord op)
    {
        return op instanceof AnalyzeOpRecord;
    }

    public static boolean isPreAnalysisOp(FileOpRecord op)
    {
        // A null record fails the instanceof test, so these helpers return false rather than
        // throw.
        return isAnalysisOp(op) && ((AnalyzeOpRecord) op).isPreAnalyzeOp();
    }

    public static boolean isUserAnalysisOp(FileOpRecord op)
    {
        return isAnalysisOp(op) && ((AnalyzeOpRecord) op).isUserAnalyzeOp();
    }

    public DBURI getURI()
    {
        return uri;
    }

    public String getPresentationName()
    {
        return presentationName;
    }

    public synchronized FileOpRecord getLatestOp()
    {
        return ops.isEmpty() ? null : ops.get(ops.size() - 1);
    }

    public synchronized AnalyzeOpRecord getLatestAnalyzeOp()
    {
        // Passing the full size makes the backward scan cover the whole list.
        return (AnalyzeOpRecord) latest(AnalyzeOpRecord.class, ops.size());
    }

    public synchronized DefragOpRecord getLatestDefragOp()
    {
        return (DefragOpRecord) latest(DefragOpRecord.class, ops.size());
    }

    public synchronized void addLatestOp(FileOpRecord op)
    {
        ops.add(op);
    }

    public synchronized void removeLatestOp()
    {
        if (!ops.isEmpty())
            ops.remove(ops.size() - 1);
    }

    public synchronized DefragProgress getProgress()
    {
        return progress;
    }

    public synchronized void setProgress(DefragProgress progress)
    {
        this.progress = progress;
    }

    /**
     * The analyses before [0] and after [1] the latest defragmentation; null until both ran.
     */
    public synchronized AnalyzeOpRecord[] getDefragStatsData()
    {
        // FileOpRecord keeps Object's equals, so this finds the position of that very record.
        int defrag = ops.lastIndexOf(getLatestDefragOp());
        // Example: ops [user analysis, pre-analysis, defrag, post-analysis] give defrag 2 and an
        // analysis at 3; the latest analysis among the first 2 is the pre-analysis at 1, so both
        // are returned. A defragmentation with nothing after it yet gives null.
        if (defrag < 0 || defrag + 1 >= ops.size() || !(ops.get(defrag + 1) instanceof AnalyzeOpRecord))
            return null;
        FileOpRecord before = latest(AnalyzeOpRecord.class, defrag);
        if (!isPreAnalysisOp(before))
            return null;
        return new AnalyzeOpRecord[] { (AnalyzeOpRecord) before, (AnalyzeOpRecord) ops.get(defrag + 1) };
    }

    /**
     * The last operation of the kind among the first count ones.
     */
    private FileOpRecord latest(Class<? extends FileOpRecord> kind, int count)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            if (kind.isInstance(ops.get(i)))
                return ops.get(i);
        }
        return null;
    }
}
