/*
 * Runs an Eclipse workbench on a thread of its own and lets DBEditorsTest hand work to that
 * workbench's display. start registers an application context, launches the workbench and waits
 * for post-startup. run executes a job method synchronously on the display and then tidies the
 * window. stop closes the workbench and joins the thread. display and thread are static state set
 * by start, so run, waitFor and stop need start first. waitFor calls readAndDispatch, so it must
 * run on the display thread, as inside a job.
 */
package com.altevio.psql.utilities.dbeditors;

import com.altevio.psql.utilities.ui.DBNavigatorPerspective;
import com.altevio.ui.Advisor;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The workbench of the tests, run by this plug-in inside the framework DBEditorsTest starts: the
 * navigator perspective in one window, on a thread of its own. Jobs run on its display.
 */
public final class TestWorkbench
{
    private static Display display;
    private static Thread thread;

    public static void start() throws Exception
    {
        // the workbench asks the running application for its arguments
        FrameworkUtil.getBundle(TestWorkbench.class).getBundleContext().registerService(IApplicationContext.class,
            new Context(), null);
        // postStartup releases this latch, so start returns only once the window is up.
        final CountDownLatch started = new CountDownLatch(1);
        thread = new Thread(() -> {
            // The display is created on the new thread, which makes that thread the UI thread for
            // every later syncExec.
            display = PlatformUI.createDisplay();
            // This call blocks until the workbench closes, and only then is the display disposed.
            PlatformUI.createAndRunWorkbench(display, new Advisor()
            {
                public String getInitialWindowPerspectiveId()
                {
                    return DBNavigatorPerspective.ID_PERSPECTIVE;
                }

                public void postStartup()
                {
                    super.postStartup();
                    started.countDown();
                }
            });
            display.dispose();
        }, "workbench"); //$NON-NLS-1$
        thread.start();
        // On timeout the workbench thread is left running.
        if (!started.await(120, TimeUnit.SECONDS))
            throw new IllegalStateException("the workbench did not start");
    }

    public static void run(String className, String method) throws Throwable
    {
        final java.lang.reflect.Method job = TestWorkbench.class.getClassLoader().loadClass(className).getMethod(method);
        final Throwable[] failure = new Throwable[1];
        // syncExec blocks the caller until the job ends. A failure is carried out through the
        // array because the lambda cannot throw checked exceptions.
        display.syncExec(() -> {
            try
            {
                job.invoke(null);
            }
            catch (InvocationTargetException e)
            {
                failure[0] = e.getCause();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
            finally
            {
                // what a job leaves open is closed unsaved
                org.eclipse.ui.IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
                // Any shell other than the first window's, such as a dialog a job left open, is
                // disposed.
                for (org.eclipse.swt.widgets.Shell shell : display.getShells())
                    if (shell != window.getShell())
                        shell.dispose();
                window.getActivePage().closeAllEditors(false);
            }
        });
        // The failure is rethrown on the caller's thread, after the cleanup has run.
        if (failure[0] != null)
            throw failure[0];
    }

    public static void stop() throws Exception
    {
        // Closing the workbench ends createAndRunWorkbench on the workbench thread, and that
        // thread then disposes the display.
        display.syncExec(() -> PlatformUI.getWorkbench().close());
        // The join waits at most 30 seconds and returns even if the thread is still alive.
        thread.join(30000);
    }

    /**
     * A running application without arguments or branding.
     */
    private static class Context implements IApplicationContext
    {
        public Map getArguments()
        {
            // An empty array under APPLICATION_ARGS means a reader of the arguments finds an empty
            // list.
            return Collections.singletonMap(APPLICATION_ARGS, new String[0]);
        }

        public void applicationRunning()
        {
        }

        public String getBrandingApplication()
        {
            return null;
        }

        public String getBrandingName()
        {
            return null;
        }

        public String getBrandingDescription()
        {
            return null;
        }

        public String getBrandingId()
        {
            return null;
        }

        public String getBrandingProperty(String key)
        {
            return null;
        }

        public Bundle getBrandingBundle()
        {
            return null;
        }

        public void setResult(Object result, IApplication application)
        {
        }
    }

    /**
     * Runs the display's events until the condition holds, at most the given time.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            if (!display.readAndDispatch())
            {
                // The empty timer wakes sleep within 20 ms, so the condition and the deadline are
                // checked again even when no event arrives.
                display.timerExec(20, () -> {});
                display.sleep();
            }
        }
        // The final check reports the condition itself, so a condition that became true exactly as
        // time ran out still returns true.
        return condition.getAsBoolean();
    }
}
