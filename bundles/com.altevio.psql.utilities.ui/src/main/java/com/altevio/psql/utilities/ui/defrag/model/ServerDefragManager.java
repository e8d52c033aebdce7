/*
 * Keeps one instance per host in a static map, each holding a single connection that all its jobs
 * share. A defragmentation job pre-analyzes, registers its FileDefragmenter in running so cancel
 * can reach it, and starts it. It then sleeps on the defragmenter's monitor between progress polls
 * until ended says stop. cancel, called from another thread, marks the record canceling and wakes
 * that sleep with notifyAll. Job threads never call listeners directly: fire posts each event to
 * the display thread.
 */
package com.altevio.psql.utilities.ui.defrag.model;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.ui.util.PCCJobExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;

import pervasive.database.Database;
import pervasive.database.Driver;
import pervasive.database.PsqlException;
import pervasive.database.PsqlOperationException;

/**
 * Runs the analyses and defragmentations of the files of one engine, each in a background job:
 * a defragmentation is analyzed before, its progress polled every "defrag.automatic.refresh.sec"
 * seconds, and analyzed again after a success. Listeners hear each step on the display's thread.
 */
public class ServerDefragManager
{
    /**
     * Only read and written inside the synchronized getManager, so one host never gets two
     * managers.
     */
    private static final Map<String, ServerDefragManager> MANAGERS = new HashMap<String, ServerDefragManager>();

    private Database database;
    /**
     * Copy-on-write, so fire can iterate on the display thread while a view adds or removes
     * itself.
     */
    private List<DefragChangeListener> listeners = new CopyOnWriteArrayList<DefragChangeListener>();
    /**
     * Holds a file only from just before its defragmentation starts until its job ends; concurrent
     * so cancelAll can iterate it while job threads put and remove.
     */
    private Map<DefragFileModel, FileDefragmenter> running = new ConcurrentHashMap<DefragFileModel, FileDefragmenter>();

    private ServerDefragManager(String host) throws PsqlException
    {
        database = Driver.establishSession().connectToDatabase("btrv://" + host + "/"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The manager of the engine on the host, made on first use.
     */
    public static synchronized ServerDefragManager getManager(String host) throws PsqlException
    {
        ServerDefragManager manager = MANAGERS.get(host);
        if (manager == null)
        {
            // If connecting throws, nothing is stored and the next call tries again.
            manager = new ServerDefragManager(host);
            MANAGERS.put(host, manager);
        }
        return manager;
    }

    public void addDefragChangeListener(DefragChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeDefragChangeListener(DefragChangeListener listener)
    {
        listeners.remove(listener);
    }

    public void analyze(final DefragFileModel file)
    {
        PCCJobExecutor.INSTANCE.executeCommand(new Runnable()
        {
            public void run()
            {
                analyze(file, AnalyzeOpRecord.USER_ANALYZE);
            }
        });
    }

    public void defragment(final DefragFileModel file)
    {
        PCCJobExecutor.INSTANCE.executeCommand(new Runnable()
        {
            public void run()
            {
                // The pre-analysis runs before registration, so a cancel during it finds no entry
                // and does nothing.
                analyze(file, AnalyzeOpRecord.PRE_ANALYZE);
                FileDefragmenter defragmenter = new FileDefragmenter(database, file);
                running.put(file, defragmenter);
                fire(file, 2);
                try
                {
                    defragmenter.startDefrag();
                    fire(file, 4);
                    while (!ended(defragmenter))
                    {
                        synchronized (defragmenter)
                        {
                            // Math.max keeps the wait at least one second, since a setting of 0
                            // would make wait(0) block until notified. With 5 the job wakes every
                            // 5000 ms, or sooner when cancel notifies.
                            defragmenter.wait(1000L * Math.max(1,
                                DBNavigatorPlugin.getDefault().getPreferenceStore().getInt("defrag.automatic.refresh.sec"))); //$NON-NLS-1$
                        }
                        defragmenter.updateProgress();
                        fire(file, 4);
                    }
                }
                catch (PsqlOperationException e)
                {
                    // the record and the file's progress tell the failure
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag; either way the job falls through to endDefrag,
                    // so the record gets its ending state and the entry is removed.
                    Thread.currentThread().interrupt();
                }
                defragmenter.endDefrag();
                running.remove(file);
                fire(file, 3);
                if (defragmenter.defragCompletedSuccessfully())
                    analyze(file, AnalyzeOpRecord.POST_ANALYZE);
            }
        });
    }

    /**
     * Asks the engine to stop the file's defragmentation; the defragmentation ends canceled.
     */
    public void cancel(DefragFileModel file) throws PsqlOperationException
    {
        FileDefragmenter defragmenter = running.get(file);
        if (defragmenter == null)
            return;
        defragmenter.cancelDefrag();
        // Set only after the engine accepted the cancel; if cancelDefrag throws, the record, the
        // listeners and the waiting job are left as they were.
        defragmenter.getOpRecord().setCancelingState();
        fire(file, 6);
        synchronized (defragmenter)
        {
            defragmenter.notifyAll();
        }
    }

    public void cancelAll() throws PsqlOperationException
    {
        // The first cancel that throws stops the loop, and later files are not asked to cancel.
        for (DefragFileModel file : running.keySet())
            cancel(file);
    }

    private void analyze(DefragFileModel file, int type)
    {
        // Runs synchronously on the calling thread, which in both callers here is already a
        // background job's thread.
        FileAnalyzer analyzer = new FileAnalyzer(database, file, type);
        fire(file, 0);
        analyzer.analyze();
        fire(file, 1);
    }

    /**
     * Ended: the engine reported the end, polling it failed, or a cancel was asked for.
     */
    private static boolean ended(FileDefragmenter defragmenter)
    {
        DefragOpRecord op = defragmenter.getOpRecord();
        DefragProgress progress = defragmenter.getFileModel().getProgress();
        // Example: a report in state 2 (done), 5 or 6 is neither running nor not started, so the
        // loop stops, while state 0 or 1 keeps it polling. A null progress also stops it.
        return op.isFinished() || op.isCanceling() || progress == null || !progress.isDefragRunning() && !progress.isNotStarted();
    }

    /**
     * Tells the listeners, on the display's thread: 0 analysis started, 1 ended, 2 defragmentation
     * started, 3 ended, 4 progress, 6 canceled.
     */
    private void fire(final DefragFileModel file, final int event)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                for (DefragChangeListener listener : listeners)
                {
                    switch (event)
                    {
                        case 0:
                            listener.analyzeStarted(file);
                            break;
                        case 1:
                            listener.analyzeEnded(file);
                            break;
                        case 2:
                            listener.defragStarted(file);
                            break;
                        case 3:
                            listener.defragEnded(file);
                            break;
                        case 4:
                            listener.defragProgressUpdated(file);
                            break;
                        // Code 6 and any code not listed above reach opCanceled.
                        default:
                            listener.opCanceled(file);
                    }
                }
            }
        });
    }
}
