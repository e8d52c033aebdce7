package com.altevio.psql.utilities.ui.defrag.model;

import java.util.Date;

/**
 * A defragmentation of a file: queued until it starts, then in progress with the engine's last
 * progress report, canceling once a cancel is asked for, and canceled, failed or done when it
 * ends.
 */
public class DefragOpRecord extends FileOpRecord
{
    private DefragProgress progress;

    public DefragOpRecord()
    {
        super(new Date(), QUEUED);
    }

    public void setProgressState()
    {
        setState(IN_PROGRESS);
    }

    public void setCancelingState()
    {
        if (!isFinished())
            setState(CANCELING);
    }

    public void updateOpProgress(DefragProgress progress)
    {
        this.progress = progress;
    }

    /**
     * Ends the operation as its last progress report tells: canceled when a cancel was asked for or
     * the engine canceled it, the engine's status when it failed, results unknown when the engine
     * reported no end.
     */
    public void setEndingState()
    {
        if (isCanceling() || progress != null && progress.isCanceled())
            setState(CANCELED);
        else if (isError())
            return;
        else if (progress != null && progress.isFailed())
            setStatusCode(progress.getStatusCode());
        else if (progress == null || progress.getEndTime() == null)
            setResultsUnknown();
    }

    /**
     * The engine's time for the work when it reported its start and end, else the time from the
     * request to the end.
     */
    public long getTotalTimeMillis()
    {
        if (progress != null && progress.getStartTime() != null && progress.getEndTime() != null)
            return progress.getEndTime().getTime() - progress.getStartTime().getTime();
        return getEndTime() == null ? -1 : getEndTime().getTime() - getStartTime().getTime();
    }
}
