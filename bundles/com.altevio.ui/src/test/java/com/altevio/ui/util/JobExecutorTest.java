/*
 * Drives the shared PCCJobExecutor instance with real jobs and records each SQL task count change
 * it reports through a listener. The tests check that a counted job raises its database's count
 * for as long as it runs, that a failing job still lowers it and keeps its error in the job
 * result, and that a job run with the counting flag off changes nothing. A last test checks that
 * TaskProgressManager passes a task's failure back to the caller.
 */
package com.altevio.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.ui.task.IRunnableTask;
import com.altevio.ui.task.TaskProgressManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SQL task count of a database, which makes the data grids of that database read-only while
 * a wizard or delete works in it.
 */
public class JobExecutorTest
{
    /**
     * Synchronized because the listener may be called from the job's thread while the test thread
     * reads the list.
     */
    private List<String> counts = Collections.synchronizedList(new ArrayList<String>());
    private IDatabase database = database("demodata");

    private PCCJobExecutor.SQLTaskCountChangedListener listener = new PCCJobExecutor.SQLTaskCountChangedListener()
    {
        public void sqlTaskCountChanged(IDatabase db, int count, Object originator)
        {
            counts.add(db.toString() + " " + count + " " + originator);
        }
    };

    @Before
    public void setUp()
    {
        // The executor is one shared instance, so the listener is removed again after each test to
        // keep one test's events out of another.
        PCCJobExecutor.INSTANCE.addSQLTaskCountChangedListener(listener);
    }

    @After
    public void tearDown()
    {
        PCCJobExecutor.INSTANCE.removeSQLTaskCountChangedListener(listener);
    }

    private static IDatabase database(final String name)
    {
        // A proxy database whose equals and hashCode go by identity, so two databases with the
        // same name are still different; any other method throws UnsupportedOperationException.
        return (IDatabase) Proxy.newProxyInstance(IDatabase.class.getClassLoader(), new Class[] { IDatabase.class },
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    if (method.getName().equals("toString"))
                        return name;
                    if (method.getName().equals("hashCode"))
                        return Integer.valueOf(System.identityHashCode(proxy));
                    if (method.getName().equals("equals"))
                        return Boolean.valueOf(proxy == args[0]);
                    throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    @Test
    public void sqlTaskCountsWhileTheJobRuns() throws Exception
    {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        IRunnableWithProgress work = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InterruptedException
            {
                // The job holds here until the test has checked the count while it runs; the
                // ten-second bound keeps a broken test from hanging.
                started.countDown();
                release.await(10, TimeUnit.SECONDS);
            }
        };
        Job job = PCCJobExecutor.INSTANCE.executeSQLJob(work,
            new PCCJobExecutor.JobContext(database, "import wizard", true, false, "Import: finishing", true));
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertTrue(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database));
        // A separate proxy with its own identity, so the count is kept per database object.
        assertFalse(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database("other")));
        release.countDown();
        job.join();
        assertFalse(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database));
        // Exactly one rise and one fall, each naming the database and the originator given in the
        // JobContext.
        assertEquals("[demodata 1 import wizard, demodata 0 import wizard]", counts.toString());
    }

    @Test
    public void failingTaskStillEndsAndOtherJobsDoNotCount() throws Exception
    {
        Job failing = PCCJobExecutor.INSTANCE.executeSQLJob(new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                // The cause's message ends up as the job's result status message.
                throw new InvocationTargetException(new IllegalStateException("table locked"));
            }
        }, new PCCJobExecutor.JobContext(database, null, true, false, "Deleting Table Person"));
        failing.join();
        assertEquals("table locked", failing.getResult().getMessage());
        assertFalse(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database));

        Job editor = PCCJobExecutor.INSTANCE.executeSQLJob(new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor)
            {
                // Runs inside the job: with the third JobContext flag false the job does not
                // count, so no SQL task shows while it runs.
                assertFalse(PCCJobExecutor.INSTANCE.isSQLTaskRunningInDatabase(database));
            }
        }, new PCCJobExecutor.JobContext(database, null, false, false, "Executing SELECT 1"));
        editor.join();
        assertTrue(editor.getResult().isOK());
        // Only the failing job's two events, with a null originator, were recorded; the uncounted
        // job added none.
        assertEquals("[demodata 1 null, demodata 0 null]", counts.toString());
    }

    @Test
    public void failingTaskRunWithProgressReachesTheCaller()
    {
        Shell shell = new Shell(Display.getDefault());
        try
        {
            new TaskProgressManager().runWithProgress(shell, new IRunnableTask()
            {
                public String getName()
                {
                    return "Deleting Table Person";
                }

                public void stop()
                {
                }

                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    throw new InvocationTargetException(new IllegalStateException("table locked"));
                }
            });
            // fail throws an AssertionError, which the RuntimeException catch below does not take.
            fail("the failure was dropped");
        }
        catch (RuntimeException e)
        {
            // The RuntimeException wraps the InvocationTargetException, which wraps the task's
            // exception.
            assertEquals("table locked", e.getCause().getCause().getMessage());
        }
        finally
        {
            shell.dispose();
        }
    }
}
