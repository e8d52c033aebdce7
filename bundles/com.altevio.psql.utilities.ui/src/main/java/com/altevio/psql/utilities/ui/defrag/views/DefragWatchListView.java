/*
 * A workbench view whose table rows are DefragFileModel objects kept in a list that is also the
 * viewer's input, so adding to that list and refreshing shows new rows. Files arrive by drag and
 * drop, and the toolbar buttons hand the selected rows to the local host's shared manager. The
 * manager's events come back on the display thread to the refresher, which relabels just the
 * affected row from that file's latest records.
 */
package com.altevio.psql.utilities.ui.defrag.views;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.model.AnalyzeOpRecord;
import com.altevio.psql.utilities.ui.defrag.model.DefragChangeAdapter;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModel;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModelFactory;
import com.altevio.psql.utilities.ui.defrag.model.DisorderInfo;
import com.altevio.psql.utilities.ui.defrag.model.ServerDefragManager;
import com.altevio.psql.utilities.ui.monitor.viewers.MonitorUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pervasive.database.PsqlException;

/**
 * The files to defragment, dropped or added from the file tree: each with its latest operation,
 * that operation's status and the disorder its latest analysis found; below them, the details of
 * the file selected. The buttons analyze or defragment the files selected.
 */
public class DefragWatchListView extends ViewPart
{
    public static final String ID = "com.altevio.psql.utilities.ui.defrag.views.DefragWatchListView"; //$NON-NLS-1$

    private TableViewer viewer;
    /**
     * Duplicates by URI are kept out by addFiles.
     */
    private List<DefragFileModel> files = new ArrayList<DefragFileModel>();
    /**
     * Stays null when connecting to the local engine fails; the buttons and dispose check for
     * that.
     */
    private ServerDefragManager manager;
    /**
     * fire delivers these on the display thread, so touching the viewer here is allowed; the
     * queued event is not overridden and leaves the table as it is.
     */
    private DefragChangeAdapter refresher = new DefragChangeAdapter()
    {
        public void analyzeStarted(DefragFileModel file)
        {
            update(file);
        }

        public void analyzeEnded(DefragFileModel file)
        {
            update(file);
        }

        public void defragStarted(DefragFileModel file)
        {
            update(file);
        }

        public void defragEnded(DefragFileModel file)
        {
            update(file);
        }

        public void defragProgressUpdated(DefragFileModel file)
        {
            update(file);
        }

        public void opCanceled(DefragFileModel file)
        {
            update(file);
        }
    };

    public void createPartControl(Composite parent)
    {
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        // MULTI lets one button press analyze or defragment several files.
        viewer = new TableViewer(sash, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        String[] names = MonitorUtil.strToStrArray(Messages.DEFRAG_LIST_COLUMN_NAMES.get());
        int[] widths = MonitorUtil.strToIntArray(Messages.DEFRAG_LIST_COLUMN_WIDTHS.get());
        // The widths text must give at least as many numbers as the names text, or widths[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++)
        {
            // The first three columns hold text and sit left; the disorder percentages sit right.
            TableViewerColumn column = new TableViewerColumn(viewer, i < 3 ? SWT.LEFT : SWT.RIGHT);
            column.getColumn().setText(names[i]);
            column.getColumn().setWidth(widths[i]);
            // A final copy of i, since the anonymous label provider cannot capture the loop
            // variable.
            final int index = i;
            column.setLabelProvider(new ColumnLabelProvider()
            {
                public String getText(Object element)
                {
                    return text((DefragFileModel) element, index);
                }
            });
        }
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(files);
        viewer.addDropSupport(DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DropTargetAdapter()
        {
            public void dragEnter(DropTargetEvent event)
            {
                // Setting copy here matches the only operation the drop support accepts, so the
                // drop is allowed.
                event.detail = DND.DROP_COPY;
            }

            public void drop(DropTargetEvent event)
            {
                // The dragged selection must hold DefragFileModel objects, since addFiles casts
                // each element.
                addFiles(((IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection()).toList());
            }
        });

        DefragDetailsViewer details = new DefragDetailsViewer(viewer, sash);
        sash.setWeights(new int[] { 40, 60 });
        // A failed connection is reported and the view still opens, with buttons that do nothing.
        try
        {
            manager = ServerDefragManager.getManager(DefragFileModelFactory.LOCAL_HOST);
            manager.addDefragChangeListener(refresher);
            details.setServerDefragManager(manager);
        }
        catch (PsqlException e)
        {
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
        getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.DEFRAG_DETAILS_ANALYZE_ACTION.get())
        {
            public void run()
            {
                if (manager == null)
                    return;
                // Each selected file goes to the manager separately, which starts a background job
                // per file.
                for (Object file : viewer.getStructuredSelection().toList())
                    manager.analyze((DefragFileModel) file);
            }
        });
        getViewSite().getActionBars().getToolBarManager().add(new Action(Messages.DEFRAG_DETAILS_DEFRAG_ACTION.get())
        {
            public void run()
            {
                if (manager == null)
                    return;
                for (Object file : viewer.getStructuredSelection().toList())
                    manager.defragment((DefragFileModel) file);
            }
        });
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.DefragWatchList"); //$NON-NLS-1$
    }

    /**
     * Adds the files not on the list yet.
     */
    public void addFiles(List<?> models)
    {
        for (Object model : models)
        {
            // Each incoming model is checked against the list as it grows, so a URI repeated
            // within the same call is also added once. Example: adding A, B, A to a list holding B
            // adds only A.
            boolean listed = false;
            for (DefragFileModel file : files)
                listed |= file.getURI().equals(((DefragFileModel) model).getURI());
            if (!listed)
                files.add((DefragFileModel) model);
        }
        viewer.refresh();
    }

    public void dispose()
    {
        // The manager lives on in the static map after the view closes, so the listener must be
        // removed here or events would keep reaching this disposed view.
        if (manager != null)
            manager.removeDefragChangeListener(refresher);
        super.dispose();
    }

    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    private void update(DefragFileModel file)
    {
        // An event posted before the view closed can run after the table is disposed, so the
        // update is skipped then; update with null properties relabels just that row.
        if (!viewer.getControl().isDisposed())
            viewer.update(file, null);
    }

    /**
     * The columns: file, latest operation, its status, then the fragmented, unused and out of order
     * parts its latest analysis found.
     */
    private static String text(DefragFileModel file, int column)
    {
        switch (column)
        {
            case 0:
                return file.getPresentationName();
            case 1:
                return DefragPresentUtil.getActionStr(file.getLatestOp());
            case 2:
                return DefragPresentUtil.getStatusStr(file.getLatestOp(), file.getProgress());
            default:
                AnalyzeOpRecord analysis = file.getLatestAnalyzeOp();
                // No percentages while the latest analysis is still running, or when it failed,
                // was canceled or its result is unknown.
                if (analysis == null || !analysis.isCompletedSuccessfully())
                    return ""; //$NON-NLS-1$
                DisorderInfo info = analysis.getDisorderInfo();
                // Column 3 shows fragmented, 4 unused, and any later column out of order; a
                // supported value of 12 shows as 12%.
                return DefragPresentUtil.getDisorderValueAsStr(column == 3 ? info.getPercentFragmented()
                    : column == 4 ? info.getPercentUnused() : info.getPercentOutOfOrder());
        }
    }
}
