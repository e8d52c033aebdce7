/*
 * Lets a test open dialogs and answer them on the UI thread. run installs a timer that fires every
 * 50 ms on the current display, then calls the opener, which blocks in a dialog's event loop. On
 * each tick the timer answers native GTK message boxes and hands the first visible shell it has
 * not seen to the next step. A failure raised inside the timer is recorded, and the dialogs are
 * closed so that the opener returns; run then rethrows that failure. find, button, press, type and
 * texts walk a shell's widget tree for the steps to use.
 */
package com.altevio.psql.utilities.ui.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the dialogs a job opens, on the workbench's display: the opener blocks in a dialog's event
 * loop while a timer hands each new dialog shell to the next step. Native message boxes (SWT
 * MessageBox, a GTK dialog) are answered OK and their texts kept.
 */
final class Dialogs
{
    /**
     * Gets one newly opened dialog shell; steps are used in order, one per new shell.
     */
    interface Step
    {
        void run(Shell shell) throws Exception;
    }

    /**
     * The code that opens the first dialog; it normally blocks until its dialogs close.
     */
    interface Call
    {
        void run() throws Exception;
    }

    /** the texts of the native message boxes answered during the last run */
    static final List<String> messages = new ArrayList<String>();

    /**
     * Must run on the display thread, since Display.getCurrent supplies the display.
     */
    static void run(Call opener, final Step... steps) throws Exception
    {
        final Display display = Display.getCurrent();
        // Shells already open, such as the workbench window, are marked as seen so they are never
        // treated as dialogs.
        final Set<Shell> seen = new HashSet<Shell>(Arrays.asList(display.getShells()));
        // One-element arrays let the anonymous timer change these values: the first failure, the
        // stop flag, the index of the next step, and the count of activation attempts.
        final Exception[] failure = new Exception[1];
        final boolean[] done = new boolean[1];
        final int[] next = new int[1];
        final int[] waits = new int[1];
        final long deadline = System.currentTimeMillis() + 60000;
        // Cleared on each call, so it holds only the boxes answered during this run.
        messages.clear();
        display.timerExec(50, new Runnable()
        {
            public void run()
            {
                // Once the opener has returned, the timer does not reschedule itself, which ends
                // the polling.
                if (done[0])
                    return;
                // The next tick is scheduled before any step runs, so polling continues when a
                // step opens a nested modal dialog and blocks, or when it throws.
                display.timerExec(50, this);
                answerNativeBox();
                try
                {
                    if (System.currentTimeMillis() > deadline)
                        throw new AssertionError("dialogs left open");
                    for (Shell shell : display.getShells())
                    {
                        // Progress dialogs are never added to seen, so they are checked again on
                        // every tick but always skipped.
                        if (seen.contains(shell) || !shell.isVisible() || shell.getData() instanceof ProgressMonitorDialog)
                            continue;
                        // a dialog is driven once it is active, as a user's dialog is (its code may use the active shell)
                        if (display.getActiveShell() != shell && waits[0]++ < 40)
                        {
                            shell.forceActive();
                            return;
                        }
                        waits[0] = 0;
                        seen.add(shell);
                        if (failure[0] != null || next[0] >= steps.length)
                            throw new AssertionError("unexpected dialog " + texts(shell));
                        // Only one dialog is driven per tick; the return makes the next tick scan
                        // the shells again.
                        steps[next[0]++].run(shell);
                        return;
                    }
                }
                catch (Throwable e)
                {
                    // Only the first failure is kept; a Throwable such as AssertionError is
                    // wrapped so it can be rethrown as an Exception.
                    if (failure[0] == null)
                        failure[0] = e instanceof Exception ? (Exception) e : new Exception(e);
                    // Only shells with a parent are closed, so the workbench window stays open
                    // while the blocked opener gets to return.
                    for (Shell s : display.getShells())
                        if (!s.isDisposed() && s.getParent() != null)
                            s.close();
                }
            }
        });
        try
        {
            opener.run();
        }
        catch (Exception e)
        {
            // If the timer has already failed, the opener's own exception is dropped and the
            // timer's failure is reported instead.
            if (failure[0] == null)
                throw e;
        }
        finally
        {
            // Set in finally, so the timer also stops when the opener throws.
            done[0] = true;
        }
        if (failure[0] != null)
            throw failure[0];
        // For example, with 3 steps and 1 dialog driven, this reports "2 dialogs did not open".
        if (next[0] < steps.length)
            throw new AssertionError(steps.length - next[0] + " dialogs did not open");
    }

    /**
     * Scans the GTK toplevel windows. For each visible GtkMessageDialog it keeps the secondary
     * text, frees the native string and emits an OK response. It frees the list at the end.
     */
    private static void answerNativeBox()
    {
        long list = GTK.gtk_window_list_toplevels();
        for (int i = 0; i < OS.g_list_length(list); i++)
        {
            long window = OS.g_list_nth_data(list, i);
            if (!"GtkMessageDialog".equals(string(OS.G_OBJECT_TYPE_NAME(window))) || !GTK.gtk_widget_get_visible(window))
                continue;
            long[] text = new long[1];
            // The property name ends in NUL for C, and the trailing 0 ends the g_object_get
            // argument list.
            OS.g_object_get(window, "secondary-text\0".getBytes(), text, 0);
            messages.add(string(text[0]));
            OS.g_free(text[0]);
            OS.g_signal_emit_by_name(window, OS.response, GTK.GTK_RESPONSE_OK);
        }
        OS.g_list_free(list);
    }

    /**
     * Copies a NUL-terminated native string, decoding it with the platform default charset.
     */
    private static String string(long pointer)
    {
        byte[] bytes = new byte[C.strlen(pointer)];
        C.memmove(bytes, pointer, bytes.length);
        return new String(bytes);
    }

    /**
     * A depth-first search that lists the root before its children, so results come in tree order.
     */
    static <T> List<T> find(Control root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren())
                found.addAll(find(child, type));
        return found;
    }

    /**
     * '&' mnemonic markers are ignored on both sides, so "&OK" matches "OK"; the first match in
     * tree order wins.
     */
    static Button button(Control root, String label)
    {
        for (Button b : find(root, Button.class))
            if (b.getText().replace("&", "").equals(label.replace("&", "")))
                return b;
        throw new AssertionError("no button " + label + " in " + texts(root));
    }

    /** Clicks a button; a check box or radio button is set first. */
    static void press(Control root, String label)
    {
        Button b = button(root, label);
        if (!b.isEnabled())
            throw new AssertionError(label + " is disabled");
        // For a radio button, only b is selected among the buttons in its parent. A check box is
        // toggled. The Selection event is then sent by hand, because setSelection alone does not
        // fire it.
        if ((b.getStyle() & SWT.RADIO) != 0)
            for (Button other : find(b.getParent(), Button.class))
                other.setSelection(other == b);
        else if ((b.getStyle() & SWT.CHECK) != 0)
            b.setSelection(!b.getSelection());
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the display's pending events, as after the user's last action. */
    static void settle()
    {
        // Dispatches events for 300 ms and yields whenever the queue is empty.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end)
            if (!Display.getCurrent().readAndDispatch())
                Thread.yield();
    }

    /** Types into the n-th editable text field (the text goes through the field's vetoers). */
    static void type(Control root, int n, String text)
    {
        // n counts only editable fields, from 0, in tree order; n=1 is the second editable field.
        // KeyUp is sent after setText for listeners that react to typing.
        List<Text> fields = new ArrayList<Text>();
        for (Text t : find(root, Text.class))
            if (t.getEditable())
                fields.add(t);
        fields.get(n).setText(text);
        fields.get(n).notifyListeners(SWT.KeyUp, new Event());
    }

    /** The texts of the shell's labels and the title area, to look for messages. */
    static String texts(Control root)
    {
        // The shell title comes first, then the texts of labels, CLabels and read-only fields,
        // each after a '|', for example "Title|Name:|message".
        StringBuilder b = new StringBuilder(root instanceof Shell ? ((Shell) root).getText() : "");
        for (org.eclipse.swt.widgets.Label l : find(root, org.eclipse.swt.widgets.Label.class))
            b.append('|').append(l.getText());
        for (org.eclipse.swt.custom.CLabel l : find(root, org.eclipse.swt.custom.CLabel.class))
            b.append('|').append(l.getText());
        for (Text t : find(root, Text.class))
            if (!t.getEditable())
                b.append('|').append(t.getText());
        return b.toString();
    }
}
