/*
 * Facet listener that, when a server database facet is removed, deals with the DSN entries that
 * refer to it, running the work on the UI thread. It acts only when the active workbench window's
 * shell is the one it was built with. The dsn.removal preference either removes all referencing
 * entries without asking or shows a RemoveDsnDialog; cancelling that dialog cancels the removal
 * event itself.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.dialogs.RemoveDsnDialog;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class ProductEventHandler implements IFacetChangeListener {
	
	private Shell targetShell;
	
	ProductEventHandler(Shell shell){
		targetShell = shell;
	}
	
	public void facetChanged(final IFacetChangeEvent event){
		// 128: facet removed
		if(event.getType() == 128){
			if(event.getFacet() instanceof IServerDatabase)
				// a delete may run in a job; the window and the dialog need the UI thread
				Display.getDefault().syncExec(new Runnable(){
					public void run(){
						handleDsnRemoval(event);
					}
				});
		}
	}
	
	private void handleDsnRemoval(IFacetChangeEvent event){
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Identity comparison: only the window whose view registered this handler responds.
		if(activeShell == targetShell){
			IServerDatabase sd = (IServerDatabase)event.getFacet();
			IPreferenceStore store = DBNavigatorPlugin.getDefault().getPreferenceStore();
			// True means every referencing entry is removed without a prompt.
			boolean always = store.getBoolean(DBNavigatorPlugin.DSN_REMOVAL_KEY);
			String[] refs = null;
			try {
				// If the lookup fails, the error is logged and refs stays null, so nothing is
				// removed or asked.
				refs = sd.getReferencingDSNEntries();
			}catch(Exception e){
				DBNavigatorPlugin.getDefault().log(e);
			}
			if(refs != null && refs.length > 0){
				if(!always){
					RemoveDsnDialog dlg = new RemoveDsnDialog(activeShell, refs);
					// On OK the list is replaced by the entries the user picked, which may be
					// fewer than were found.
					if(dlg.open() == Window.OK){
						refs = dlg.getDSNEntriesToRemove();
					}else{
						// Cancelling the dialog cancels the facet event and clears refs, so no DSN
						// entry is touched.
						event.cancel();
						refs = null;
					}
				}
				// Checked again because the user's choice may be empty.
				if(refs != null && refs.length > 0){
					try {
						IServer server = sd.getServer();
						server.removeDSNEntries(refs);
					}catch(Exception e){
						// A failed removal is shown in the status area and logged instead of being
						// thrown.
						DBNavigatorPlugin.getDefault().showStatusAndLog(e);
					}
				}
			}
		}
	}
}
