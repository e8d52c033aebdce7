package com.altevio.psql.utilities.ui.defrag.model;

import java.util.Date;

/**
 * One operation on a file (an analysis or a defragmentation): when it started and ended, its
 * engine status (0 for success) and its state. It is finished once it has an end time.
 */
public class FileOpRecord
{
    static final int QUEUED = 0;
    static final int IN_PROGRESS = 1;
    static final int CANCELING = 2;
    static final int CANCELED = 3;

    private Date startTime;
    private Date endTime;
    private int statusCode;
    private int state;
    private boolean resultsUnknown;

    FileOpRecord(Date startTime, int state)
    {
        this.startTime = startTime;
        this.state = state;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    void setState(int state)
    {
        this.state = state;
    }

    public boolean isFinished()
    {
        return endTime != null;
    }

    public boolean isQueued()
    {
        return state == QUEUED && !isFinished();
    }

    public boolean isCanceling()
    {
        return state == CANCELING;
    }

    public boolean isCanceled()
    {
        return state == CANCELED;
    }

    public boolean isError()
    {
        return statusCode != 0;
    }

    /**
     * Whether the operation ended is not known (the engine lost track of it).
     */
    public boolean isResultsUnknown()
    {
        return resultsUnknown;
    }

    public void setResultsUnknown()
    {
        resultsUnknown = true;
    }

    public boolean isCompletedSuccessfully()
    {
        return isFinished() && !isError() && !isCanceled() && !isResultsUnknown();
    }
}
