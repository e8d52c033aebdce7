/*
 * Handles the file tree's add command. run turns the current tree selection into defragment file
 * models through DefragFileModelFactory, opens or activates the watch-list view and hands it the
 * models, then reports whether the factory skipped any files.
 */
package com.altevio.psql.utilities.ui.defrag.actions;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModelFactory;
import com.altevio.psql.utilities.ui.defrag.views.DefragWatchListView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import pervasive.database.PsqlException;

/**
 * Adds the record files selected in the file tree to the defragmenter's list; the others are
 * counted and the count told. Needs the local engine.
 */
public class AddBtrieveFileAction extends Action
{
    /**
     * Its selection is read afresh on each run.
     */
    private TreeViewer viewer;

    public AddBtrieveFileAction(TreeViewer viewer, IServer localServer)
    {
        super(Messages.DEFRAG_ADD_FILE_ACTION.get(), DBNavigatorPlugin.getImageDescriptor("file.gif")); //$NON-NLS-1$
        this.viewer = viewer;
        // The server only decides whether the action is enabled; it is not kept.
        setEnabled(localServer != null);
    }

    public void run()
    {
        DefragFileModelFactory factory = new DefragFileModelFactory();
        try
        {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // showView opens the view if needed and returns its part, which is cast to the
            // watch-list class.
            DefragWatchListView list = (DefragWatchListView) page.showView(DefragWatchListView.ID);
            // A TreeViewer's selection is structured, so the cast holds.
            list.addFiles(factory.createFileModelsFromFiles(((IStructuredSelection) viewer.getSelection()).toArray()));
        }
        catch (PsqlException e)
        {
            // The error is shown and logged, and the skipped-file count below is still checked.
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
        catch (PartInitException e)
        {
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
        // The factory counts the files it did not turn into models. After an exception, the count
        // covers only the files handled before the failure.
        if (factory.getIneligibleFilesCnt() > 0)
            MessageDialog.openInformation(viewer.getControl().getShell(), Messages.DEFRAG_ADD_INELIGIBLE_FILE_DIALOG_TITLE.get(),
                Messages.DEFRAG_ADD_INELIGIBLE_FILE_DIALOG_MSG.get());
    }
}
