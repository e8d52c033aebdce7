/*
 * Static jobs executed inside the workbench, each working a dialog or the navigator's context menu
 * and then checking the server manager, the preferences or the engine's files in the home
 * directory. A job registers onDialog before the call that opens a modal dialog. onDialog polls
 * the display every 100 ms for a visible shell whose data is a Window of the given type, runs the
 * step on it, and records any failure in the static failure field. After the opening call returns,
 * check() rethrows that failure. The navigator helpers select tree elements, fire context-menu
 * items by their text, and flatten tree and status-line texts for TestWorkbench.waitFor
 * conditions.
 */
package com.altevio.psql.utilities.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.core.products.IService;
import com.altevio.core.products.ProductManager;
import com.altevio.open.eclipse.dynamicproperties.DynamicPropertyDialogAction;
import com.altevio.psql.utilities.core.DbcorePlugin;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.DBNavigatorTreeView;
import com.altevio.psql.utilities.ui.TestWorkbench;
import com.altevio.psql.utilities.ui.dialogs.RemoveDsnDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The server-side jobs as the workbench runs them (see ServerSideTest): the welcome page's tasks
 * (the action set's action run by id, the property dialog on the local engine) and the navigator
 * tree's context menu. A dialog a job opens is worked by a step that runs once it shows.
 */
public final class ServerSideJobs
{
    /**
     * Read once when the class initializes; the jobs write the engine's databases and dsns files
     * here.
     */
    private static final File HOME = new File(System.getProperty("engine.standin.home"));

    /**
     * Written by onDialog's timer on the UI thread and read by check(). Each onDialog call resets
     * it to null, so a failure that has not been checked yet is lost once the next dialog is
     * registered.
     */
    private static Throwable failure;

    public static void addServer() throws Throwable
    {
        // The local server's name, upper-cased below to show that the wizard's duplicate check
        // ignores case.
        final String local = ServerManager.getManager().getLocalServer(true).getName();
        IActionDelegate delegate = Tasks.action("com.altevio.psql.utilities.ui.NewActionSet",
            "com.altevio.psql.utilities.ui.addServerAction");
        // Registered before delegate.run, which does not return while the modal wizard is open.
        onDialog(WizardDialog.class, dialog -> {
            // The first text field in the wizard's shell is taken as the name field.
            Text name = find(dialog.getShell(), Text.class, t -> true);
            Button finish = button(dialog.getShell(), "Finish");
            name.setText(local.toUpperCase());
            assertEquals("The name \"" + local.toUpperCase() + "\" is already in use.",
                ((WizardDialog) dialog).getCurrentPage().getErrorMessage());
            assertFalse(finish.isEnabled());
            name.setText("");
            assertEquals("A value is required.", ((WizardDialog) dialog).getCurrentPage().getErrorMessage());
            name.setText("localhost");
            assertTrue(finish.isEnabled());
            click(finish);
        });
        delegate.run(null);
        check();
        // The engines preference is a comma-separated list of server names, and the new server
        // must be among them.
        assertTrue(Arrays.asList(DbcorePlugin.getDefault().getPluginPreferences().getString("engines").split(","))
            .contains("localhost"));
        assertNotNull(ServerManager.getManager().getServer("localhost"));
        // The navigator tree updates after the server is added, so its texts are polled for up to
        // 5 s.
        assertTrue(TestWorkbench.waitFor(() -> treeTexts().contains("localhost"), 5000));
    }

    /**
     * The welcome task's dialog on the local engine: a value out of the engine's range is refused
     * on the page, an accepted one is written through DTI.
     */
    public static void configureTheLocalEngine() throws Throwable
    {
        IServer local = ServerManager.getManager().getLocalServer(true);
        // 150 is outside the 0 to 100 range, so the page shows the error and disables Apply and
        // Close; 75 enables it again.
        onDialog(PreferenceDialog.class, dialog -> {
            select(dialog.getShell(), "Memory Usage");
            Text max = nextTo(dialog.getShell(), "Maximum Memory Usage");
            Button ok = button(dialog.getShell(), "Apply and Close");
            max.setText("150");
            assertEquals("Enter a whole number from 0 to 100.", page(dialog).getErrorMessage());
            assertFalse(ok.isEnabled());
            max.setText("75");
            assertTrue(ok.isEnabled());
            click(ok);
        });
        // The property dialog opens on a selection provider holding the local server, the way the
        // welcome task opens it.
        DynamicPropertyDialogAction action = new DynamicPropertyDialogAction(shell(), Tasks.selection(local));
        action.run();
        action.dispose();
        check();
        // The value is read back from the server's Memory Usage configuration category, first
        // value of setting 151, which shows that the dialog wrote it.
        assertEquals("75", setting(local, "Memory Usage", 151));
    }

    public static void serverInformation() throws Throwable
    {
        final IServer local = ServerManager.getManager().getLocalServer(true);
        onDialog(PreferenceDialog.class, dialog -> {
            select(dialog.getShell(), "Server Information");
            assertEquals(local.getName(), nextToLabel(dialog.getShell(), "Name"));
            // The server information page shows each value in the label right after its caption.
            assertEquals("9.5", nextToLabel(dialog.getShell(), "Engine version"));
            assertEquals("Server engine on Unix", nextToLabel(dialog.getShell(), "Engine type"));
            // The page's only combo is searched for, and its text becomes the encoding the server
            // reports after the dialog closes.
            find(dialog.getShell(), Combo.class, c -> true).setText("ISO-8859-1");
            click(button(dialog.getShell(), "Apply and Close"));
        });
        DynamicPropertyDialogAction action = new DynamicPropertyDialogAction(shell(), Tasks.selection(local));
        action.run();
        action.dispose();
        check();
        assertEquals("ISO-8859-1", local.getEncoding());
    }

    /**
     * Stop one engine service and start all of them from the tree's popup menu; the status line
     * and the services' decorations follow.
     */
    public static void startAndStopServices() throws Throwable
    {
        // The services are looked up by their display names in the product's services facet set.
        IFacetSet services = (IFacetSet) product().getItem("services");
        IService transactional = (IService) services.getItem("Transactional engine");
        IService relational = (IService) services.getItem("Relational engine");
        // the status line shows the messages of the active part
        navigator().getSite().getPage().activate(navigator());
        // select fails until the tree holds the service, so the selection and the "(running)"
        // decoration are retried together for up to 5 s.
        assertTrue(treeTexts().toString(), TestWorkbench.waitFor(() -> select(transactional)
            && treeTexts().contains("Transactional engine (running)"), 5000));

        // Stop acts on the selected service only, so the relational engine must keep running.
        runMenu("Stop");
        assertTrue("not stopped", transactional.isServiceStopped());
        assertTrue(relational.isServiceRunning());
        assertTrue(statusTexts().toString(), TestWorkbench.waitFor(() -> statusTexts().contains("The service was stopped."), 5000));
        assertTrue(treeTexts().toString(), TestWorkbench.waitFor(() -> treeTexts().contains("Transactional engine (stopped)"), 5000));

        // Start All is run with the services set itself selected.
        select(services);
        runMenu("Start All");
        assertTrue(transactional.isServiceRunning());
        assertTrue(TestWorkbench.waitFor(() -> statusTexts().contains("All services were started."), 5000));
        assertTrue(TestWorkbench.waitFor(() -> treeTexts().contains("Transactional engine (running)"), 5000));
    }

    public static void deleteRefreshAndPropertiesOnTreeNodes() throws Throwable
    {
        IServer local = ServerManager.getManager().getLocalServer(true);
        // The added server reaches the tree later, hence the polled selection.
        ServerManager.getManager().addServer("otherhost", "UTF-8");
        assertTrue("otherhost", TestWorkbench.waitFor(() -> select(ServerManager.getManager().getServer("otherhost")), 5000));
        // The delete confirmation is answered Yes.
        onDialog(MessageDialog.class, dialog -> click(button(dialog.getShell(), "Yes")));
        runMenu("Delete");
        check();
        assertTrue(treeTexts().toString(), TestWorkbench.waitFor(() -> !treeTexts().contains("otherhost"), 5000));
        assertNull(ServerManager.getManager().getServer("otherhost"));
        assertFalse(DbcorePlugin.getDefault().getPluginPreferences().getString("engines").contains("otherhost"));

        // a database the engine lists since the tree last read it appears on Refresh
        File demo = new File(HOME, "demo");
        // The databases file lists one database per line with tab-separated fields; SALES is the
        // new entry.
        Files.write(new File(HOME, "databases").toPath(), Arrays.asList("DEMO\t" + demo + "\t" + demo + "\t0\t0",
            "SALES\t" + demo + "\t" + demo + "\t0\t0"), StandardCharsets.UTF_8);
        assertTrue("databases", TestWorkbench.waitFor(() -> select(local.getDatabases()), 5000));
        runMenu("Refresh");
        // treeTexts reads only items the tree has created, so the databases node is expanded one
        // level to have SALES listed.
        navigator().getViewer().expandToLevel(local.getDatabases(), 1);
        assertTrue(treeTexts().toString(), TestWorkbench.waitFor(() -> treeTexts().contains("SALES"), 5000));

        select(local);
        // The server's property dialog must list these ten pages in this order; the step only
        // closes it.
        onDialog(PreferenceDialog.class, dialog -> {
            List<String> pages = new ArrayList<String>();
            for (TreeItem item : find(dialog.getShell(), Tree.class, t -> true).getItems())
                pages.add(item.getText());
            assertEquals(Arrays.asList("Server Information", "Access", "Communication Protocols", "Compatibility",
                "Data Integrity", "Debugging", "Directories", "Memory Usage", "Performance Tuning", "Security"), pages);
            dialog.close();
        });
        runMenu("Properties");
        check();
    }

    public static void removeDsnsOfADeletedDatabase() throws Throwable
    {
        // The DSN dialog must list DEMO_DSN first; OK removes the DSN along with the database.
        deleteDemo(dialog -> {
            assertEquals("DEMO_DSN", find(dialog.getShell(), org.eclipse.swt.widgets.Table.class, t -> true).getItem(0).getText());
            click(button(dialog.getShell(), "OK"));
        });
        // The engine's files change after the delete operation, so each is polled for up to 10 s.
        assertTrue(TestWorkbench.waitFor(() -> !read("databases").contains("DEMO\t"), 10000));
        assertTrue(TestWorkbench.waitFor(() -> !read("dsns").contains("DEMO_DSN"), 10000));
    }

    public static void cancelOfTheDsnRemovalKeepsTheDatabase() throws Throwable
    {
        // Cancel in the DSN dialog must leave the database in the tree and both engine files
        // unchanged.
        deleteDemo(dialog -> click(button(dialog.getShell(), "Cancel")));
        assertTrue(treeTexts().toString(), TestWorkbench.waitFor(() -> treeTexts().contains("DEMO"), 5000));
        assertTrue(read("databases").contains("DEMO\t"));
        assertTrue(read("dsns").contains("DEMO_DSN"));
    }

    /**
     * The navigator's page below the root page of the utilities, with the defaults of the
     * plug-in's initializers.
     */
    public static void navigatorPreferences() throws Throwable
    {
        IPreferenceStore store = DBNavigatorPlugin.getDefault().getPreferenceStore();
        // The default comes from the plug-in's preference initializers.
        assertEquals(5, store.getDefaultInt("monitor.automatic.refresh.sec"));
        assertNotNull("no navigator page", PlatformUI.getWorkbench().getPreferenceManager().find("com.altevio.ui.preferences")
            .findSubNode("com.altevio.psql.utilities.ui.preferences.GeneralPreferencePage"));
        onDialog(PreferenceDialog.class, dialog -> {
            // The two choices are found by the start of their labels. By default "Always remove"
            // is selected, matching dsn.removal true.
            Button always = find(dialog.getShell(), Button.class, b -> b.getText().startsWith("Always remove"));
            Button ask = find(dialog.getShell(), Button.class, b -> b.getText().startsWith("Ask for the database"));
            assertTrue(always.getSelection());
            assertFalse(ask.getSelection());
            // Clearing "Always remove" and applying must store dsn.removal as false.
            always.setSelection(false);
            click(button(dialog.getShell(), "Apply and Close"));
        });
        PreferencesUtil.createPreferenceDialogOn(shell(), "com.altevio.psql.utilities.ui.preferences.GeneralPreferencePage",
            null, null).open();
        check();
        assertFalse(store.getBoolean("dsn.removal"));
        // Restored so later jobs start from the default.
        store.setToDefault("dsn.removal");
    }

    // Helpers

    /**
     * Deletes the database DEMO (with its DSN DEMO_DSN) from the tree, names only, while the user
     * is asked about DSNs; the step works the DSN dialog.
     */
    private static void deleteDemo(Consumer<Window> step) throws Throwable
    {
        // Writes DEMO as the only database and DEMO_DSN as a DSN of it, then refreshes so the tree
        // reads the new list.
        File demo = new File(HOME, "demo");
        Files.write(new File(HOME, "databases").toPath(), Arrays.asList("DEMO\t" + demo + "\t" + demo + "\t0\t0"),
            StandardCharsets.UTF_8);
        Files.write(new File(HOME, "dsns").toPath(), Arrays.asList("DEMO_DSN\tDEMO\tdemo data\t0"), StandardCharsets.UTF_8);
        IServer local = ServerManager.getManager().getLocalServer(true);
        local.getDatabases().refresh();
        IPreferenceStore store = DBNavigatorPlugin.getDefault().getPreferenceStore();
        // With dsn.removal false, the delete asks about DSNs; the finally block restores the
        // default.
        store.setValue("dsn.removal", false);
        try
        {
            assertTrue(TestWorkbench.waitFor(() -> select(local.getDatabases().getItem("DEMO")), 5000));
            // Both dialogs are registered before the delete. The first answers the message dialog
            // with Database Names Only, and the second hands the DSN dialog to the caller's step.
            onDialog(MessageDialog.class, dialog -> click(button(dialog.getShell(), "Database Names Only")));
            // A one-element array, so the lambda can record that the DSN dialog appeared.
            final boolean[] asked = new boolean[1];
            onDialog(RemoveDsnDialog.class, dialog -> {
                asked[0] = true;
                step.accept(dialog);
            });
            // The facet is taken before the delete, so its pending operation can still be polled
            // once the delete starts.
            IFacet db = local.getDatabases().getItem("DEMO");
            runMenu("Delete");
            // The wait also ends early when a dialog step has failed, so check() can report that
            // failure.
            assertTrue(TestWorkbench.waitFor(() -> failure != null || !db.hasOperationPending(), 10000));
            check();
            assertTrue("the DSNs were not asked for", asked[0]);
        }
        finally
        {
            store.setToDefault("dsn.removal");
        }
    }

    /**
     * What the common tasks block of the welcome pages gives its tasks.
     */
    private static class Tasks extends CommonTasksBlock
    {
        /**
         * A throwaway instance gives access to getActionById.
         */
        static IActionDelegate action(String actionSetId, String actionId)
        {
            return new Tasks().getActionById(actionSetId, actionId);
        }

        static CustomSelectionProvider selection(Object element)
        {
            // CustomSelectionProvider is an inner class, so it is created through a new enclosing
            // instance.
            return new Tasks().new CustomSelectionProvider(element);
        }

        /**
         * Builds nothing: these instances are never shown.
         */
        protected void createMasterPart(org.eclipse.ui.forms.IManagedForm form, Composite parent)
        {
        }
    }

    private static IFacetSet product()
    {
        // The engine's item under the product's root facet.
        return (IFacetSet) ProductManager.getProduct("com.altevio.psql", "9.0.0").getFacetRoot().getItem("pervasive.psql");
    }

    /**
     * Returns the first value of the setting in the named category, or null when no category has
     * that name.
     */
    private static String setting(IServer server, String category, long id) throws Exception
    {
        for (IConfigurationCategory c : server.getServerConfigCategories())
            if (c.getName().equals(category))
                return c.getConfigurationSetting(id).getValue()[0];
        return null;
    }

    /**
     * IO failures are wrapped unchecked, so the method can be called inside waitFor conditions.
     */
    private static String read(String name)
    {
        try
        {
            return new String(Files.readAllBytes(new File(HOME, name).toPath()), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Shell shell()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * The navigator view of the active window's active page.
     */
    private static DBNavigatorTreeView navigator()
    {
        return (DBNavigatorTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .findView(DBNavigatorTreeView.ID_VIEW);
    }

    /**
     * Selects the element in the navigator tree; true when it shows there.
     */
    private static boolean select(Object element)
    {
        // Selects with reveal. If the element is not in the tree yet, the selection stays empty
        // and the false result lets waitFor retry.
        navigator().getViewer().setSelection(new StructuredSelection(element), true);
        return !navigator().getViewer().getStructuredSelection().isEmpty();
    }

    /**
     * Chooses the item of the navigator's context menu for the selection.
     */
    private static void runMenu(String text)
    {
        // The Show event lets the menu's listeners fill in its items for the current selection
        // before they are searched.
        Menu menu = navigator().getViewer().getControl().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem chosen = null;
        // The mnemonic marks and any text after a tab are dropped, so "&Delete\tDelete" matches
        // "Delete". The last matching item is kept.
        for (MenuItem item : menu.getItems())
            if (item.getText().replace("&", "").split("\t")[0].equals(text))
                chosen = item;
        menu.notifyListeners(SWT.Hide, new Event());
        assertNotNull(text + " is not in the menu", chosen);
        // A disabled item means the action does not apply to the selection, so the job fails here
        // instead of firing nothing.
        assertTrue(text + " is disabled", chosen.isEnabled());
        chosen.notifyListeners(SWT.Selection, new Event());
    }

    private static List<String> treeTexts()
    {
        List<String> texts = new ArrayList<String>();
        collect(((Tree) navigator().getViewer().getControl()).getItems(), texts);
        return texts;
    }

    /**
     * Depth-first over the created items, each parent before its children.
     */
    private static void collect(TreeItem[] items, List<String> texts)
    {
        for (TreeItem item : items)
        {
            texts.add(item.getText());
            collect(item.getItems(), texts);
        }
    }

    /**
     * Collects non-null texts of custom labels in every window, which include the status line's
     * messages.
     */
    private static List<String> statusTexts()
    {
        List<String> texts = new ArrayList<String>();
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            CLabel label;
            for (Control control : all(window.getShell()))
                if (control instanceof CLabel && (label = (CLabel) control).getText() != null)
                    texts.add(label.getText());
        }
        return texts;
    }

    /**
     * Runs the step on the dialog of the class once it shows; a failure of the step closes the
     * dialog and is thrown by check(), as is the absence of the dialog (which closes any other).
     */
    private static void onDialog(final Class<? extends Window> type, final Consumer<Window> step)
    {
        // Display.getCurrent is non-null only on the UI thread, so onDialog must be called from
        // it.
        final Display display = Display.getCurrent();
        final long end = System.currentTimeMillis() + 20000;
        failure = null;
        // The timer re-arms itself every 100 ms until the 20 s deadline, about 200 checks at most.
        display.timerExec(100, new Runnable()
        {
            public void run()
            {
                for (Shell shell : display.getShells())
                {
                    if (shell.isVisible() && type.isInstance(shell.getData()))
                    {
                        try
                        {
                            step.accept((Window) shell.getData());
                        }
                        catch (Throwable e)
                        {
                            // The failed dialog is closed, so the blocking call that opened it
                            // returns and check() can throw the failure.
                            failure = e;
                            ((Window) shell.getData()).close();
                        }
                        // The step runs once; the timer is not re-armed after it.
                        return;
                    }
                }
                if (System.currentTimeMillis() < end)
                {
                    display.timerExec(100, this);
                    return;
                }
                // On timeout the failure is recorded, and every other visible dialog is closed
                // except the main window's shell.
                failure = new AssertionError("no " + type.getSimpleName() + " opened");
                // a dialog of another kind would keep the job waiting
                for (Shell shell : display.getShells())
                    if (shell.isVisible() && shell.getData() instanceof Window && shell != shell())
                        ((Window) shell.getData()).close();
            }
        });
    }

    private static IDialogPage page(Window dialog)
    {
        // Only valid for a PreferenceDialog; the cast fails on any other window.
        return (IDialogPage) ((PreferenceDialog) dialog).getSelectedPage();
    }

    private static void check() throws Throwable
    {
        if (failure != null)
            throw failure;
    }

    private static List<Control> all(Composite parent)
    {
        List<Control> controls = new ArrayList<Control>();
        for (Control child : parent.getChildren())
        {
            controls.add(child);
            if (child instanceof Composite)
                controls.addAll(all((Composite) child));
        }
        return controls;
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test)
    {
        for (Control control : all(parent))
            if (type.isInstance(control) && test.test(type.cast(control)))
                return type.cast(control);
        return null;
    }

    private static Button button(Composite parent, String text)
    {
        // Mnemonic marks are removed, so "&Finish" matches "Finish".
        Button button = find(parent, Button.class, b -> b.getText().replace("&", "").equals(text));
        assertNotNull("no button " + text, button);
        return button;
    }

    private static void click(Button button)
    {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Shows the page of the dialog's tree with the label.
     */
    private static void select(Composite dialog, String page)
    {
        // setSelection sends no event, so the Selection event, carrying the item, is sent by hand.
        // The page title is then polled for up to 5 s until it matches.
        Tree tree = find(dialog, Tree.class, t -> true);
        for (TreeItem item : tree.getItems())
        {
            if (item.getText().equals(page))
            {
                tree.setSelection(item);
                Event event = new Event();
                event.item = item;
                tree.notifyListeners(SWT.Selection, event);
                assertTrue(TestWorkbench.waitFor(() -> page.equals(page((Window) dialog.getShell().getData()).getTitle()), 5000));
                return;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * The text field after the label.
     */
    private static Text nextTo(Composite parent, String label)
    {
        // Relies on the flattened order putting each field right after its label; a control of
        // another kind there makes the cast fail.
        List<Control> controls = all(parent);
        for (int i = 0; i < controls.size() - 1; i++)
            if (controls.get(i) instanceof Label && ((Label) controls.get(i)).getText().equals(label))
                return (Text) controls.get(i + 1);
        throw new AssertionError("no field " + label);
    }

    private static String nextToLabel(Composite parent, String label)
    {
        List<Control> controls = all(parent);
        // Same search as nextTo, but returns the text of the label that follows the caption.
        for (int i = 0; i < controls.size() - 1; i++)
            if (controls.get(i) instanceof Label && ((Label) controls.get(i)).getText().equals(label))
                return ((Label) controls.get(i + 1)).getText();
        throw new AssertionError("no label " + label);
    }
}
