/*
 * Starts the notification viewer against a temporary home directory holding a written log and an
 * OEM text file. It then checks, through the viewer's widgets, how records are grouped, counted,
 * shown, marked read and filtered, what is kept between starts, how appended and malformed lines
 * are handled, and how later starts control a running viewer. Each test rewrites the log and
 * clears the persisted user data first. Helpers find widgets by walking the control tree and pump
 * the shared display, because the widgets change only while events are dispatched.
 */
package com.altevio.utilities.notificationviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altevio.utilities.notificationviewer.model.PersistStore;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's jobs, run through its window as main builds it (needs a display: xvfb-run).
 */
public class NotificationViewerAppTest {

    private static Display display;
    private static File log;
    private NotificationViewerApp app;

    @BeforeClass
    public static void setUpClass() throws Exception {
        // The home property must be set before the catalog or the viewer reads it. The log lives
        // under notify/, and oem.txt maps OEM id 12 to the support line that the details test
        // expects.
        File home = Files.createTempDirectory("nv-home").toFile();
        System.setProperty("engine.standin.home", home.getPath());
        new File(home, "notify").mkdirs();
        log = new File(home, "notify/notifications.log");
        Files.write(new File(home, "notify/oem.txt").toPath(), "12=Call the support of Example Corp.\n".getBytes());
        MessageCatalog.init(NotificationViewerApp.MESSAGES);
        // One display and one set of registries serve every test in the class.
        display = Display.getDefault();
        NotificationViewerApp.createRegistries(display);
    }

    @Before
    public void setUp() throws Exception {
        // Dropping the persisted UserData entry keeps state stored by one test, such as read
        // flags, the filter or the window size, from reaching the next.
        PersistStore.INSTANCE.remove("UserData");
        // There are five records: two from today a minute apart, one seven days back, one eight
        // days back, and one thirty days back with an id the viewer has no text for. The expected
        // headings put the seven-day record in Last week and the eight-day record in Older.
        writeLog(
            line(daysAgo(0, 60), "105,2,45,50,90"),
            line(daysAgo(0, 0), "100,3,\"Linux, x86_64\",12,3,Server Engine,Workgroup Engine"),
            line(daysAgo(7, 0), "109,1,20,50"),
            line(daysAgo(8, 0), "102,3,Linux,12,3"),
            line(daysAgo(30, 0), "999,1,something"));
    }

    @After
    public void tearDown() {
        // Some tests close or dispose the window themselves, so only an open window is closed;
        // pumping afterwards lets its close events run.
        if (app != null && app.getShell() != null && !app.getShell().isDisposed()) {
            app.close();
        }
        pump(100);
    }

    @Test
    public void listIsGroupedTodayLastWeekOlderWithUnreadCounts() {
        start();
        // Nothing is read yet, so each unread count equals the number of records in its group.
        assertEquals(Arrays.asList("Today  (2 unread)", "Last week  (1 unread)", "Older  (2 unread)"), headings());
        // newest first inside a group; only Today starts expanded
        assertEquals(Arrays.asList("License in grace period", "Session use high"), visibleCaptions());
    }

    @Test
    public void selectingShowsDetailsAndMarksRead() throws Exception {
        start();
        // The first visible entry is the newest one, the grace period record, whose OEM id 12
        // picks the line written to oem.txt.
        click(visibleComps().get(0));
        String details = detailsText();
        assertTrue(details, details.contains("The license of Server Engine on Linux, x86_64 is in its grace period."));
        assertTrue(details, details.contains("Call the support of Example Corp."));
        // Selecting one entry marks it read, so Today drops from 2 unread to 1.
        assertEquals("Today  (1 unread)", headings().get(0));
    }

    @Test
    public void markAllReadClearsEveryUnreadCount() {
        start();
        toolItem("Mark all read").notifyListeners(SWT.Selection, new Event());
        pump(200);
        // With nothing unread left, each heading shows its bare title.
        assertEquals(Arrays.asList("Today", "Last week", "Older"), headings());
    }

    @Test
    public void showUnreadOnlyHidesTheReadOnes() {
        start();
        // The clicked entry becomes read, so the unread-only filter leaves just the other of
        // Today's two records.
        click(visibleComps().get(0));
        check("Show unread only", true);
        assertEquals(Arrays.asList("Session use high"), visibleCaptions());
        check("Show unread only", false);
        assertEquals(Arrays.asList("License in grace period", "Session use high"), visibleCaptions());
    }

    @Test
    public void readStateFilterAndWindowSizeAreKeptBetweenStarts() {
        start();
        click(visibleComps().get(0));
        check("Show unread only", true);
        // The size is set before closing so it can be compared after the next start.
        app.getShell().setSize(700, 500);
        app.close();

        // A fresh app instance must restore the read state, the filter and the size from what the
        // closed one stored.
        start();
        assertEquals(Arrays.asList("Session use high"), visibleCaptions());
        assertTrue(toolItem("Show unread only").getSelection());
        assertEquals(700, app.getShell().getSize().x);
        assertEquals(500, app.getShell().getSize().y);
    }

    @Test
    public void linesAppendedToTheLogAppearAfterTheMonitorPeriod() throws Exception {
        log.setLastModified(System.currentTimeMillis() - 5000);
        start();
        // Three lines are appended: one whose id is not a number, one that is no record at all,
        // and a session limit record. Only the last may appear.
        Files.write(log.toPath(), (line(daysAgo(0, 0), "garbage") + "not a record at all\n"
                + line(daysAgo(0, 0), "106,3,50,50,100")).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // This waits up to 45 seconds for the viewer to pick up the change. The new record then
        // leads Today and raises its unread count to 3.
        assertTrue("new line not shown", pumpUntil(() -> visibleCaptions().contains("Session limit reached"), 45000));
        assertEquals(Arrays.asList("Session limit reached", "License in grace period", "Session use high"), visibleCaptions());
        assertEquals("Today  (3 unread)", headings().get(0));
    }

    @Test
    public void malformedLinesAreSkipped() throws Exception {
        // Appended: blank lines, a word as the time, a non-numeric id, a non-numeric level, and a
        // valid 103 record 30 seconds old.
        Files.write(log.toPath(), ("\n   \nyesterday,100,3,Linux\n" + line(daysAgo(0, 0), "x,2") + line(daysAgo(0, 0), "106,high")
                + line(daysAgo(0, 30), "103,1,Linux,12,3")).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        start();
        // Only the 103 record survives, and it sorts between the records written 0 and 60 seconds
        // back.
        assertEquals(Arrays.asList("License in grace period", "License active", "Session use high"), visibleCaptions());
        assertEquals("Today  (3 unread)", headings().get(0));
    }

    @Test
    public void laterStartsShowOrStopTheRunningViewer() {
        app = new NotificationViewerApp();
        app.start(false); // tray only, where there is a tray
        pump(300);
        Shell shell = app.getShell();
        // Visibility after a tray-only start depends on the platform, so it is recorded, and
        // "-tray" must leave it unchanged.
        boolean visible = shell.isVisible();
        Exe4JStartupListener listener = new Exe4JStartupListener(app);
        listener.startupPerformed("-tray");
        pump(200);
        assertEquals(visible, app.getShell().isVisible());
        // An empty argument brings the window up, and "-stop" disposes the original shell.
        listener.startupPerformed("");
        pump(200);
        assertTrue(app.getShell().isVisible());
        listener.startupPerformed("-stop");
        pump(200);
        assertTrue(shell.isDisposed());
    }

    // --- helpers ---

    private void start() {
        app = new NotificationViewerApp();
        app.start(true);
        pump(300);
    }

    /**
     * Returns epoch seconds, the unit the log lines use. The calendar is moved back whole days and
     * then the seconds are subtracted; for example, daysAgo(0, 60) is one minute before now.
     */
    private static long daysAgo(int days, int seconds) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis() / 1000 - seconds;
    }

    private static String line(long seconds, String rest) {
        return seconds + "," + rest + "\n";
    }

    private static void writeLog(String... lines) throws Exception {
        Files.write(log.toPath(), String.join("", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static void pump(long millis) {
        pumpUntil(() -> false, millis);
    }

    /**
     * Dispatches events until done holds or the time runs out, sleeping 10 ms when no event is
     * waiting so the loop does not spin. A last check after the deadline still counts a condition
     * met by the final event. pump passes a condition that never holds, so it runs the loop for
     * the full time.
     */
    private static boolean pumpUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {
                }
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first walk that adds the control itself before its children, taken in getChildren
     * order.
     */
    private static <T> void collect(Control c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) {
            out.add(type.cast(c));
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                collect(child, type, out);
            }
        }
    }

    private List<NotificationComp> visibleComps() {
        List<NotificationComp> all = new ArrayList<NotificationComp>();
        collect(app.getShell(), NotificationComp.class, all);
        List<NotificationComp> visible = new ArrayList<NotificationComp>();
        for (NotificationComp c : all) {
            // An entry counts as shown when its GridData is not excluded. Entries of collapsed
            // groups and entries hidden by the unread filter stay in the tree but are excluded, so
            // both effects show up here.
            if (!((GridData) c.getLayoutData()).exclude) {
                visible.add(c);
            }
        }
        return visible;
    }

    private List<String> visibleCaptions() {
        List<String> captions = new ArrayList<String>();
        for (NotificationComp c : visibleComps()) {
            captions.add(c.getNotification().getCaption());
        }
        return captions;
    }

    /** The title label of each group heading (the one label there with text). */
    private List<String> headings() {
        List<NotificationListComp> lists = new ArrayList<NotificationListComp>();
        collect(app.getShell(), NotificationListComp.class, lists);
        List<String> titles = new ArrayList<String>();
        for (NotificationListComp list : lists) {
            // The first child of each list is taken as its heading row; labels there with empty
            // text are skipped.
            for (Control c : ((Composite) list.getChildren()[0]).getChildren()) {
                if (c instanceof Label && ((Label) c).getText().length() > 0) {
                    titles.add(((Label) c).getText());
                }
            }
        }
        return titles;
    }

    private void click(NotificationComp comp) {
        // A bare MouseDown with default event fields is enough to select an entry.
        comp.notifyListeners(SWT.MouseDown, new Event());
        pump(200);
    }

    private ToolItem toolItem(String text) {
        for (ToolItem item : app.getToolBarManager().getControl().getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no tool item " + text);
    }

    private void check(String text, boolean checked) {
        ToolItem item = toolItem(text);
        // Setting the selection fires no event by itself, so the Selection listeners are notified
        // by hand afterwards.
        item.setSelection(checked);
        item.notifyListeners(SWT.Selection, new Event());
        pump(200);
    }

    /** The plain text the details area shows. */
    private String detailsText() throws Exception {
        List<FormText> texts = new ArrayList<FormText>();
        collect(app.getShell(), FormText.class, texts);
        // FormText keeps its content in a private model field. Its accessible text is the shown
        // text without tags; unlike shownText in the wizard tests, white space is not collapsed
        // here.
        Field model = FormText.class.getDeclaredField("model");
        model.setAccessible(true);
        Object m = model.get(texts.get(0));
        return (String) m.getClass().getMethod("getAccessibleText").invoke(m);
    }
}
