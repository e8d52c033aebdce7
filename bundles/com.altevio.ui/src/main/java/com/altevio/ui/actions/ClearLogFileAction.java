/*
 * An action that, after the user confirms, truncates the platform log file to zero bytes. It tells
 * the user when no log file exists and shows any I/O failure in an error dialog without logging
 * it.
 */
package com.altevio.ui.actions;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Empties the platform log file after the user confirms.
 */
public class ClearLogFileAction extends Action
{
    public ClearLogFileAction()
    {
        // "clearlog" is the action's id; the visible label comes from the message bundle.
        super("clearlog"); //$NON-NLS-1$
        setText(Messages.CLEAR_LOG_ACTION_LABEL.get());
    }

    public void run()
    {
        File logFile = Platform.getLogFileLocation().toFile();
        if (!logFile.exists())
        {
            // Both dialogs are parented on the active workbench window's shell.
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.INFO_NO_LOG_TITLE.get(), Messages.INFO_NO_LOG_MSG.get());
            return;
        }
        if (!MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.CLEAR_LOG_CONFIRM_TITLE.get(), Messages.CLEAR_LOG_CONFIRM_MSG.get()))
            return;
        try
        {
            // Opening a FileOutputStream without append truncates the file, and closing it at once
            // writes nothing, which leaves an empty log.
            new FileOutputStream(logFile).close();
        }
        catch (IOException e)
        {
            Plugin.getDefault().showDialog(e);
        }
    }
}
