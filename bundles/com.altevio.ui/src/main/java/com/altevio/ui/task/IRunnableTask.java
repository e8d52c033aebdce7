package com.altevio.ui.task;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A task that TaskProgressManager runs in a progress dialog.
 */
public interface IRunnableTask extends ITask, IRunnableWithProgress
{
}
