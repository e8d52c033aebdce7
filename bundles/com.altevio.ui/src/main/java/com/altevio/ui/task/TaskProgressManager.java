package com.altevio.ui.task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Manager to run tasks showing a ProgressDialog. The dialog can be opened
 * immediately or only after a set time has elapsed.
 */
public class TaskProgressManager
    implements
        CancelListener,
        ActionListener
{
    private Shell shell;
    private Display display;

    private IRunnableTask task;
    private ITask currentSubTask;
    private ProgressDialog progressDialog;
    private Timer timer;
    /**
     * Number of shells open before the delayed dialog, used by ActiveModalDialogChecker.
     */
    private int startShellCnt = 0;


    /**
     * Run the specified task in a ProgressDialog that is opened when the task
     * starts.
     * 
     * @param shell
     * @param task
     */
    public void runWithProgress(Shell shell, IRunnableTask task)
    {
        // A delay of 0 opens the dialog as soon as the task runs.
        runWithProgress(shell, task, 0);
    }


    /**
     * Run the specified task in a ProgressDialog. If the progress dialog start time is 
     * > 0 the dialog will only be opened if the task takes longer than the specified 
     * time to complete.
     * 
     * @param shell
     * @param task
     * @param dialogStartTime in milliseconds 
     */
    public void runWithProgress(Shell shell, IRunnableTask task, int dialogStartTime)
    {
        this.shell = shell;
        this.task = task;
        display = shell.getDisplay();
        progressDialog = new ProgressDialog(shell);
        if (dialogStartTime > 0)
        {
            // This is counted before the progress dialog is opened, so the check can expect
            // exactly one more shell.
            startShellCnt = getShellCount();
            progressDialog.setOpenOnRun(false);
            // A javax.swing.Timer fires on the AWT event thread, not the SWT display thread. That
            // is why the handler goes through the display to open the dialog.
            timer = new Timer(dialogStartTime, this);
            timer.start();
        }
        progressDialog.setCancelListener(this);
        try
        {
            setTaskName(task.getName());
            // Any exception from the task reaches the caller wrapped in a RuntimeException.
            progressDialog.run(true, true, task);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (timer != null)
                timer.stop();
        }
    }

    /**
     * Invoked when the progress dialog timer elapses. If another modal
     * dialog is showing, the progress dialog is not opened until that dialog
     * is closed.
     */
    public void actionPerformed(ActionEvent e)
    {
        // A Swing Timer repeats by default. It is stopped here and restarted only to poll again
        // 1000 ms later while another modal shell is open.
        timer.stop();
        if (checkModalDialogActive())
        {
            timer.setInitialDelay(1000);
            timer.restart();
        }
        else
        {
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    progressDialog.open();
                }
            });
        }
    }


    /**
     * @see com.altevio.ui.task.CancelListener#cancelPressed()
     */
    public void cancelPressed()
    {
        // The top task and the current subtask, if any, are both stopped.
        task.stop();
        ITask subTask = currentSubTask;
        if (subTask != null)
            subTask.stop();
    }

    /**
     * Set the task description to be displayed in the subtask area
     * 
     * @param text
     *            description
     */
    public void setTaskDecription(String text)
    {
        display.asyncExec(new SubTaskLabel(text));
    }


    /**
     * Place a name
     * 
     * @param name
     */
    public void setTaskName(String name)
    {
        display.asyncExec(new TaskName(name));
    }


    /**
     * Show a busy animation to denote an unknown amount of work
     */
    public void setWorkUnkown()
    {
        display.asyncExec(new BusyAnimation());
    }


    /**
     * Invokes the ProgressDialog's beginTask.
     * 
     * @param max
     */
    public void beginTask(int max)
    {
        // beginTask uses syncExec, so the range is set before any later asyncExec update such as
        // worked. Posted runnables run in order.
        display.syncExec(new BeginTask(max));
    }


    /**
     * Update the ProgressMonitor with the work performed
     * 
     * @param work
     */
    public void worked(double work)
    {
        display.asyncExec(new Worked(work));
    }


    /**
     * The task is completed
     */
    public void done()
    {
        // Stopping a pending timer keeps the dialog from opening after the task has finished.
        if (timer != null)
            timer.stop();
        display.asyncExec(new Done());
    }


    /**
     * Send the remaining units of work to the progress bar.
     */
    public void sendRemainingWork()
    {
        display.asyncExec(new SendRemainingWork());
    }


    /**
     * Set the current subtask
     * 
     * @param subTask
     */
    public void setSubTask(ITask subTask)
    {
        // The subtask is stored before its label is posted, so a cancel from now on reaches it.
        currentSubTask = subTask;
        setTaskDecription(subTask.getName());
    }


    /**
     * The subtask is completed
     */
    public void subTaskCompleted()
    {
        currentSubTask = null;
    }


    /**
     * All tasks have completed
     */
    public void tasksCompleted()
    {
        progressDialog.close();
    }


    /**
     * Is a modal dialog other than progress dialog active. progress dialog
     * cannot be displayed until another modal dialog is closed.
     * 
     * @return
     */
    private boolean checkModalDialogActive()
    {
        ActiveModalDialogChecker checker = new ActiveModalDialogChecker();
        // syncExec blocks until the checker has run, so its result can be read afterwards.
        display.syncExec(checker);
        return checker.getActive();
    }


    /**
     * Get the number of Shells
     * 
     * @return
     */
    private int getShellCount()
    {
        ShellCounter counter = new ShellCounter();
        display.syncExec(counter);
        return counter.getShellCnt();
    }


    /**
     * Place the BusyAnimation in the progress dialog. Used by tasks to disable
     * the progress bar when the number of steps is unknown
     * 
     */
    class BusyAnimation
        implements
            Runnable
    {
        public void run()
        {
            progressDialog.setBusyAnimation();
        }
    }


    /**
     * Set the number of steps in the progress bar
     * 
     */
    class BeginTask
        implements
            Runnable
    {
        private int max;


        BeginTask(int max)
        {
            this.max = max;
        }


        public void run()
        {
            progressDialog.beginTask(max);
        }
    }


    /**
     * Update the progress bar
     * 
     */
    class Worked
        implements
            Runnable
    {
        double work;


        Worked(double work)
        {
            this.work = work;
        }


        public void run()
        {
            progressDialog.worked(work);
        }
    }


    /**
     * Send the remaining units of work to the progress bar.
     */
    class SendRemainingWork
        implements
            Runnable
    {
        public void run()
        {
            progressDialog.sendRemainingWork();
        }
    }


    /**
     * Set the Progress Dialog to done
     * 
     */
    class Done
        implements
            Runnable
    {
        public void run()
        {
            progressDialog.done();
        }
    }


    /**
     * Set the task name in the Progress Dialog
     * 
     */
    class TaskName
        implements
            Runnable
    {
        private String name;


        TaskName(String name)
        {
            this.name = name;
        }


        public void run()
        {
            progressDialog.getProgressMonitor().setTaskName(name);
        }
    }


    /**
     * Set the task description in the Progress Dialog
     * 
     */
    class SubTaskLabel
        implements
            Runnable
    {
        private String text;


        SubTaskLabel(String text)
        {
            this.text = text;
        }


        public void run()
        {
            progressDialog.getProgressMonitor().subTask(text);
        }
    }

    /**
     * Get a count of the number of shells currently open.
     * 
     */
    class ShellCounter implements Runnable
    {
        private int cnt = 0;

        public void run()
        {
            cnt = display.getShells().length;
        }


        // nb need to run display calls on display thread.
        // If this thread has a way of signaling the caller thread it is ok to 
        // call getShellCnt() on the calling thread.
        public int getShellCnt()
        {
            return this.cnt;
        }
    }

    /**
     * 
     * Test if a modal dialog is currently active.
     * 
     *
     */
    class ActiveModalDialogChecker implements Runnable
    {
        private boolean active = false;

        public void run()
        {
            Shell[] shells = display.getShells();

            // startShellCnt + 1 is the expected number of open shells, the +1 is for the ProgressDialog Shell
            if (shells.length > startShellCnt + 1)
            {
                // if we detected more open dialogs than expected, look for modal dialogs
                for (int i = 0; i < shells.length; i++)
                {
                    // The progress dialog's own shell is not counted as blocking.
                    if (shells[i] == progressDialog.getShell())
                        continue;
                    int style = shells[i].getStyle();
                    if ((style & SWT.PRIMARY_MODAL) != 0 || (style & SWT.APPLICATION_MODAL) != 0
                        || (style & SWT.SYSTEM_MODAL) != 0)
                    {
                        active = true;
                        break;
                    }
                }
            }
        }

        // nb need to run display calls on the display thread.
        // If this thread has a way of signaling the caller thread it is ok to 
        // call getActive() on the calling thread.
        public boolean getActive()
        {
            return this.active;
        }

    }    

}
