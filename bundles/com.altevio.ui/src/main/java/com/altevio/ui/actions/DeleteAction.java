/*
 * Deletes the facets selected in a viewer after asking once for the whole selection. Enablement
 * follows the selection: selectionChanged calls isApplicableForSelection, which turns the action
 * off when isPermanentSelected finds a permanent facet or an element that is not a facet. run
 * walks the selection and deletes facets outside a database on the calling thread. It queues
 * database members as SQL jobs through PCCJobExecutor, each wrapped in DeleteFacetInbackground,
 * which marks the facet as pending DELETE and clears that mark when the job ends.
 */
package com.altevio.ui.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.internal.objects.FacetDecorator;
import com.altevio.ui.util.FacetPresentationUtil;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.MessageDialogs;
import com.altevio.ui.util.PCCJobExecutor;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteAction extends SelectionProviderAction {
	/**
	 * Read again from getStructuredSelection at the start of run and in isPermanentSelected, so it
	 * holds whichever selection was read last.
	 */
	IStructuredSelection selection;
	private Shell shell;

	public DeleteAction(Shell shell, ISelectionProvider selectionProvider) {
		super(selectionProvider, "delete");
		this.shell = shell;
		this.setToolTipText(Messages.TOOLTIP_DELETE.get());
		this.setText(Messages.LABEL_DELETE.get());
		this.setActionDefinitionId("org.eclipse.ui.edit.delete");//$NON-NLS-1$
		setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("remove"));
	}
	public void run() {
		// responsePending limits the confirmation to one per run, and the answer kept in
		// youSayProceedILisen and removeFiles applies to every later item.
		boolean responsePending = false;
		boolean youSayProceedILisen = false;
		boolean removeFiles = false;
		
		selection = getStructuredSelection();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			try {
				IFacet facet = (IFacet) i.next();
				
				//can't delete facets that are in use, ignore everything in the selection
				if (facet.isInUse()) {
					MessageDialog.openWarning(shell, Messages.CORE_UI_DEL_ACTION_INUSE_TITLE.get(), Messages.CORE_UI_DEL_ACTION_INUSE_MSG.get());
					// Returning ends the loop, so items after this one are not touched, while
					// items handled earlier in the loop have already been deleted or queued.
					return;
				}
				
				//there might be multiple items selected to delete, only give one chance to ask permanent or not
				if (!responsePending) {
					responsePending = true;
					int removeFileResponse = -1;
					// The first selected facet alone decides which dialog appears, so if a
					// database comes first, its names-or-files choice also applies to every other
					// facet in the selection.
					if (facet instanceof IDatabase) {
						//for a database, the possible selections are just names or names+files
						String[] buttonText = new String[] {Messages.CORE_UI_DEL_ACTION_ONLY_DB_NAMES_BUTTON_TEXT.get(), 
								Messages.CORE_UI_DEL_ACTION_DB_NAMES_AND_DDFS_BUTTON_TEXT.get(),
								Messages.CORE_UI_DEL_ACTION_NO_BUTTON_TEXT.get()};						
						MessageDialog dialog = new MessageDialog(null, Messages.CORE_UI_DEL_ACTION_CONFIRM_DIALOG_TITLE.get(new Integer(selection.size())),
								null, Messages.CORE_UI_DEL_ACTION_CONFIRM_DIALOG_MSG.get(new Integer(selection.size())),
								MessageDialog.NONE, buttonText, 0);
						removeFileResponse = dialog.open();
						// open returns the index of the pressed button, or -1 when the dialog is
						// closed without one. Index 2 is the No button, so both -1 and 2 leave
						// youSayProceedILisen false and end run.
						if (removeFileResponse != -1 && removeFileResponse != 2) {
							removeFiles = removeFileResponse == 1; //button 1 also removes the DDFs
							youSayProceedILisen = true;
						}
					} else {
						youSayProceedILisen = MessageDialog.openQuestion(shell, Messages.CORE_UI_DEL_ACTION_CONFIRM_DIALOG_TITLE.get(new Integer(selection.size())), Messages.CORE_UI_DEL_ACTION_CONFIRM_DIALOG_MSG.get(new Integer(selection.size())));
					}
				}
				if (!youSayProceedILisen)
					return;

				//Members of a database are deleted in the background; anything else is deleted directly.
				IDatabase itsDb = null;
				// A facet that is not an IDatabaseMember, or whose getDatabase returns null, is
				// deleted right here, and a failure is shown without stopping the loop.
				if (facet instanceof IDatabaseMember) {
					itsDb = ((IDatabaseMember) facet).getDatabase();
				}
				if (itsDb == null) {
					try {
						facet.delete(removeFiles);
					} catch (Exception err) {
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								Messages.DEL_ACTION_DIALOG_TITLE.get(), err.getMessage());
					}
				} else {
					// If the facet is already marked pending, the message is shown and the whole
					// run stops, so later items are not processed.
					if (!facet.hasOperationPending()) {
						String jobDescStr = JobDescUtil.getDeletingFacetDesc(facet);
						PCCJobExecutor.INSTANCE.executeSQLJob(itsDb, new DeleteFacetInbackground(facet, removeFiles), jobDescStr);						
					} else {
						String type = FacetPresentationUtil.getType(facet);
						MessageDialogs.showOperationPendingMessage(shell, type, facet.getFullName(), facet.getPendingOperationPresentation());
						return;
					}
				}
			} catch (Exception err) {
				// A failure on one item, including a ClassCastException from an element that is
				// not an IFacet, is reported, and the loop goes on to the next item.
				MessageDialog.openError(shell, Messages.DEL_ACTION_DIALOG_TITLE.get(), err.getMessage());
			}
		}
	}
	
	/**
	 * Returns true at the first element that is not an IFacet or that reports isPermanent. A null
	 * or empty selection gives false, so the action stays enabled.
	 */
	private boolean isPermanentSelected() {
		boolean bResult = false;
		selection = getStructuredSelection();
		if (selection != null) {
			for (Iterator i = selection.iterator(); i.hasNext();) {
				Object o = i.next();
				if (!(o instanceof IFacet)) {
					bResult = true;
					break;
				}
				
				IFacet facet = (IFacet) o;
				if (facet.isPermanent()) {
					bResult = true;
					break;
				}
			} 
		}				
		return bResult;
	}
	
  
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}	

	/** The Delete key and Edit > Delete follow the same rule as the context menu. */
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(isApplicableForSelection());
	}

	public boolean isApplicableForSelection() {
		boolean bResult = true;
		
		bResult = !isPermanentSelected();
			
		return bResult;
	}
	
	
	private class DeleteFacetInbackground implements IRunnableWithProgress {
		private IFacet facet;
		private boolean complete;

		DeleteFacetInbackground(IFacet facet, boolean complete) {
			this.facet = facet;
			this.complete = complete;
			// The facet is marked here, while run is still looping, so a second Delete of the same
			// facet hits the hasOperationPending check even before the job starts.
			facet.setOperationPending(IFacet.PendingOp.DELETE);
			FacetDecorator.getInstance().firePendingStateChanged(facet);
		}
		
		/**
		 * Calls facet.delete(complete) and
		 * displays a message if an exception occurs.
		 */
		public void run(IProgressMonitor monitor) {
			try {
				facet.delete(complete);
			}
			catch (final Exception ex) {
		 		// The job may run outside the UI thread, and SWT dialogs must be opened on the
		 		// display thread, so the error is posted with asyncExec.
		 		shell.getDisplay().asyncExec(new Runnable() {
		 			public void run() {
		 				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		 						Messages.DEL_ACTION_DIALOG_TITLE.get(), ex.getMessage());
		 			}
		 		});				
			}
			finally {
				// Runs on success and on failure, so the facet never stays marked DELETE after the
				// job, and the decorator repaints its pending state.
				facet.setOperationPending(IFacet.PendingOp.NONE);
				FacetDecorator.getInstance().firePendingStateChanged(facet);				
			}
		}

	}
	
}
