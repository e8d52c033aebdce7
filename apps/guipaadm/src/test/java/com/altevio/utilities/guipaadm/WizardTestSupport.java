package com.altevio.utilities.guipaadm;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Runs the wizard as its start command does and finds its widgets for the tests.
 */
final class WizardTestSupport {

	private WizardTestSupport() {
	}

	/**
	 * Runs PhoneActivationApp.main on this thread; once its dialog is open, the driver runs inside
	 * the dialog's event loop. The driver ends by closing the dialog (Finish or Cancel); if it
	 * fails, the dialog is closed for it and the failure is thrown here.
	 */
	static void runApp(Consumer<WizardDialog> driver) throws Throwable {
		Thread uiThread = Thread.currentThread();
		Throwable[] failure = new Throwable[1];
		Thread starter = new Thread(() -> {
			Display display;
			while ((display = Display.findDisplay(uiThread)) == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
			Display d = display;
			Runnable drive = new Runnable() {
				public void run() {
					WizardDialog dialog = openDialog(d);
					if (dialog == null) {
						d.asyncExec(this);
						return;
					}
					try {
						driver.accept(dialog);
					} catch (Throwable t) {
						failure[0] = t;
						if (dialog.getShell() != null) {
							dialog.close();
						}
					}
				}
			};
			// The display is found while it is still being set up; posting works once it is.
			while (true) {
				try {
					d.asyncExec(drive);
					return;
				} catch (RuntimeException e) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		PhoneActivationApp.main(new String[0]);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private static WizardDialog openDialog(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof WizardDialog && shell.isVisible()) {
				return (WizardDialog) shell.getData();
			}
		}
		return null;
	}

	static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static Button button(WizardDialog dialog, String label) {
		for (Button b : find(dialog.getShell(), Button.class)) {
			if (label.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Clicks an enabled dialog button. */
	static void press(WizardDialog dialog, String label) {
		Button b = button(dialog, label);
		assertTrue(label + " is enabled", b.isEnabled());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The segment fields of the first segmented entry under the control. */
	static Text[] segments(Control root) {
		SegmentedTextEntry entry = find(root, SegmentedTextEntry.class).get(0);
		return find(entry, Text.class).toArray(new Text[0]);
	}

	/** Types the characters into the segments, one segment after the other. */
	static void enter(Text[] segments, String chars) {
		int length = segments[0].getTextLimit();
		for (int i = 0; i < segments.length; i++) {
			int start = Math.min(i * length, chars.length());
			segments[i].setText(chars.substring(start, Math.min(start + length, chars.length())));
		}
	}

	/** The text a FormText shows, tags left out, white space collapsed. */
	static String shownText(FormText formText) throws ReflectiveOperationException {
		Field f = FormText.class.getDeclaredField("model");
		f.setAccessible(true);
		Object model = f.get(formText);
		String text = (String) model.getClass().getMethod("getAccessibleText").invoke(model);
		return collapse(text);
	}

	static String collapse(String s) {
		return s.replaceAll("\\s+", " ").trim();
	}
}
