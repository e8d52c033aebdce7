package com.altevio.psql.utilities.external;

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
	 * run() reads only params[0], and passes it as a single argument to cmd's start command.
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
			// launch the executable through cmd's start command
			Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "\"\"", "/b", params[0]});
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
