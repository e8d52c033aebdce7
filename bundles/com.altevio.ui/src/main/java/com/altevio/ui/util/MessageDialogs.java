package com.altevio.ui.util;

import com.altevio.ui.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialogs shared by several actions and wizards.
 */
public class MessageDialogs
{
    /**
     * Tells the user that an object cannot be acted on while an operation on it is pending.
     */
    public static void showOperationPendingMessage(Shell shell, String type, String name, String pendingOp)
    {
        MessageDialog.openInformation(shell, Messages.OPERATION_PENDING_TITLE.get(),
            Messages.OPERATION_PENDING_MSG.get(new Object[] { type, name, pendingOp }));
    }

    /**
     * Tells the user that the work of a wizard goes on in the background.
     */
    public static void showWizardAsyncFinishMessage(Shell shell)
    {
        MessageDialog.openInformation(shell, Messages.WIZARD_ASYNC_FINISH_TITLE.get(),
            Messages.WIZARD_ASYNC_FINISH_MSG.get());
    }

    /**
     * @return true when the user wants to run SQL although the editor's background task is still
     *         running
     */
    public static boolean confirmEditorExecuteWhenBackgroundTaskRunning(Shell shell)
    {
        return MessageDialog.openConfirm(shell, Messages.EDITOR_TASK_RUNNING_TITLE.get(),
            Messages.EDITOR_TASK_RUNNING_MSG.get());
    }
}
