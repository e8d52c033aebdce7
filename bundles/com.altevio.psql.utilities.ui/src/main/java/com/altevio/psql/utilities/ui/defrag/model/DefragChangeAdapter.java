/*
 * Gives an empty body to each of the seven listener callbacks, so a subclass such as the watch
 * list's refresher overrides only the events it reacts to and ignores the rest.
 */
package com.altevio.psql.utilities.ui.defrag.model;

/**
 * A DefragChangeListener that does nothing; subclasses hear what they need.
 */
public class DefragChangeAdapter implements DefragChangeListener
{
    public void analyzeStarted(DefragFileModel fileModel)
    {
    }

    public void analyzeEnded(DefragFileModel fileModel)
    {
    }

    public void defragStarted(DefragFileModel fileModel)
    {
    }

    public void defragEnded(DefragFileModel fileModel)
    {
    }

    public void defragProgressUpdated(DefragFileModel fileModel)
    {
    }

    public void defragQueued(DefragFileModel fileModel)
    {
    }

    public void opCanceled(DefragFileModel fileModel)
    {
    }
}
