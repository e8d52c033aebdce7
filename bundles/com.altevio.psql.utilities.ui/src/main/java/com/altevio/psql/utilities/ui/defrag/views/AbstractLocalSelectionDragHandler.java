package com.altevio.psql.utilities.ui.defrag.views;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * An abstract class for viewers that utilize LocalSelectionTransfer drags.
 * <p>
 * This abstract implementation sets up the workflow for handling drags.
 * An implementation class defines the selection to drag by implementing
 * createTransferSelection.
 * </p>
 */
public abstract class AbstractLocalSelectionDragHandler extends DragSourceAdapter {
    
    private Viewer viewer;

    /**
     * Set in dragStart and read in dragSetData, so dragStart must run first. dragFinished does
     * nothing, so the value stays until the next drag starts.
     */
    private ISelection transferSelection;
    
    /**
     * Creates a selection that contains the items to be dragged.
     * 
     * @param selection  the current viewer selection
     * @return  the transfer selection to use in the drag operation
     */
    protected abstract ISelection createTransferSelection(IStructuredSelection selection);
    

    /**
     * Create a new drag operation handler.
     * 
     * @param viewer  the source viewer for the drag operation
     */
    public AbstractLocalSelectionDragHandler(Viewer viewer) {
        this.viewer = viewer;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent event) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragSetData(DragSourceEvent event) {
        LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
        // The selection is published only when the requested data type is the local selection
        // transfer type.
        if (transfer.isSupportedType(event.dataType)) {
            transfer.setSelection(transferSelection);
            // The event time is recorded as an unsigned 32-bit value.
            transfer.setSelectionSetTime(event.time & 0xFFFFFFFFL);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragStart(DragSourceEvent event) {
        // create the transfer selection before dragging starts
        transferSelection = createTransferSelection((IStructuredSelection)viewer.getSelection());
    }

}
