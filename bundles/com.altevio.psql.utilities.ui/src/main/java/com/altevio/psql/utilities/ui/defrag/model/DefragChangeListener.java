package com.altevio.psql.utilities.ui.defrag.model;

/**
 * Hears the operations on the files of a ServerDefragManager, on the display's thread.
 */
public interface DefragChangeListener
{
    public void analyzeStarted(DefragFileModel fileModel);

    public void analyzeEnded(DefragFileModel fileModel);

    public void defragStarted(DefragFileModel fileModel);

    public void defragEnded(DefragFileModel fileModel);

    public void defragProgressUpdated(DefragFileModel fileModel);

    public void defragQueued(DefragFileModel fileModel);

    public void opCanceled(DefragFileModel fileModel);
}
