package com.altevio.psql.utilities.ddfbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the dialogs a job opens, on the workbench's display: the opener blocks in a dialog's event
 * loop while a timer hands each new dialog shell, in order, to the next step.
 */
final class DialogDriver
{
	interface Step
	{
		void run(Shell shell) throws Exception;
	}

	interface Call
	{
		void run() throws Exception;
	}

	static void run(Call opener, final Step... steps) throws Exception
	{
		final Display display = Display.getCurrent();
		final Set<Shell> seen = new HashSet<Shell>(Arrays.asList(display.getShells()));
		final Exception[] failure = new Exception[1];
		final boolean[] done = new boolean[1];
		final int[] next = new int[1];
		final int[] waits = new int[1];
		final long deadline = System.currentTimeMillis() + 60000;
		display.timerExec(50, new Runnable()
		{
			public void run()
			{
				if (done[0])
					return;
				display.timerExec(50, this);
				try
				{
					if (System.currentTimeMillis() > deadline)
						throw new AssertionError("dialogs left open");
					for (Shell shell : display.getShells())
					{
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
						steps[next[0]++].run(shell);
						return;
					}
				}
				catch (Throwable e)
				{
					if (failure[0] == null)
						failure[0] = e instanceof Exception ? (Exception) e : new Exception(e);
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
			if (failure[0] == null)
				throw e;
		}
		finally
		{
			done[0] = true;
		}
		if (failure[0] != null)
			throw failure[0];
		if (next[0] < steps.length)
			throw new AssertionError(steps.length - next[0] + " dialogs did not open");
	}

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

	/** Clicks the button with this label. */
	static void press(Control root, String label)
	{
		for (Button b : find(root, Button.class))
			if (b.getText().replace("&", "").equals(label.replace("&", "")))
			{
				if (!b.isEnabled())
					throw new AssertionError(label + " is disabled");
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + label + " in " + texts(root));
	}

	/** Types into the n-th editable text field, as keys would. */
	static void type(Control root, int n, String text)
	{
		List<Text> fields = new ArrayList<Text>();
		for (Text t : find(root, Text.class))
			if (t.getEditable())
				fields.add(t);
		fields.get(n).setText(text);
		fields.get(n).notifyListeners(SWT.KeyUp, new Event());
	}

	/** The texts of the labels, to look for messages. */
	static String texts(Control root)
	{
		StringBuilder b = new StringBuilder(root instanceof Shell ? ((Shell) root).getText() : "");
		for (Label l : find(root, Label.class))
			b.append('|').append(l.getText());
		return b.toString();
	}
}
