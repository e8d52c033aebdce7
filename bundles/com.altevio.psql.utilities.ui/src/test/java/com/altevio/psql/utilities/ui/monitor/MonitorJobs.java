/*
 * Static jobs run inside the workbench. Each job opens the monitor window with launch(), which
 * runs the welcome action and picks the window whose active page is in the monitor perspective.
 * The helpers flatten the shell's control tree depth first (controls) and read it back as text:
 * rows joins each table item's column texts with '|', texts gathers label texts, table finds a
 * table by its first header, and column reads one column.
 * refreshShowsTheNewFileAndAClickSortsTheRows rewrites the shared monitor file and restores it in
 * a finally block, so later jobs see the file as the test class wrote it.
 */
package com.altevio.psql.utilities.ui.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.MonitorPerspective;
import com.altevio.psql.utilities.ui.TestWorkbench;
import com.altevio.psql.utilities.ui.actions.LaunchHelper;
import com.altevio.psql.utilities.ui.actions.ToolsLaunchMonitorAction;
import com.altevio.psql.utilities.ui.monitor.views.AbstractMonitorView;
import com.altevio.psql.utilities.ui.monitor.views.FilesView;
import com.altevio.psql.utilities.ui.monitor.views.ResourceUsageView;
import com.altevio.psql.utilities.ui.monitor.views.SQLSessionsView;
import com.altevio.psql.utilities.ui.utils.FilePersistStore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The monitor's jobs as the workbench runs them (see MonitorWindowTest): the welcome page's task
 * (ToolsLaunchMonitorAction) opens the monitor window, whose tables are read as the user sees
 * them (row texts joined by '|').
 */
public final class MonitorJobs
{
    /**
     * Read once when the class initializes; if the property is unset, new File(null) throws a
     * NullPointerException and the class fails to load.
     */
    private static final File HOME = new File(System.getProperty("engine.standin.home"));
    /**
     * The data folder path as it appears in the path column of the file rows.
     */
    private static final String DATA = new File(HOME, "data").getPath();

    public static void launchShowsTheMonitorFile() throws Exception
    {
        IWorkbenchWindow window = launch();
        // The page input is the server being monitored; the welcome action opens the monitor on
        // the local one.
        assertTrue(((IServer) window.getActivePage().getInput()).isLocal());
        List<String> rows = rows(window);
        // rows gathers the items of every table in the shell, so the resource, client and file
        // rows are checked together. The full list goes into the failure message.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Files|2|2|1000", "Handles|3|3|5000", "Clients|2|2|No limit",
            "Worker threads|8|12|64", "Licenses|2|5|10", "Sessions|1|1|N/A", "Transactions|1|1|No limit",
            "Remote sessions|3|6|100", "TCP/IP sessions|2|5|No limit", "TCP/IP requests|1500|0",
            "alice|12|4711|11|Local|10.0.0.5|3|Exclusive|120|5|1|7|30|400", "bob|N/A|N/A|22|Remote|10.0.0.9|0|None|50|2|0|1|10|90")));
        // Only the days, hours and minutes are matched, since the seconds advance while the test
        // runs.
        assertTrue(texts(window.getShell()).toString(), texts(window.getShell()).stream().anyMatch(t -> t.startsWith("Up 1 days 02:03:")));
        // Only the leading columns of the file row are matched.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith(DATA + "|orders.mkd|4096|No|Single|None|5|")));

        // the handles of the file selected, with the users behind them
        Table files = table(window, "Path");
        // setSelection does not send SWT.Selection, so the event is sent by hand to make the
        // handles table follow the chosen file.
        files.setSelection(0);
        files.notifyListeners(SWT.Selection, new Event());
        // These are the rows of the handles table for the file selected at index 0.
        assertTrue(rows(window).toString(), rows(window).containsAll(Arrays.asList(
            "alice|12|11|Local|10.0.0.5|Normal|Single|None|Exclusive", "bob|N/A|22|Remote|10.0.0.9|Read-only|None|Record|None")));

        // Showing the SQL sessions view adds its table to the shell, so rows now includes the
        // session line.
        window.getActivePage().showView(SQLSessionsView.ID);
        assertTrue(rows(window).toString(), rows(window).contains("carol|ws17|10.0.0.17|ReportApp|DEMODATA|Active|250|3600|812|9001"));
        window.close();
    }

    public static void refreshShowsTheNewFileAndAClickSortsTheRows() throws Exception
    {
        // A snapshot of the monitor file, restored in the finally block so the other jobs see the
        // original lines.
        File monitor = new File(HOME, "monitor");
        byte[] before = Files.readAllBytes(monitor.toPath());
        IWorkbenchWindow window = launch();
        try
        {
            // The appended file line reaches the views only through the refresh calls that follow.
            Files.write(monitor.toPath(), Arrays.asList("file\t" + DATA + "/accounts.mkd\t2048\tN\tM\tS\t2026-12-17 10:05:00"),
                StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
            ((AbstractMonitorView) window.getActivePage().findView(FilesView.ID)).refresh();
            ((AbstractMonitorView) window.getActivePage().findView(ResourceUsageView.ID)).refresh();
            // The Files count follows the number of file lines: two from the test class plus the
            // appended one gives 3, against the limit of 1000.
            assertTrue(rows(window).toString(), rows(window).contains("Files|3|3|1000"));
            assertTrue(rows(window).toString(),
                rows(window).stream().anyMatch(r -> r.startsWith(DATA + "|accounts.mkd|2048|No|Multiple|Single|0|")));

            Table files = table(window, "Path");
            // The first header click sorts the name column ascending, and a second click on the
            // same column reverses it.
            files.getColumn(1).notifyListeners(SWT.Selection, new Event());
            assertEquals(Arrays.asList("accounts.mkd", "customers.mkd", "orders.mkd"), column(files, 1));
            files.getColumn(1).notifyListeners(SWT.Selection, new Event());
            assertEquals(Arrays.asList("orders.mkd", "customers.mkd", "accounts.mkd"), column(files, 1));
            // Sorting on the size column orders by the sizes in the monitor file: 1024 for
            // customers, 2048 for accounts, 4096 for orders.
            files.getColumn(2).notifyListeners(SWT.Selection, new Event());
            assertEquals(Arrays.asList("customers.mkd", "accounts.mkd", "orders.mkd"), column(files, 1));

            // a file the engine can't read is reported in the Files view too, until a good refresh
            AbstractMonitorView view = (AbstractMonitorView) window.getActivePage().findView(FilesView.ID);
            // The bad refresh is made with a row selected.
            files.setSelection(0);
            files.notifyListeners(SWT.Selection, new Event());
            // Appending a line the engine cannot parse makes the next refresh report DTI error
            // 7004 in the view's message area.
            Files.write(monitor.toPath(), Arrays.asList("nonsense"), StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.APPEND);
            view.refresh();
            assertTrue(view.getMessage(), view.getMessage().startsWith("DTI error 7004"));
            // Restoring the original bytes and refreshing again must clear the message to the
            // empty string.
            Files.write(monitor.toPath(), before);
            view.refresh();
            assertEquals("", view.getMessage());
        }
        finally
        {
            // Runs even when an assertion fails: restores the monitor file, removes the peaks file
            // from the home and closes the window.
            Files.write(monitor.toPath(), before);
            new File(HOME, "peaks").delete();
            window.close();
        }
    }

    /**
     * The window's state is saved when it closes; the next launch opens the window saved, here on
     * an engine the DTI refuses, whose views say so in their message areas.
     */
    public static void anUnreachableEngineIsReportedInTheMessageArea() throws Exception
    {
        // With window-state saving on, closing the window writes the state file read below.
        DBNavigatorPlugin.getDefault().getPreferenceStore().setValue("monitor.save.window.state", true);
        IWorkbenchWindow window = launch();
        String server = ((IServer) window.getActivePage().getInput()).getName();
        window.close();
        // The state file lives under the store root, in monitor/<server name>/window_state_V1.xml.
        File saved = new File(FilePersistStore.getStoreRoot(), "monitor/" + server + "/window_state_V1.xml");
        String state = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(state, state.contains("server=\"" + server + "\""));
        // Rewriting the server attribute makes the next launch reopen the saved window on the
        // unknown host nohost.
        Files.write(saved.toPath(), state.replace("server=\"" + server + "\"", "server=\"nohost\"").getBytes(StandardCharsets.UTF_8));
        try
        {
            window = launch();
            assertEquals("nohost", ((IServer) window.getActivePage().getInput()).getName());
            IViewReference[] views = window.getActivePage().getViewReferences();
            // Every view opened on nohost must carry the error in its message area.
            for (IViewReference view : views)
            {
                AbstractMonitorView part = (AbstractMonitorView) view.getView(true);
                assertTrue(part.getMessage(), part.getMessage().startsWith("DTI error 7004"));
            }
            // The saved window holds five views.
            assertEquals(5, views.length);
            window.close();
        }
        finally
        {
            // The saved state is removed, so later launches do not reopen on nohost.
            saved.delete();
        }
    }

    /**
     * A check of the engine that outlasts the wait before the connecting toast: meanwhile the
     * workbench goes on with its events, so the toast shows.
     */
    public static void aSlowEngineCheckShowsTheConnectingToast() throws Exception
    {
        final IServer local = ServerManager.getManager().getLocalServer(false);
        final Display display = Display.getCurrent();
        final CountDownLatch shown = new CountDownLatch(1);
        // The dynamic proxy forwards every IServer call to the local server; only checkRunning is
        // held back first.
        IServer slow = (IServer) Proxy.newProxyInstance(IServer.class.getClassLoader(), new Class[] { IServer.class },
            (proxy, method, args) -> {
                if (method.getName().equals("checkRunning"))
                {
                    // The toast check is queued on the UI thread before the wait. It can count the
                    // latch down only if the UI thread keeps dispatching events while checkRunning
                    // waits, up to ten seconds.
                    display.asyncExec(() -> {
                        for (Shell shell : display.getShells())
                            if (shell.isVisible() && texts(shell).contains(Messages.CONNECTING_TO_SERVER_TOAST_MSG.get()))
                                shown.countDown();
                    });
                    shown.await(10, TimeUnit.SECONDS);
                }
                try
                {
                    return method.invoke(local, args);
                }
                catch (InvocationTargetException e)
                {
                    // The reflective wrapper is removed, so the caller of the proxy sees the local
                    // server's own exception.
                    throw e.getCause();
                }
            });
        IWorkbenchPage page = LaunchHelper.createMonitorLaunchHelper(slow).launchWindow();
        // A count of zero means a visible shell showed the connecting message during the check.
        assertEquals(0, shown.getCount());
        page.getWorkbenchWindow().close();
    }

    private static IWorkbenchWindow launch()
    {
        // After the action runs, every window is scanned and the last one in the monitor
        // perspective is kept.
        new ToolsLaunchMonitorAction().run();
        IWorkbenchWindow window = null;
        for (IWorkbenchWindow candidate : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            IWorkbenchPage page = candidate.getActivePage();
            if (page != null && MonitorPerspective.ID_PERSPECTIVE.equals(page.getPerspective().getId()))
                window = candidate;
        }
        assertTrue("no monitor window", window != null);
        // The condition never holds, so the call lasts its whole 200 ms limit before the window is
        // read.
        TestWorkbench.waitFor(() -> false, 200);
        return window;
    }

    private static List<String> rows(IWorkbenchWindow window)
    {
        List<String> rows = new ArrayList<String>();
        for (Control control : controls(window.getShell()))
        {
            if (control instanceof Table)
            {
                for (TableItem item : ((Table) control).getItems())
                {
                    StringBuilder row = new StringBuilder();
                    // The first column gets no separator: for texts "a", "b", "c" the row is
                    // "a|b|c".
                    for (int i = 0; i < ((Table) control).getColumnCount(); i++)
                        row.append(i == 0 ? "" : "|").append(item.getText(i));
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    private static List<String> texts(Composite parent)
    {
        List<String> texts = new ArrayList<String>();
        for (Control control : controls(parent))
        {
            // Both plain and custom labels are read; the toast and the uptime text may use either
            // kind.
            if (control instanceof Label)
                texts.add(((Label) control).getText());
            if (control instanceof CLabel)
                texts.add(((CLabel) control).getText());
        }
        return texts;
    }

    private static Table table(IWorkbenchWindow window, String firstColumn)
    {
        for (Control control : controls(window.getShell()))
        {
            // The files table is the one whose first header is "Path".
            if (control instanceof Table && ((Table) control).getColumn(0).getText().equals(firstColumn))
                return (Table) control;
        }
        throw new AssertionError("no table " + firstColumn);
    }

    private static List<String> column(Table table, int index)
    {
        List<String> values = new ArrayList<String>();
        for (TableItem item : table.getItems())
            values.add(item.getText(index));
        return values;
    }

    /**
     * Preorder: each child comes before its own descendants, so the order follows the tree as laid
     * out.
     */
    private static List<Control> controls(Composite parent)
    {
        List<Control> all = new ArrayList<Control>();
        for (Control child : parent.getChildren())
        {
            all.add(child);
            if (child instanceof Composite)
                all.addAll(controls((Composite) child));
        }
        return all;
    }
}
