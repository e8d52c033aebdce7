/*
 * Two public jobs each open the defragmenter perspective and add files from the files folder of
 * the engine home through the file tree. They then trigger the list's toolbar actions by label and
 * poll the list's rows until they reach an expected state. The final checks read the file back
 * from disk or through the record API. Widgets are found by searching the workbench window for the
 * first visible control of a type, so each view is assumed to have one such control.
 */
package com.altevio.psql.utilities.ui.defrag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.DefragPerspective;
import com.altevio.psql.utilities.ui.TestWorkbench;
import com.altevio.psql.utilities.ui.defrag.actions.AddBtrieveFileAction;
import com.altevio.psql.utilities.ui.defrag.actions.CancelAllAction;
import com.altevio.psql.utilities.ui.defrag.views.DefragFilesystemTreeView;
import com.altevio.psql.utilities.ui.defrag.views.DefragWatchListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import pervasive.database.Database;
import pervasive.database.Driver;
import pervasive.database.SCursor;

/**
 * The defragmenter's jobs as the workbench runs them (see DefragWindowTest): files chosen in the
 * file tree are added with its add button, the list's buttons analyze and defragment them, the
 * action set's cancel stops a defragmentation. The list is read as the user sees it (cells joined
 * by '|').
 */
public final class DefragJobs
{
    /**
     * Resolved when the class loads, so engine.standin.home must already be set; the test files
     * disordered.mkd, ordered.mkd, big.mkd and notes.txt are expected here.
     */
    private static final File FILES = new File(System.getProperty("engine.standin.home"), "files");

    public static void analyzeShowsTheDisorderAndDefragmentingOrdersTheFile() throws Exception
    {
        IWorkbenchPage page = open();
        add(page, "disordered.mkd", "ordered.mkd");
        String disordered = new File(FILES, "disordered.mkd").getPath();
        String ordered = new File(FILES, "ordered.mkd").getPath();

        select(page, disordered, ordered);
        run(page, DefragWatchListView.ID, "Analyze");
        waitFor(page, disordered, "Analyze|Complete|");
        waitFor(page, ordered, "Analyze|Complete|");
        // After the path, a row holds the operation, the status and three percentages.
        assertEquals("Analyze|Complete|0%|0%|0%", row(page, ordered));
        // The bar is escaped because split takes a regular expression; before[3] and before[4] are
        // the second and third percentages.
        String[] before = row(page, disordered).split("\\|");
        assertEquals("20%", before[3]);
        assertFalse(before[4].equals("0%"));

        // Only the disordered file is selected now, and it stays selected for the second Analyze
        // below.
        select(page, disordered);
        run(page, DefragWatchListView.ID, "Defragment");
        waitFor(page, disordered, "Analyze after defragmenting|Complete|");
        assertEquals("Analyze after defragmenting|Complete|0%|0%|0%", row(page, disordered));
        // Waits up to 10 s for a visible "Before" label, then expects the two earlier percentages
        // to appear as labels too.
        TestWorkbench.waitFor(() -> labels(page.getWorkbenchWindow().getShell()).contains("Before"), 10000);
        List<String> labels = labels(page.getWorkbenchWindow().getShell());
        assertTrue(labels.toString(), labels.contains("Before") && labels.contains(before[3]) && labels.contains(before[4]));

        run(page, DefragWatchListView.ID, "Analyze");
        waitFor(page, disordered, "Analyze|Complete|0%|0%|0%");

        // the records are all there, in key order
        int[] keys = readKeys(new File(FILES, "disordered.mkd"));
        // 400 records read in physical order, with key i+1 at position i, show that physical order
        // now matches key order.
        assertEquals(400, keys.length);
        for (int i = 0; i < keys.length; i++)
            assertEquals(i + 1, keys[i]);
    }

    public static void anotherFileIsNotAddedAndCancelLeavesTheFileWhole() throws Exception
    {
        IWorkbenchPage page = open();
        File big = new File(FILES, "big.mkd");
        // Read before anything runs, so the comparison at the end shows that the canceled
        // defragmentation changed no byte.
        byte[] before = Files.readAllBytes(big.toPath());
        final boolean[] told = new boolean[1];
        // A one-shot timer: if the "Files Not Added" dialog is not open at 500 ms, told stays
        // false and the assertion below fails.
        page.getWorkbenchWindow().getShell().getDisplay().timerExec(500, new Runnable()
        {
            public void run()
            {
                for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
                {
                    if ("Files Not Added".equals(shell.getText()))
                    {
                        told[0] = true;
                        shell.close();
                    }
                }
            }
        });
        add(page, "big.mkd", "notes.txt");
        assertTrue(told[0]);
        // The rejected text file must have no row, which rowIndex reports as -1.
        assertEquals(-1, rowIndex(page, new File(FILES, "notes.txt").getPath()));

        select(page, big.getPath());
        run(page, DefragWatchListView.ID, "Defragment");
        // Waits until the defragmentation is running, so the cancel reaches a job in progress.
        waitFor(page, big.getPath(), "Defragment|In progress");
        new CancelAllAction().run(null);
        waitFor(page, big.getPath(), "Defragment|Canceled|");
        assertArrayEquals(before, Files.readAllBytes(big.toPath()));
    }

    /**
     * The defragmenter in the workbench's window; its refresh every second.
     */
    private static IWorkbenchPage open() throws Exception
    {
        // Sets a one-second refresh each time, so the list updates often enough for the polling
        // below.
        DBNavigatorPlugin.getDefault().getPreferenceStore().setValue("defrag.automatic.refresh.sec", 1);
        return PlatformUI.getWorkbench().showPerspective(DefragPerspective.ID_PERSPECTIVE,
            PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
    }

    /**
     * Selects the files in the file tree, then runs its add button.
     */
    private static void add(IWorkbenchPage page, String... names)
    {
        IViewPart view = page.findView(DefragFilesystemTreeView.ID);
        Tree tree = (Tree) find(page.getWorkbenchWindow().getShell(), Tree.class);
        TreeItem folder = null;
        // The absolute path is split into tree items, with "/" as the root; for example,
        // /tmp/a/home/files gives "/", "tmp", "a", "home", "files". This assumes '/'-separated
        // paths.
        List<String> parts = new ArrayList<String>(java.util.Arrays.asList(FILES.getAbsolutePath().substring(1).split("/")));
        parts.add(0, "/");
        for (String part : parts)
        {
            TreeItem[] items = folder == null ? tree.getItems() : folder.getItems();
            folder = null;
            // The last matching item wins; if nothing matches, the assertion fails, naming the
            // missing segment.
            for (TreeItem item : items)
                folder = item.getText().equals(part) ? item : folder;
            assertTrue(part, folder != null);
            // The Expand event is sent before setExpanded so that a tree filled on expansion adds
            // the children the next segment looks for.
            Event expand = new Event();
            expand.item = folder;
            tree.notifyListeners(SWT.Expand, expand);
            folder.setExpanded(true);
        }
        List<TreeItem> chosen = new ArrayList<TreeItem>();
        // folder is now the files folder; items are chosen in tree order, and names not present
        // are skipped without error.
        for (TreeItem item : folder.getItems())
        {
            for (String name : names)
            {
                if (item.getText().equals(name))
                    chosen.add(item);
            }
        }
        tree.setSelection(chosen.toArray(new TreeItem[0]));
        // The add action is found by its class, not its label.
        action(view, null, AddBtrieveFileAction.class).run();
    }

    private static void select(IWorkbenchPage page, String... paths)
    {
        Table table = list(page);
        int[] rows = new int[paths.length];
        for (int i = 0; i < paths.length; i++)
            rows[i] = rowIndex(page, paths[i]);
        table.setSelection(rows);
        // setSelection fires no event, so Selection is sent by hand so that the view updates the
        // state of its actions.
        table.notifyListeners(SWT.Selection, new Event());
    }

    private static void run(IWorkbenchPage page, String viewId, String label)
    {
        action(page.findView(viewId), label, null).run();
    }

    /**
     * Returns the first toolbar action that is an instance of kind, or, when kind is null, whose
     * text equals label; items that are not action items are skipped.
     */
    private static IAction action(IViewPart view, String label, Class<?> kind)
    {
        for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
        {
            IAction action = item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction() : null;
            if (action != null && (kind != null ? kind.isInstance(action) : label.equals(action.getText())))
                return action;
        }
        throw new AssertionError("no action " + label);
    }

    /**
     * Waits (at most 60 s) until the file's row, after its name, starts with the text.
     */
    private static void waitFor(final IWorkbenchPage page, final String path, final String start)
    {
        // Polls for up to 60 s, then asserts again so that a failure shows the row's actual text.
        TestWorkbench.waitFor(() -> row(page, path).startsWith(start), 60000);
        assertTrue(row(page, path), row(page, path).startsWith(start));
    }

    /**
     * Joins columns 1 onward with '|' and leaves out the path in column 0; with six columns this
     * gives, for example, "Analyze|Complete|0%|0%|0%".
     */
    private static String row(IWorkbenchPage page, String path)
    {
        TableItem item = list(page).getItem(rowIndex(page, path));
        StringBuilder row = new StringBuilder();
        for (int i = 1; i < list(page).getColumnCount(); i++)
            row.append(i == 1 ? "" : "|").append(item.getText(i));
        return row.toString();
    }

    private static int rowIndex(IWorkbenchPage page, String path)
    {
        TableItem[] items = list(page).getItems();
        for (int i = 0; i < items.length; i++)
        {
            // Matches only on the exact path text in column 0.
            if (items[i].getText(0).equals(path))
                return i;
        }
        return -1;
    }

    private static Table list(IWorkbenchPage page)
    {
        return (Table) find(page.getWorkbenchWindow().getShell(), Table.class);
    }

    /**
     * Collects visible labels recursively; hidden composites and everything under them are
     * skipped.
     */
    private static List<String> labels(Composite parent)
    {
        List<String> texts = new ArrayList<String>();
        for (Control control : parent.getChildren())
        {
            if (control instanceof Label && control.isVisible())
                texts.add(((Label) control).getText());
            if (control instanceof Composite && control.isVisible())
                texts.addAll(labels((Composite) control));
        }
        return texts;
    }

    /**
     * Visibility is checked only on a control that matches kind; hidden composites are still
     * searched.
     */
    private static Control find(Composite parent, Class<?> kind)
    {
        for (Control control : parent.getChildren())
        {
            if (kind.isInstance(control) && control.isVisible())
                return control;
            Control found = control instanceof Composite ? find((Composite) control, kind) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The keys of the file's records in physical order, read through the record API (Step First,
     * Step Next).
     */
    private static int[] readKeys(File file) throws Exception
    {
        // A session on the local engine, used only to read the file's records.
        Database database = Driver.establishSession().connectToDatabase("btrv://localhost/");
        SCursor cursor = database.createSCursor(256);
        byte[] name = file.getPath().getBytes("UTF-8");
        // The file path is the open buffer, and the key size is set one byte longer than the path.
        // Operation 0 opens the file and must return status 0.
        cursor.setKBytes(0, name.length, name);
        cursor.setKeySize(name.length + 1);
        assertEquals(0, cursor.BTRV(0, 0));
        List<Integer> keys = new ArrayList<Integer>();
        // Step First, then Step Next, as long as the status is 0; the first nonzero status ends
        // the loop, and each record's key is the 4-byte integer at offset 0.
        for (int status = cursor.BTRV(33); status == 0; status = cursor.BTRV(24))
            keys.add(cursor.getDInt4(0));
        // Operation 1 closes the file; its status is not checked.
        cursor.BTRV(1);
        cursor.close();
        return keys.stream().mapToInt(Integer::intValue).toArray();
    }
}
