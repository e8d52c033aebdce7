/*
 * Navigator view over the facet tree of product "com.altevio.psql" version 9.0.0, whose root is
 * fetched lazily and cached. When the class loads, a static block registers an adapter factory
 * that gives every IServer one shared workbench adapter for children, icons, labels and parent.
 * createPartControl sends open events to handleOpen. expandToFacet opens two tree levels, then the
 * "servers" facet under "pervasive.psql", then the welcome editor. addFacetChangeListeners
 * attaches a ProductEventHandler bound to this view's shell.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.core.facets.FacetRoot;
import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.facets.IFacetSet;
import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.ui.PervasiveUI;
import com.altevio.ui.editors.WelcomeEditorInput;
import com.altevio.ui.views.navigator.NavigatorTreeView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Navigator view over the "com.altevio.psql" 9.0.0 product facets.
 */
public class DBNavigatorTreeView extends NavigatorTreeView {
	
	static {
		// Runs once per class load, before any instance of the view exists, so servers already
		// adapt when the tree is first drawn.
		registerServerAdapter();
	}
	
	public void setHelpContextIDs() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getViewer().getControl(), "com.altevio.psql.utilities.ui.databaseExplorer");
	}
	
	public IFacetRoot getFacetRoot() {
		// The root is looked up only on the first call and reused after that.
		if(root == null) 
			root = ProductManager.getProduct("com.altevio.psql", "9.0.0").getFacetRoot();
		return root;
	}
	
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// a double-click opens the object in the editor its factory names (views, tables)
		getViewer().addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleOpen(event);
			}
		});
	}
	
	protected void expandToFacet() {
		getViewer().expandToLevel(2);
		
		IFacetSet set = (IFacetSet)ProductManager.getProduct("com.altevio.psql", "9.0.0").getFacetRoot().getItem("pervasive.psql");
		IFacet fs = set.getItem("servers");
		
		// Opens the servers facet one level so its servers are listed right away.
		getViewer().expandToLevel(fs, 1);
		
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			// With no active page the welcome editor is simply not opened; the tree expansion
			// already done stays.
			if (page != null) {
				IEditorInput input = new WelcomeEditorInput();
				page.openEditor(input, "com.altevio.psql.utilities.ui.welcome.WelcomeEditor");
			}
		} catch (CoreException e) {
			// A failure to open the welcome editor is only printed and does not undo the
			// expansion.
			e.printStackTrace();
		}
	}
	
	protected void addFacetChangeListeners(IFacetRoot root){
		Shell shell = getViewSite().getShell();
		// The handler compares its shell with the active window's shell, so only the window that
		// owns this view reacts to removals.
		root.addFacetChangeListener(null, new ProductEventHandler(shell));
	}
	
	public static void registerServerAdapter(){
		final IWorkbenchAdapter serverAdapter = new IWorkbenchAdapter(){

			public Object[] getChildren(Object o) {
				try {
					// Anything that is not an IFacetSet, or whose toArray fails, is given no
					// children rather than an error.
					Object r = ((IFacetSet)o).toArray();
					return (Object[])r;
				} catch (Exception e) {
					return new Object[0];
				} // try
			} // getChildren
			
			public ImageDescriptor getImageDescriptor(Object object) {
    			Object r = null;
    			if (object instanceof IServer) {
    				IServer server = (IServer) object;
    				try {
    					// Facet change events are switched off around the engine-type queries, and
    					// the finally block switches them back on whatever happens, so a failed
    					// query cannot leave them disabled.
    					FacetRoot.enableFacetChangeEvent(false);
    					// WIN32_CLIENT engines get the workgroup icon, CLIENT_CACHE engines the
    					// cache icon, and any other type the registry icon for its class.
    					if (server.getEngineType() == ServerTypeEnum.WIN32_CLIENT)
    						r = DBNavigatorPlugin.getImageDescriptor("obj16/workgroup_engine.gif");
    					else if (server.getEngineType() == ServerTypeEnum.CLIENT_CACHE)
    						r = DBNavigatorPlugin.getImageDescriptor("obj16/cache_engine.gif");
    					else
    						r = PervasiveUI.getObjectRegistry().getImageDescriptor(object.getClass());
    				} catch (Exception e){
    					// If the engine type cannot be read, the registry icon for the class is
    					// used.
    					r = PervasiveUI.getObjectRegistry().getImageDescriptor(object.getClass());
    				} finally {
    					FacetRoot.enableFacetChangeEvent(true);
    				}
    			}
    			// Objects that are not servers get a null descriptor.
    			return (ImageDescriptor)r;
			}
			
			public String getLabel(Object o) {
				// The registry label for the class comes first, then the facet's own name, and an
				// empty string if both are null.
				String label = PervasiveUI.getObjectRegistry().getLabel(o.getClass());
				if (label == null)
					label = ((IFacet)o).getName();
				return label == null ? "" : label;
			} // getLabel
			
			public Object getParent(Object o) {
				return ((IFacet)o).getParent();
			} // getParent

		};

		IAdapterFactory factory = new IAdapterFactory(){
			public Class[] getAdapterList() {
				return new Class[] { IWorkbenchAdapter.class };
			}
			public Object getAdapter(Object adaptableObject, Class adapterType) {
				// Only IWorkbenchAdapter requests for servers are answered, always with the same
				// adapter instance, which holds no per-object state.
				if ( (adapterType == IWorkbenchAdapter.class) && (adaptableObject instanceof IServer)){				
					return serverAdapter;
				} 
				return null;
			} // getAdapter
		};
		Platform.getAdapterManager().registerAdapters(factory, com.altevio.psql.utilities.core.IServer.class);
	}
	
	/**
	 * The ID of this view.
	 */
	public static final String ID_VIEW = "com.altevio.psql.utilities.ui.DBNavigatorTreeView";
	private IFacetRoot root;
	
}
