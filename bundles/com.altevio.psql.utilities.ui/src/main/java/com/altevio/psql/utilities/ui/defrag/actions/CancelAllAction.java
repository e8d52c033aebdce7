/*
 * Workbench action that asks the local engine's defragmentation manager to cancel every
 * defragmentation it is running; it ignores selection and needs no window setup or teardown.
 */
package com.altevio.psql.utilities.ui.defrag.actions;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModelFactory;
import com.altevio.psql.utilities.ui.defrag.model.ServerDefragManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

import pervasive.database.PsqlException;

/**
 * Cancels every defragmentation running on the local engine (action set DefragActionSet).
 */
public class CancelAllAction implements IWorkbenchWindowActionDelegate
{
    public void run(IAction action)
    {
        try
        {
            // Getting the manager connects to the local engine on first use, so a connection
            // failure lands in the same handler as a cancel failure.
            ServerDefragManager.getManager(DefragFileModelFactory.LOCAL_HOST).cancelAll();
        }
        catch (PsqlException e)
        {
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void init(IWorkbenchWindow window)
    {
    }

    public void dispose()
    {
    }
}
