package com.altevio.ui.util;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.ui.Plugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs work in background jobs. SQL jobs belong to a database; while jobs that count as SQL tasks
 * run in a database, isSQLTaskRunningInDatabase() tells so, and listeners hear each change of the
 * number of such jobs together with the object that started the job.
 */
public class PCCJobExecutor
{
    public static final PCCJobExecutor INSTANCE = new PCCJobExecutor();

    private static final String PLUGIN_ID = "com.altevio.ui"; //$NON-NLS-1$

    private Map<IDatabase, Integer> sqlTaskCounts = new HashMap<IDatabase, Integer>();
    private List<SQLTaskCountChangedListener> listeners = new ArrayList<SQLTaskCountChangedListener>();

    private PCCJobExecutor()
    {
    }

    /**
     * Hears the number of SQL tasks running in a database.
     */
    public interface SQLTaskCountChangedListener
    {
        /**
         * Called on the thread that schedules the job when it starts, on the job's thread when it
         * ends.
         */
        public void sqlTaskCountChanged(IDatabase database, int count, Object originator);
    }

    /**
     * How an SQL job is run.
     */
    public static class JobContext
    {
        private IDatabase database;
        private Object originator;
        private boolean sqlTask;
        private boolean system;
        private String name;
        private String description;
        private boolean user;
        private int totalWork;

        /**
         * @param database the database the job works in
         * @param originator the object that starts the job, passed to the listeners
         * @param sqlTask whether the job counts as an SQL task of the database
         * @param system whether the job is hidden from the progress view
         * @param description the job's name and task description
         */
        public JobContext(IDatabase database, Object originator, boolean sqlTask, boolean system, String description)
        {
            this(database, originator, sqlTask, system, description, false);
        }

        /**
         * @param user whether the job is shown to the user in a progress dialog
         */
        public JobContext(IDatabase database, Object originator, boolean sqlTask, boolean system, String description,
            boolean user)
        {
            this(database, originator, sqlTask, system, description, description, user, IProgressMonitor.UNKNOWN);
        }

        /**
         * @param name the job's name
         * @param description the task description
         * @param totalWork the units of work the job reports, or IProgressMonitor.UNKNOWN
         */
        public JobContext(IDatabase database, Object originator, boolean sqlTask, boolean system, String name,
            String description, boolean user, int totalWork)
        {
            this.database = database;
            this.originator = originator;
            this.sqlTask = sqlTask;
            this.system = system;
            this.name = name;
            this.description = description;
            this.user = user;
            this.totalWork = totalWork;
        }

        public IDatabase getDatabase()
        {
            return database;
        }

        public Object getOriginator()
        {
            return originator;
        }

        public boolean isSQLTask()
        {
            return sqlTask;
        }

        public String getName()
        {
            return name;
        }

        public String getDescription()
        {
            return description;
        }
    }

    /**
     * Runs a command in a background job that is not an SQL task.
     */
    public void executeCommand(final Runnable command)
    {
        Job job = new Job(PLUGIN_ID)
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                command.run();
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Runs the runnable as an SQL task of the database.
     */
    public void executeSQLJob(IDatabase database, IRunnableWithProgress runnable, String jobDesc)
    {
        executeSQLJob(runnable, new JobContext(database, null, true, false, jobDesc));
    }

    public Job executeSQLJob(final IRunnableWithProgress runnable, final JobContext context)
    {
        // counted on the caller's thread: a listener that waits for the display must not hold the
        // job while the caller waits for the job on the display's thread
        if (context.isSQLTask())
            changeSQLTaskCount(context, 1);
        Job job = new Job(context.getName() == null ? "" : context.getName()) //$NON-NLS-1$
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                monitor.beginTask(context.getDescription() == null ? "" : context.getDescription(), context.totalWork); //$NON-NLS-1$
                try
                {
                    runnable.run(monitor);
                }
                catch (InvocationTargetException e)
                {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    return new Status(IStatus.ERROR, PLUGIN_ID, cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
                }
                catch (InterruptedException e)
                {
                    return Status.CANCEL_STATUS;
                }
                finally
                {
                    // callers wait on the runnable (a few seconds at most) for it to end
                    synchronized (runnable)
                    {
                        runnable.notifyAll();
                    }
                    if (context.isSQLTask())
                        changeSQLTaskCount(context, -1);
                    monitor.done();
                }
                return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
            }
        };
        job.setSystem(context.system);
        job.setUser(context.user);
        job.schedule();
        return job;
    }

    public void addSQLTaskCountChangedListener(SQLTaskCountChangedListener listener)
    {
        synchronized (listeners)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeSQLTaskCountChangedListener(SQLTaskCountChangedListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    public boolean isSQLTaskRunningInDatabase(IDatabase database)
    {
        synchronized (sqlTaskCounts)
        {
            return sqlTaskCounts.containsKey(database);
        }
    }

    private void changeSQLTaskCount(JobContext context, int delta)
    {
        IDatabase database = context.getDatabase();
        if (database == null)
            return;
        int count;
        synchronized (sqlTaskCounts)
        {
            Integer old = sqlTaskCounts.get(database);
            count = (old == null ? 0 : old.intValue()) + delta;
            if (count > 0)
                sqlTaskCounts.put(database, Integer.valueOf(count));
            else
                sqlTaskCounts.remove(database);
        }
        List<SQLTaskCountChangedListener> copy;
        synchronized (listeners)
        {
            copy = new ArrayList<SQLTaskCountChangedListener>(listeners);
        }
        for (SQLTaskCountChangedListener listener : copy)
        {
            try
            {
                listener.sqlTaskCountChanged(database, count, context.getOriginator());
            }
            catch (RuntimeException e)
            {
                Plugin plugin = Plugin.getDefault();
                if (plugin != null)
                    plugin.log(e);
            }
        }
    }
}
