/*
 * Opens an about dialog when the command runs, parented to the event's active shell and filled
 * with this bundle's title and version messages.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.ui.dialogs.AboutDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * AboutHandler
 * Handler for the about menu action.
 */
public class AboutActionHandler extends AbstractHandler {
	
	/**
	 * Executes the handler code.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// getActiveShellChecked throws ExecutionException when the event has no active shell, so
		// the dialog is never built without a parent.
		AboutDialog ab = new AboutDialog(HandlerUtil.getActiveShellChecked(event),
			Messages.About_Title,
			Messages.About_App_Version);
		ab.open();
		return null;
	}
}
