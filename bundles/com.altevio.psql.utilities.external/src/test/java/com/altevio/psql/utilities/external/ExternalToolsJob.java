/*
 * Drives the external tools preference page and pull-down menu from inside the running plug-in. It
 * checks their results through widgets, the preference store, the saved preference file and files
 * written by launched scripts. Each job finds real SWT widgets by walking a shell's children and
 * sends selection events directly. A runnable queued beforehand with asyncExec fills each dialog
 * that a button press opens, and a failure inside it is kept in the shared failure field for press
 * to rethrow. The two nested classes are named in an extension registry contribution that
 * runFromMenu adds.
 */
package com.altevio.psql.utilities.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.products.ComponentAdapter;
import com.altevio.core.products.IComponent;
import com.altevio.core.products.IProduct;
import com.altevio.core.products.IProductProvider;
import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.external.preferences.ExternalToolsPreferencePage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.FrameworkUtil;

/**
 * The jobs run inside the plug-in (see ExternalToolsTest).
 */
public final class ExternalToolsJob
{
	/**
	 * Written by the runnable that answer queues and read by press; an assertion error thrown
	 * inside a dialog's event loop would otherwise not reach the job's caller.
	 */
	private static Throwable failure;

	/**
	 * The preference page reads the user tools from "listPreference", edits one, adds one, removes
	 * one and writes the list back, where the pull-down and a later start read it.
	 */
	public static void configure(File dir) throws Throwable
	{
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		// Two stored tools: entries are split by ";" and fields (label, location, parameters) by
		// ","; the second tool has an empty parameter field.
		store.setValue(ExternalToolsPreferencePage.LIST_PREFERENCE, "Write file,/opt/w.sh,-v;Old,/bin/old,");
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("tools", new ExternalToolsPreferencePage()));
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		// A non-blocking open returns at once, so the job can reach the shell and drive it while
		// the dialog stays open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// The page holds a single list widget, so the first one found is the tool list.
		org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class, null);
		assertEquals(Arrays.asList("Write file", "Old"), Arrays.asList(list.getItems()));

		list.select(1);
		// Selecting through the API sends no event, so the Selection event is sent by hand for the
		// page to react to the chosen item.
		list.notifyListeners(SWT.Selection, new Event());
		// Queued before the press, so it runs once the Edit dialog is open; "Old" becomes
		// "Renamed" with location /bin/new and parameters p.
		answer(shell, new String[] {"Renamed", "/bin/new", "p"});
		press(find(shell, Button.class, Messages.TOOLS_PREF_EDIT.get()));
		// a label another tool has, or a separator of the stored list, is refused
		answer(shell, new String[] {"Write file", "/bin/add", ""}, new String[] {"Add", "/bin/a;b", ""},
				new String[] {"Added", "/bin/add", ""});
		// Opens the add dialog, which is filled by the three answers queued above; only "Added" is
		// accepted.
		press(find(shell, Button.class, JFaceResources.getString("ListEditor.add")));
		// Removes "Write file", leaving the edited tool first and the added one second, the order
		// expected below.
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
		press(find(shell, Button.class, JFaceResources.getString("ListEditor.remove")));
		// OK stores the list and closes the dialog, which the disposed shell confirms.
		press(find(shell, Button.class, JFaceResources.getString("PreferencesDialog.okButtonLabel")));
		assertTrue(shell.isDisposed());

		String expected = "Renamed,/bin/new,p;Added,/bin/add,";
		assertEquals(expected, Plugin.getDefault().getPluginPreferences().getString("listPreference"));
		assertEquals("p", new ExternalToolsModel(true).getToolInfo("Renamed").getParams());
		// The plug-in's instance-scope preference file, checked for the same line so the list is
		// known to be written to disk as well.
		File saved = new File(Platform.getInstanceLocation().getURL().getPath(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/" + Plugin.PLUGIN_ID + ".prefs");
		assertTrue(Files.readAllLines(saved.toPath()).contains("listPreference=" + expected));
	}

	/**
	 * The pull-down lists the product's tool found in the install directory, the contributed tools
	 * and the user tools of the preference; choosing a tool starts it, a user tool with its parameters.
	 */
	public static void runFromMenu(File dir) throws Exception
	{
		// InstalledTools reports this directory as its component's install directory, so it is set
		// before the menu is built.
		InstalledTools.directory = new File(dir, "install").getPath();
		String xml = "<plugin><extension point=\"com.altevio.core.products\"><provider class=\""
				+ InstalledTools.class.getName() + "\"/></extension>"
				+ "<extension point=\"com.altevio.psql.utilities.external.tools\"><tool class=\""
				+ ContributedTools.class.getName() + "\"/></extension></plugin>";
		// Adds the provider and the tool contributor without persisting them; a null token is
		// accepted because the framework is started with eclipse.registry.nulltoken set to true.
		assertTrue(RegistryFactory.getRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(ExternalToolsJob.class)), false, "test", null, null));

		// Named after the monitor executable under the install directory's bin folder, so the
		// pull-down's lookup of that file name finds it.
		File monitor = script(new File(ProductManager.getInstallDir(), "bin/w3monv75.exe"), new File(dir, "monitor.txt"));
		File user = script(new File(dir, "user.sh"), new File(dir, "user.txt"));
		// Two blanks lie between -v and two; the parameters are split on whitespace, so the script
		// records "-v two".
		Plugin.getDefault().getPluginPreferences().setValue("listPreference", "Write file," + user.getPath() + ",-v  two");

		ExternalToolsPulldownDelegate pulldown = new ExternalToolsPulldownDelegate();
		pulldown.init(null);
		Shell shell = new Shell(Display.getDefault());
		Menu menu = pulldown.getMenu((Control) shell);
		menu.notifyListeners(SWT.Show, new Event());
		// Separator items have empty text: one comes from the contributed list, one precedes the
		// user tools.
		assertEquals(Arrays.asList("Monitor", "", "Contributed", "", "Write file"), texts(menu));

		// Item 0 is Monitor, started with its path alone; item 4 is the user tool, started with
		// its parameters.
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		menu.getItem(4).notifyListeners(SWT.Selection, new Event());
		// Each launch runs as a separate process, so the output is polled for rather than read at
		// once.
		waitFor(new File(dir, "monitor.txt"));
		assertEquals(monitor.getPath(), new String(Files.readAllBytes(new File(dir, "monitor.txt").toPath())).trim());
		waitFor(new File(dir, "user.txt"));
		assertEquals(user.getPath() + " -v two", new String(Files.readAllBytes(new File(dir, "user.txt").toPath())).trim());

		// the user tools are read again on every showing
		Plugin.getDefault().getPluginPreferences().setValue("listPreference", "");
		// With no user tools the separator before them is left out too, so three items remain.
		menu.notifyListeners(SWT.Show, new Event());
		assertEquals(Arrays.asList("Monitor", "", "Contributed"), texts(menu));
		pulldown.dispose();
		shell.dispose();
	}

	/**
	 * Fills the tool dialog the next press opens with each answer in turn: every answer but the
	 * last must leave OK disabled, the last is taken.
	 */
	private static void answer(final Shell owner, final String[]... answers)
	{
		// Runs when the display next dispatches, which happens in the modal loop of the dialog the
		// next press opens.
		owner.getDisplay().asyncExec(() ->
		{
			Shell dialog = null;
			// The last open shell other than the owner whose data is a JFace dialog is taken as
			// the dialog just opened.
			for (Shell open : owner.getDisplay().getShells())
				if (open != owner && open.getData() instanceof org.eclipse.jface.dialogs.Dialog)
					dialog = open;
			try
			{
				List<Text> texts = new ArrayList<Text>();
				// The first three text fields in widget order are label, location and parameters,
				// so each answer needs three entries.
				collect(dialog, Text.class, texts);
				Button ok = find(dialog, Button.class, IDialogConstants.OK_LABEL);
				for (int i = 0; i < answers.length; i++)
				{
					for (int j = 0; j < 3; j++)
						texts.get(j).setText(answers[i][j]);
					assertEquals(i == answers.length - 1, ok.isEnabled());
				}
				press(ok);
			}
			catch (Throwable t)
			{
				// Closing the dialog ends its modal loop, so the press that opened it returns and
				// rethrows this failure.
				failure = t;
				dialog.close();
			}
		});
	}

	private static void press(Button button) throws Throwable
	{
		// Listeners run synchronously, including any dialog they open, so the check below sees
		// failures from the whole press.
		button.notifyListeners(SWT.Selection, new Event());
		if (failure != null)
			throw failure;
	}

	private static File script(File file, File output) throws Exception
	{
		file.getParentFile().mkdirs();
		// The script overwrites the output file with its own path ($0) and its arguments, e.g.
		// "/tmp/x/user.sh -v two".
		Files.write(file.toPath(), ("#!/bin/sh\necho \"$0\" \"$@\" > " + output.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		file.setExecutable(true);
		return file;
	}

	private static void waitFor(File file) throws InterruptedException
	{
		// Waits at most 100 × 100 ms, about ten seconds, for the file to get content before the
		// assertion fails.
		for (int i = 0; i < 100 && file.length() == 0; i++)
			Thread.sleep(100);
		assertTrue(file.getPath(), file.length() > 0);
	}

	private static List<String> texts(Menu menu)
	{
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
			texts.add(item.getText());
		return texts;
	}

	/**
	 * Returns the first widget of the type, in depth-first order, whose text matches; a non-null
	 * text is read as a Button's, so text searches suit only buttons. With no match the assertion
	 * fails, so the null return is never reached.
	 */
	private static <T extends Widget> T find(Composite parent, Class<T> type, String text)
	{
		List<T> found = new ArrayList<T>();
		collect(parent, type, found);
		for (T widget : found)
			if (text == null || text.equals(((Button) widget).getText()))
				return widget;
		assertFalse(type.getSimpleName() + " " + text, true);
		return null;
	}

	private static <T extends Widget> void collect(Composite parent, Class<T> type, List<T> found)
	{
		// Each parent is added before its children, the widget order that find and answer rely on.
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				collect((Composite) child, type, found);
		}
	}

	/**
	 * A product whose one component is installed in the given directory (the engine's registry
	 * gives none in a test).
	 */
	public static class InstalledTools implements IProductProvider
	{
		/**
		 * Static because the registry creates the provider itself, so the job can only pass the
		 * directory through this field.
		 */
		static String directory;

		public IProduct[] getInstalledProducts()
		{
			final IComponent component = new ComponentAdapter()
			{
				public String getId() { return "tools"; }
				public String getName() { return "Tools"; }
				public String getInstallDirectory() { return directory; }
			};
			return new IProduct[] {new IProduct()
			{
				public String getId() { return "test.tools"; }
				public String getName() { return "Tools"; }
				public String getVersion() { return "1.0"; }
				// Any id yields the single component.
				public IComponent getComponent(String id) { return component; }
				public IComponent[] getComponents() { return new IComponent[] {component}; }
				public IFacetRoot getFacetRoot() { return null; }
			}};
		}
	}

	public static class ContributedTools implements IToolContributor
	{
		public List getContributedTools()
		{
			// The separator comes first, so a line divides the defaults from the contributed
			// action; that Action has only a label and its run does nothing.
			return Arrays.asList(ExternalExecutableActionDelegate.SEPARATOR, new Action("Contributed") {});
		}
	}
}
