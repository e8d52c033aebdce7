/*
 * Hosts the statistics view. On creation it takes the single IMetaData selected in the DDF tree
 * view, if there is one, and passes it to a StatComposite. It then registers the content
 * description, global handlers and help, and sets focus, which is always handed to that composite.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.psql.utilities.ddfbuilder.composite.StatComposite;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Top level Statistics container for the Statistics view.
 * 
 *
 */
public class BtrieveFilespecView extends AbstractViewPart {

	public static String ID_VIEW = "com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView";
	
	StatComposite m_fileSpec;


	public BtrieveFilespecView( ) {
		
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// getMetaModel may return null, and StatComposite receives that null as is.
		m_fileSpec = new StatComposite( parent, SWT.NONE, getMetaModel() );
		addContentDescriptionHandler(parent);
		addGlobalHandlers();
		setHelpContextIDs();
		setFocus();
	}


	private IMetaData getMetaModel() {
		// Reads the selection of the tree view by its id, not the selection of the active part.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection(DDFTreeView2.ID_VIEW);
		if (selection instanceof IStructuredSelection) {
		    IStructuredSelection sel = (IStructuredSelection)selection;
		    // Only a selection of exactly one IMetaData counts; any other selection gives null.
		    if (sel.size() == 1 && sel.getFirstElement() instanceof IMetaData) {
		    	IMetaData model = (IMetaData)sel.getFirstElement();
		    	return model;
		    }
		} 
		
		return null;		
	}

	@Override
	public void setFocus() {
		// m_fileSpec stays null until createPartControl runs.
		m_fileSpec.setFocus();
	}

	public void setHelpContextIDs() {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSys = wb.getHelpSystem();

		// set the help context for this view part
		Shell shell = super.getSite().getShell();
		String context = "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_statistics_page";
		// Help is attached to the site's shell, not to a single control.
		helpSys.setHelp(shell, context);
	}
}
