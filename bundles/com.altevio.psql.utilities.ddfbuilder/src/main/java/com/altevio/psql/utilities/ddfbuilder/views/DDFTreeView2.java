/*
 * Navigator view for the DDF tree, built over the DDFEngineSet singleton. createPartControl adds
 * an open handler and next/previous part key actions, expands the first two levels and the local
 * server's databases node, and then opens the welcome editor. Opening a table node starts the
 * table definition editor, while opening a dictionary file node asks the controller for that
 * table's rows. dispose releases the two part-cycling actions that addGlobalHandlers created.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.facets.IFacetSet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.DdfController;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.action.EditTableDefinitionAction;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDictionaryFile;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFEngineSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;
import com.altevio.ui.editors.WelcomeEditorInput;
import com.altevio.ui.views.navigator.NavigatorTreeView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class DDFTreeView2 extends NavigatorTreeView {
	/**
	 * Set lazily by getFacetRoot.
	 */
	private IFacetRoot root;	
	private IWorkbenchAction nextAction;
	private IWorkbenchAction previousAction;
	public static final String ID_VIEW = "com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView"; //$NON-NLS-1$
	
	/** 
	 * Adds help to the Panel. 
	 */
	public void setHelpContextIDs() {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSys = wb.getHelpSystem();
		// Help is bound to the tree control.
		helpSys.setHelp(getViewer().getControl(), "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_data_src_explorer");
	}
	
	/**
	 * @param parent 
	 */
	public void createPartControl(Composite parent)	{
		super.createPartControl(parent);
		getViewer().addOpenListener( new IOpenListener() {

			public void open(OpenEvent event) {
				handleOpen( event );
			}} );
		
		addGlobalHandlers();
		// Expands the root's first two levels before drilling down to the local server.
		getViewer().expandToLevel( 2 );
		// getFacetRoot also sets the field. The root is cast to IFacetSet so the engines set can
		// be looked up by its localized name.
		IFacetRoot root = getFacetRoot();		
		IFacetSet engines = (IFacetSet)((IFacetSet)root).getItem(Messages.Engines);
		IServer server;
		try {
			server = ServerManager.getManager().getLocalServer(true);
		
			// Without a local server the tree is not expanded further; otherwise its node is found
			// by the server's name, and then its databases node is found.
			if (server != null) {
				IFacetSet item = (IFacetSet)engines.getItem(server.getName());
				getViewer().expandToLevel(item.getItem(Messages.Databases), 0);
			}
		} 
		catch ( CoreException e ) {
			DdfController.showError( e );
		}

		try {
			// The welcome editor opens only when a workbench page is active; a failure to open it
			// is logged, not shown to the user.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if(page != null) {
				page.openEditor(new WelcomeEditorInput(), "com.altevio.psql.utilities.ddfbuilder.welcome.WelcomeEditor");
			}
		}catch (CoreException e){
			DDFBuilderPlugin.getDefault().log(e);
		}
	}
	
	/**
	 * Registers the next-part/previous-part actions.
	 */
	private void addGlobalHandlers() {
		// Both actions are created for this window, linked as a pair and registered with the key
		// binding service; the fields keep them so dispose can release them.
		IWorkbenchAction next = ActionFactory.NEXT_PART.create(getViewSite().getWorkbenchWindow());
		IWorkbenchAction previous = ActionFactory.PREVIOUS_PART.create(getViewSite().getWorkbenchWindow());
		nextAction = next;
		previousAction = previous;
		ActionFactory.linkCycleActionPair(next, previous);
		IKeyBindingService service = getViewSite().getKeyBindingService();
		service.registerAction(next);
		service.registerAction(previous);
	}

	/**
	 * Disposes the next-part/previous-part actions.
	 */
	public void dispose() {
		// Each action is disposed once and then cleared, so a second dispose skips both.
		if (nextAction != null) {
			nextAction.dispose();
			nextAction = null;
		}
		if (previousAction != null) {
			previousAction.dispose();
			previousAction = null;
		}
		super.dispose();
	}
	
	/**
	 * 
	 * @return the facet root, created on first use
	 */
	public synchronized IFacetRoot getFacetRoot() {
		// Synchronized, so concurrent first calls assign the root only once.
		if (root == null)
			root = DDFEngineSet.getInstance();
		return root;
	}
		
	/**
	 * @param event 
	 */
	protected void handleOpen( OpenEvent event ) {
		// Only the first selected element is acted on, and element types other than these two are
		// ignored.
		IStructuredSelection sel = (IStructuredSelection)event.getSelection();
		Object first = sel.getFirstElement();
		DdfController controller = DdfController.getController();
		if (first instanceof DDFTable) {
			// Edit table definition
			DDFTable selected =(DDFTable)first; 
			EditTableDefinitionAction.createModelAndOpenEditor(selected);
		}
		else if (first instanceof DDFDictionaryFile) {
			// show the table rows
			DDFDictionaryFile selected =(DDFDictionaryFile)first; 
			IServerDatabase database = selected.getDatabase();
			String tableName = selected.getName();
			// Passes the dictionary file's database and name to the controller, which loads the
			// rows.
			controller.getSQLTableRows(database, tableName, true);
		}
	}	
}
