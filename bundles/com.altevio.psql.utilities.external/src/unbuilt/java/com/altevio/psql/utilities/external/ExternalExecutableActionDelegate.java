package com.altevio.psql.utilities.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * An action delegate that will execute an external executable.
 */
public class ExternalExecutableActionDelegate extends Action {
	/**
	 * Shared marker with no label and a null params array. The pulldown menu compares it by
	 * identity and draws a separator line in its place, so it does not become a menu item.
	 */
	public final static ExternalExecutableActionDelegate SEPARATOR =
		new ExternalExecutableActionDelegate(null);
	
	/**
	 * run() passes params[0] as a single argument to cmd's start command, followed by the
	 * blank-separated parameters of params[1], if there is one.
	 */
	private String[] params;

	public ExternalExecutableActionDelegate(String[] params) {
		this.params = params;
	}
	
	public ExternalExecutableActionDelegate(String label, String fullPath) {
		super(label);
		params = new String[]{fullPath};
	}
	
	public ExternalExecutableActionDelegate(String label, String fullPath,
			ImageDescriptor desc)
	{
		super(label, desc);
		params = new String[]{fullPath};
	}

	/**
	 * This method will be called when the action is selected.  It will
	 * execute the program defined by this actions properties.
	 */
	public void run() {
		try {
			// launch the executable through cmd's start command, with its parameters
			List command = new ArrayList(Arrays.asList(new String[]{"cmd", "/c", "start", "\"\"", "/b", params[0]}));
			for (StringTokenizer args = new StringTokenizer(params.length > 1 ? params[1] : ""); args.hasMoreTokens();)
				command.add(args.nextToken());
			Runtime.getRuntime().exec((String[]) command.toArray(new String[command.size()]));
		}
		catch(Exception ex) {
			// Any launch failure is shown in an error dialog on the active window's shell, naming
			// the path that was tried.
			MessageDialog.openError(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.TOOLS_ERR_EXECUTING_TITLE.get(),
				Messages.TOOLS_ERR_EXECUTING_1.get() + "\n\t" + params[0] + 
				"\n" + Messages.TOOLS_ERR_EXECUTING_2.get());			
		}
	}
}
