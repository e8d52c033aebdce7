package com.altevio.ui.task;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Extension of Eclipse ProgressMonitorDialog to detect cancel and
 * pass the event to the task manager.
 */
public class ProgressDialog extends ProgressMonitorDialog
{
    /**
     * Stays null until set. Cancel is then ignored.
     */
    private CancelListener cancelListener;
    
    /**
     * Constructor
     * 
     * @param parentShell
     */
    public ProgressDialog(Shell parentShell)
    {
        super(parentShell);
    }
    
    /**
     * Set the cancel listener
     * 
     * @param cancelListener
     */
    public void setCancelListener(CancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
    }
    
    /**
     * Resets the progress indicator and begins a task with the given amount of work.
     * 
     * @param totalWork
     */
    public void beginTask(int totalWork)
    {
        // Resets the indicator first, so beginTask can be called more than once.
        done();
        progressIndicator.beginTask(totalWork);
    }
    
    /**
     * Disable the progress bar and replace it with a busy animation.
     */
    public void setBusyAnimation()
    {
        progressIndicator.beginAnimatedTask();
    }   
    
    /**
     * Marks the progress indicator as done.
     */
    public void done()
    {
        progressIndicator.done();
    }

    
    /**
     * Updates the progress bar with the amount of work done since the last
     * invocation of worked(double).
     * 
     * @param work
     */
    public void worked(double work)
    {
        progressIndicator.worked(work);
    }

    
    /**
     * Sends the remaining units of work to the progress bar.
     */
    public void sendRemainingWork()
    {
        progressIndicator.sendRemainingWork();
    }
    
    /**
     * @see org.eclipse.jface.dialogs.ProgressMonitorDialog#cancelPressed()
     */
    protected void cancelPressed()
    {
        // super is not called, so cancelling is left to the listener. With no listener, Cancel
        // does nothing.
        if (cancelListener != null)
        {
            cancelListener.cancelPressed();
        }
    }
}
