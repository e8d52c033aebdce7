package com.altevio.psql.utilities.ui.defrag.model;

import java.util.Date;

/**
 * A progress report of a defragmentation, as the engine gives it (operation 66, progress): its
 * state (0 not started, 1 running, 2 done, 3 commit pending, 4 committing, 5 canceled, 6 failed),
 * the percent done, the engine status of a failure, whether a cancel was asked for, the number of
 * keys, the records done and in all, and the start and end (ms since 1970, 0 for none).
 */
public class DefragProgress
{
    private static final int NOT_STARTED = 0;
    private static final int RUNNING = 1;
    private static final int COMMIT_PENDING = 3;
    private static final int COMMITTING = 4;
    private static final int CANCELED = 5;
    private static final int FAILED = 6;

    private int state;
    private int percentDone;
    private int statusCode;
    private int recordsDone;
    private int recordsTotal;
    private long start;
    private long end;

    public DefragProgress(int state, int percentDone, int statusCode, int cancelRequested, int keys, int recordsDone,
        int recordsTotal, long start, long end)
    {
        this.state = state;
        this.percentDone = percentDone;
        this.statusCode = statusCode;
        this.recordsDone = recordsDone;
        this.recordsTotal = recordsTotal;
        this.start = start;
        this.end = end;
    }

    /**
     * A defragmentation that could not start, with the engine's status.
     */
    public static DefragProgress createFailedProgess(int statusCode)
    {
        long now = System.currentTimeMillis();
        return new DefragProgress(FAILED, 0, statusCode, 0, 0, 0, 0, now, now);
    }

    public int getStatus()
    {
        return state;
    }

    public boolean isNotStarted()
    {
        return state == NOT_STARTED;
    }

    public boolean isDefragRunning()
    {
        return state == RUNNING || state == COMMIT_PENDING || state == COMMITTING;
    }

    public boolean isCanceled()
    {
        return state == CANCELED;
    }

    public boolean isFailed()
    {
        return state == FAILED;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public int getPercentDone()
    {
        return percentDone;
    }

    public int getRecordsDone()
    {
        return recordsDone;
    }

    public int getRecordsTotal()
    {
        return recordsTotal;
    }

    public Date getStartTime()
    {
        return start == 0 ? null : new Date(start);
    }

    public Date getEndTime()
    {
        return end == 0 ? null : new Date(end);
    }
}
