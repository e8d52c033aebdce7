/*
 * Each test opens a WizardDialog on a fresh shell without blocking, presses its buttons through
 * the protected handlers that Dialog exposes, and types into the pages' text fields directly. The
 * inner Page and Wizard classes record every callback in the calls list and every applied value in
 * the Model. This lets a test check the order of callbacks, the current page, which buttons are
 * enabled and the return code. Completeness set by type drives Next and Finish, while allowNext
 * and Wizard.failure let a test refuse a move or fail the finish.
 */
package com.altevio.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altevio.ui.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page flow of a WizardExt in a WizardDialog, through a SequentialPageController: Next applies
 * the page to the model only when the page allows the move, Back returns, Finish applies the last
 * page and runs finish(), Cancel tells the current page.
 */
public class PageFlowTest
{
    private Shell shell;
    /**
     * This is a new list for each test, since JUnit makes a new instance per test method, and the
     * inner Page and Wizard objects append to it.
     */
    private List<String> calls = new ArrayList<String>();

    @BeforeClass
    public static void noModalErrorDialogs()
    {
        // In automated mode JFace does not show error dialogs, so a failing step cannot block the
        // test thread.
        ErrorDialog.AUTOMATED_MODE = true;
        // The wizard code may use Plugin.getDefault(), so a Plugin is made here when none exists.
        if (Plugin.getDefault() == null)
            new Plugin();
    }

    @Before
    public void setUp()
    {
        shell = new Shell(Display.getDefault());
    }

    @After
    public void tearDown()
    {
        // Disposing the parent shell also disposes any dialog shell a test left open.
        shell.dispose();
    }

    static class Model
    {
        List<String> values = new ArrayList<String>();
    }

    class Page extends WizardPageExt
    {
        Text text;
        boolean allowNext = true;

        Page(String name)
        {
            super(name, name, "", null);
        }

        public void createContent(Composite parent)
        {
            text = new Text(parent, SWT.BORDER);
            // Each page starts incomplete, which keeps Next and Finish disabled until type is
            // called with a non-empty value.
            setPageComplete(false);
        }

        public void pageVisible()
        {
            calls.add("visible " + getName());
        }

        public boolean allowMoveNext()
        {
            return allowNext;
        }

        public void applyPage()
        {
            // The model gets one value per apply, so a page applied twice shows up as a duplicate
            // in the list.
            calls.add("apply " + getName());
            ((Model) getModel()).values.add(text.getText());
        }

        public void cancelPage()
        {
            calls.add("cancel " + getName());
        }

        void type(String value)
        {
            text.setText(value);
            // An empty value makes the page incomplete again.
            setPageComplete(value.length() > 0);
        }
    }

    class Wizard extends WizardExt
    {
        Page one = new Page("one");
        Page two = new Page("two");
        Page three = new Page("three");
        Exception failure;

        Wizard()
        {
            super("Test wizard");
        }

        public void addPages()
        {
            SequentialPageController controller = new SequentialPageController();
            Page[] pages = { one, two, three };
            for (int i = 0; i < pages.length; i++)
            {
                // Each page goes both into the wizard's page list and into the controller, which
                // decides the order that Next and Back follow.
                addPage(pages[i]);
                controller.addPage(pages[i]);
            }
            setController(controller);
            setModel(new Model());
        }

        public void finish() throws Exception
        {
            calls.add("finish " + ((Model) getModel()).values);
            // The model is recorded before the failure is thrown, so the call shows even when
            // finish fails.
            if (failure != null)
                throw failure;
        }
    }

    static class Dialog extends WizardDialog
    {
        Dialog(Shell parent, Wizard wizard)
        {
            super(parent, wizard);
            // open() then returns at once instead of running the event loop, so the test can go on
            // driving the dialog.
            setBlockOnOpen(false);
        }

        void next()
        {
            nextPressed();
        }

        void back()
        {
            backPressed();
        }

        void finish()
        {
            finishPressed();
        }

        void cancel()
        {
            cancelPressed();
        }

        boolean enabled(int id)
        {
            // The buttons exist only after open(), so this must be called on an opened dialog.
            return getButton(id).isEnabled();
        }
    }

    @Test
    public void nextBackAndFinish()
    {
        Wizard wizard = new Wizard();
        Dialog dialog = new Dialog(shell, wizard);
        dialog.open();
        assertSame(wizard.one, dialog.getCurrentPage());
        assertEquals("[visible one]", calls.toString());
        assertFalse("an incomplete page cannot go on", dialog.enabled(IDialogConstants.NEXT_ID));
        assertFalse(dialog.enabled(IDialogConstants.FINISH_ID));

        wizard.one.type("a");
        assertTrue(dialog.enabled(IDialogConstants.NEXT_ID));
        wizard.one.allowNext = false;
        // The page is complete but refuses the move, so the dialog stays on it and nothing is
        // applied.
        dialog.next();
        assertSame("the page refused the move", wizard.one, dialog.getCurrentPage());
        assertTrue(((Model) wizard.getModel()).values.isEmpty());

        wizard.one.allowNext = true;
        dialog.next();
        assertSame(wizard.two, dialog.getCurrentPage());
        assertEquals("[a]", ((Model) wizard.getModel()).values.toString());
        assertFalse(dialog.enabled(IDialogConstants.NEXT_ID));
        assertTrue(dialog.enabled(IDialogConstants.BACK_ID));

        dialog.back();
        assertSame(wizard.one, dialog.getCurrentPage());
        assertFalse("Back does not apply the page", calls.contains("apply two"));
        // Going forward again applies page one a second time, which is why the model ends as [a,
        // a, b, c].
        dialog.next();
        wizard.two.type("b");
        dialog.next();
        assertSame(wizard.three, dialog.getCurrentPage());
        wizard.three.type("c");
        assertFalse("no page after the last", dialog.enabled(IDialogConstants.NEXT_ID));
        assertTrue(dialog.enabled(IDialogConstants.FINISH_ID));

        dialog.finish();
        assertEquals(Window.OK, dialog.getReturnCode());
        assertEquals("finish [a, a, b, c]", calls.get(calls.size() - 1));
        assertEquals("apply three", calls.get(calls.size() - 2));
        // A closed JFace window gives null for its shell.
        assertNull(dialog.getShell());
    }

    @Test
    public void cancelTellsTheCurrentPageAndDoesNotFinish()
    {
        Wizard wizard = new Wizard();
        Dialog dialog = new Dialog(shell, wizard);
        dialog.open();
        wizard.one.type("a");
        dialog.next();
        dialog.cancel();
        assertEquals(Window.CANCEL, dialog.getReturnCode());
        assertTrue(calls.contains("cancel two"));
        // Page one was left with Next, not cancelled, so only the current page is told of the
        // cancel.
        assertFalse(calls.contains("cancel one"));
        for (String call : calls)
            assertFalse(call.startsWith("finish"));
    }

    @Test
    public void failingFinishKeepsTheDialogOpen()
    {
        Wizard wizard = new Wizard();
        wizard.failure = new Exception("server not reachable");
        Dialog dialog = new Dialog(shell, wizard);
        dialog.open();
        wizard.one.type("a");
        dialog.next();
        wizard.two.type("b");
        dialog.next();
        wizard.three.type("c");
        dialog.finish();
        assertTrue(calls.get(calls.size() - 1).startsWith("finish"));
        // The failed finish leaves the shell open, so the test closes the dialog itself.
        assertFalse(dialog.getShell().isDisposed());
        dialog.close();
    }
}
