/*
 * Menu or toolbar action that opens the existing-definition view for the active DDFEditor and
 * passes it that editor's metadata. It follows the same run path as the definition-errors action
 * but has only an enabled icon. A failure to open the view goes to a dialog and the plugin log.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.util.EditorImageRegistry;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewExistingDefinition extends Action
{
	private static EditorImageRegistry imageReg = new EditorImageRegistry();
	public static String name = new String(Messages.ViewExistingDefinition_id);
    public static Image icon = imageReg.getImage("icons/etool16/", "table_element"); //$NON-NLS-1$ //$NON-NLS-2$
    
    public ViewExistingDefinition() {
    	super(name);
    	setImageDescriptor(ImageDescriptor.createFromImage(icon));
    	setId(name);
    }
    
	public void run() {
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = w.getActivePage();
		IEditorPart editor = page.getActiveEditor();
		// Only a DDFEditor supplies metadata; for any other editor nothing happens.
		if( editor instanceof DDFEditor ) {
			IMetaData md = ((DDFEditor)editor).getMetaData();
			try {
				// The metadata is set on whatever instance showView returns, so a view that is
				// already open is updated rather than duplicated.
				ExistingDefinitionView view = (ExistingDefinitionView)page.showView(ExistingDefinitionView.ID_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
				view.setMetaData(md);
			}
			catch( PartInitException ex ) {
				DDFBuilderPlugin.getDefault().showDialogAndLog(ex);
			}
		}
	}
}
