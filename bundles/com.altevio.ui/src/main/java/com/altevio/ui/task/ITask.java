package com.altevio.ui.task;

/**
 * A piece of work that has a name and can be asked to stop.
 */
public interface ITask
{
    public String getName();

    /**
     * Asks the task to stop as soon as it can.
     */
    public void stop();
}
