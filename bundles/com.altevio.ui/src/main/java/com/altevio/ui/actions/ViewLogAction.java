/*
 * Opens the platform log file in the system's external editor, or shows an information dialog when
 * no log file exists yet.
 */
package com.altevio.ui.actions;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.editors.FileEditorInput;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ViewLogAction extends Action {

	public ViewLogAction() {
		super("viewlog");
		setText(Messages.VIEW_LOG_ACTION_LABEL.get());
	}

	public void run() {
		File logFile = Platform.getLogFileLocation().toFile();
		// A missing file ends the action here, so no editor is opened on a nonexistent path.
		if (!logFile.exists()) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.INFO_NO_LOG_TITLE.get(), Messages.INFO_NO_LOG_MSG.get());
			return;
		}
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorInput editorInput = new FileEditorInput(logFile);
			page.openEditor(editorInput, "org.eclipse.ui.systemExternalEditor");
		} catch (Exception ex) {
			Plugin.getDefault().showDialog(ex);
		}
	}
}
