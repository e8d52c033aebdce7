/*
 * Runs the PCC Lite application inside the plug-in and records what its first window shows. It
 * stores "localhost" as the engines preference, registers a proxy application context as a
 * service, and starts a reader thread before calling start on this thread. The reader waits for a
 * window, then on the display thread adds the perspective id, the active editor's class name or
 * null, the File menu's texts and the server tree's open labels, in that order, and closes the
 * workbench. The list is returned once start returns.
 */
package com.altevio.psql.utilities.pcclite;

import com.altevio.psql.utilities.pcclite.views.ServerTreeView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Run inside the PCC Lite plug-in (see PCCLiteTest): the application started as the host starts it,
 * with one engine in the preference. Answers the perspective, the active editor's class, the File
 * menu's items and the labels of the server tree's open nodes, read once the window is up; then
 * closes the workbench.
 */
public final class PCCLiteJob
{
	public static List<String> run() throws Exception
	{
		InstanceScope.INSTANCE.getNode("com.altevio.psql.utilities.core").put("engines", "localhost");
		// The proxy answers getArguments with an empty application.args array and returns null for
		// every other method.
		IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(PCCLiteJob.class.getClassLoader(),
			new Class[] {IApplicationContext.class}, (proxy, method, args) ->
				method.getName().equals("getArguments") ? Collections.singletonMap("application.args", new String[0]) : null);
		FrameworkUtil.getBundle(PCCLiteJob.class).getBundleContext().registerService(IApplicationContext.class, context, null);
		final List<String> seen = new ArrayList<String>();
		Thread reader = new Thread(() -> {
			try
			{
				// Polls every 200 ms until the workbench runs and has a window; an interrupt ends
				// the thread with nothing recorded.
				while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0)
					Thread.sleep(200);
				// SWT widgets must be read on the display thread, so the reads run inside
				// syncExec.
				PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
					IWorkbenchPage page = window.getActivePage();
					seen.add(page.getPerspective().getId());
					// Callers read the list by position, so this add order must hold.
					seen.add(page.getActiveEditor() == null ? null : page.getActiveEditor().getClass().getName());
					seen.add(fileMenu(window));
					collect(((ServerTreeView) page.findView(ServerTreeView.ID)).getViewer().getTree().getItems(), seen);
					PlatformUI.getWorkbench().close();
				});
			}
			catch (InterruptedException e)
			{
			}
		});
		reader.start();
		new PCCLiteApplication().start(context);
		return seen;
	}

	private static String fileMenu(IWorkbenchWindow window)
	{
		List<String> texts = new ArrayList<String>();
		// Mnemonic ampersands are stripped, so "&File" matches; with no File menu the result is
		// "[]".
		for (MenuItem item : window.getShell().getMenuBar().getItems())
			if (item.getText().replace("&", "").equals("File"))
			{
				// Sending Show first lets listeners that fill the menu on show add their items
				// before they are read.
				item.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem entry : item.getMenu().getItems())
					texts.add(entry.getText().replace("&", ""));
			}
		return texts.toString();
	}

	private static void collect(TreeItem[] items, List<String> seen)
	{
		for (TreeItem item : items)
		{
			seen.add(item.getText());
			// Only expanded items are descended, so a collapsed node adds its own label but none
			// of its children.
			if (item.getExpanded())
				collect(item.getItems(), seen);
		}
	}
}
