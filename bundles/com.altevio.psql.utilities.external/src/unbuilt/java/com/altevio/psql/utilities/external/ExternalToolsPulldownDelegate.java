/*
 * Fills a workbench pulldown menu with launchable tools each time it opens. On every show it
 * disposes the old items, then adds items for a list of default actions and for one item per entry
 * of a newly created ExternalToolsModel, with a separator between the two groups. The default list
 * is built once per delegate and holds product executables found through ProductManager, an
 * operating system executable and actions contributed through the "tools" extension point. Each
 * item stores its IAction as data, and a shared selection listener runs it. getMenu(Menu) must be
 * called before the menu can show, because it creates the menu and attaches the listener that
 * builds it.
 */
package com.altevio.psql.utilities.external;

import com.altevio.core.products.ProductManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Pulldown menu listing the default product tools, contributed tools and
 * user-configured external tools.
 */
public class ExternalToolsPulldownDelegate implements IWorkbenchWindowPulldownDelegate2 {
	/**
	 * Filled on the first show and kept for the life of this delegate; it holds IAction objects
	 * plus the SEPARATOR marker, which buildMenu recognises by identity.
	 */
	private List defaultActions;
	protected IWorkbenchWindow  window;
	/**
	 * Menu most recently returned by getMenu(Menu); dispose releases only this one.
	 */
	private Menu toolsMenu;
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
		this.window = window;        
    }

    /* (non-Javadoc)
     * Method declared on IWorkbenchWindowPulldownDelegate
     * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent) {
        // No menu is created for a Control parent; only the Menu-parent variant builds one.
        return null;
    }

    /**
     * Reset by every getMenu(Menu). The setup itself runs only while defaultActions is null.
     */
    private boolean initialized;

    /* (non-Javadoc)
     * Method declared on IWorkbenchWindowPulldownDelegate2
     * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent) {
        // Because defaultActions survives this reset, the defaults and extensions are still
        // created only once even though the flag is cleared for each new menu.
        initialized = false;
        toolsMenu = new Menu(parent);
        // Items are built on each menuShown rather than here, so the user tool list is read at the
        // moment the menu opens.
        toolsMenu.addMenuListener(new MenuAdapter() {
        	public void menuShown(MenuEvent e) {
            	buildMenu((Menu)e.widget);        		
        	}
        });
    	
    	return toolsMenu;
    }
    
    /**
	 * Rebuilds the menu items each time the menu is shown.
	 */
	private void buildMenu(Menu menu) {
        if (!initialized) {
            initialized = true;
            if (defaultActions == null) {
                buildDefaultActions();
                processExtensions();
            }
        }

        // Old items are disposed first so repeated shows do not append duplicates; disposing also
        // fires the image dispose listeners added below.
        MenuItem items[] = menu.getItems();
    	for (int i=0; i<items.length; i++) {
			items[i].dispose();
		}
    	
		for (Iterator iter = defaultActions.iterator(); iter.hasNext();) {
			IAction element = (IAction) iter.next();
			// Only the shared SEPARATOR instance becomes a separator line; another action with
			// equal fields would become a normal item.
			if (element == ExternalExecutableActionDelegate.SEPARATOR) {
		        new MenuItem(menu, SWT.SEPARATOR);				
			}
			else {
				MenuItem menuItem = new MenuItem(menu, SWT.NONE);
				// The action is kept as item data so the single listener class can find what to
				// run.
				menuItem.setData(element);
	            menuItem.addSelectionListener(new MenuSelectionListener());
	            menuItem.setText(element.getText());
	            ImageDescriptor desc = element.getImageDescriptor();
	            if (desc!=null) {
	            	// A new Image is created on every show, and the dispose listener frees it when
	            	// the item is disposed at the next rebuild or with the menu.
	            	final Image image = desc.createImage();
	            	menuItem.setImage(image);
	            	menuItem.addDisposeListener(new DisposeListener() {
	            		public void widgetDisposed(DisposeEvent de) {
	            			image.dispose();
	            		}
	            	});
	            }
			}
		}
		
        // Get External Tools
        ExternalToolsModel extToolsModel = new ExternalToolsModel(true);   
        // The flag puts exactly one separator before the first user tool, and none when the model
        // is empty.
        boolean first=true;
        for (Iterator it = extToolsModel.iterator() ; it.hasNext();) {
            String name = (String)it.next();
            if (first) {
                first = false;
                new MenuItem(menu, SWT.SEPARATOR);                
            }
            ExternalToolsModel.ToolInfo info = extToolsModel.getToolInfo(name);
            String fullPath = info.getLocation();
            String params = info.getParams();
            // The location must stay in element 0, because run() launches that element with the
            // parameters of element 1.
            String[] args = new String[] {fullPath, params};
            MenuItem menuItem = new MenuItem(menu, SWT.NONE);
            // These actions carry no label or image of their own; the item text comes from the
            // tool name instead.
            menuItem.setData(new ExternalExecutableActionDelegate(args));
            menuItem.addSelectionListener(new MenuSelectionListener());
            menuItem.setText(name);
        }		
	}

	/**
	 * Runs the action stored in the selected menu item.
	 */
    private class MenuSelectionListener extends SelectionAdapter {
    	/**
    	 * The cast holds because every non-separator item created in buildMenu stores an IAction
    	 * as its data.
    	 */
    	public void widgetSelected(final SelectionEvent e) {
    		((IAction)((MenuItem)e.widget).getData()).run();
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
    	// The null check covers a dispose that happens before getMenu(Menu) was ever called.
    	if (toolsMenu != null)
    		toolsMenu.dispose();
    }

    /* (non-Javadoc)
     * Method declared on IActionDelegate
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    }

    /* (non-Javadoc)
     * Method declared on IActionDelegate
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
	 * Creates the default tool actions once, if the product is installed.
	 */
	private void buildDefaultActions() {
		if (defaultActions == null) {
			defaultActions = new LinkedList();

            // Default tools are added only when ProductManager reports this product id and
            // version; otherwise the list stays empty and only contributed and user tools appear.
            if (ProductManager.getProduct("com.altevio.psql", "9.0.0") != null)
            {
    			// The order of these calls sets the order of the menu items; an executable that
    			// findFile cannot locate is left out and the rest keep their order.
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_FUNC_EXEC_LABEL.get(),
    					"WBEXEC32.exe",
    					Plugin.getImageDescriptor("etool16/func_exec.gif"));
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_LIC_ADMIN_LABEL.get(),
    					"guilcadm.exe",
    					Plugin.getImageDescriptor("etool16/license_admin.gif"));
    			
    			// The array passed here has its second slot overwritten with the system directory
    			// that addDefaultOSAction chooses.
    			addDefaultOSAction(
    					Messages.TOOLS_PULLDOWN_ODBC_ADMIN_LABEL.get(),
    					"odbcad32.exe",
    			        new String[] {"c:\\windows\\system32\\","c:\\winnt\\system32\\"});
    
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_MONITOR_LABEL.get(),
    					"w3monv75.exe",
    					Plugin.getImageDescriptor("etool16/monitor.gif"));
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_MAINTENANCE_LABEL.get(),
    					"w32maint.exe",
    					Plugin.getImageDescriptor("etool16/maint.gif"));
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_REBUILD_LABEL.get(),
    					"rbldgui.exe",
    					Plugin.getImageDescriptor("etool16/rebuild.gif"));
    			addDefaultProductAction(
    					Messages.TOOLS_PULLDOWN_EXPORT_LABEL.get(),
    					"expwizrd.exe",
    					Plugin.getImageDescriptor("etool16/export.gif"));
            }
		}
	}

	/**
	 * Picks the constructor by whether an image was given, so a null descriptor yields an action
	 * with only a label.
	 */
	private ExternalExecutableActionDelegate createDelegate(
		String label,
		String fullPath,
		ImageDescriptor desc) {
		if (desc == null)
			return new ExternalExecutableActionDelegate(
				label,
				fullPath);
		else
			return new ExternalExecutableActionDelegate(
					label,
					fullPath,
					desc);
	}

	/**
	 * Overload that adds a product action without an image.
	 */
	private void addDefaultProductAction(String label, String fileName) {
		addDefaultProductAction(label, fileName, null);
	}

	/**
	 * Adds an action for a product executable, if the product file is found.
	 */
	private void addDefaultProductAction(String label, String fileName, ImageDescriptor desc) {
		// A null result skips the tool; otherwise the absolute path becomes the path that the
		// action's run() launches.
		File file = ProductManager.findFile(fileName);
		if (file != null)
			defaultActions.add(
					createDelegate(
						label,
						file.getAbsolutePath(),
						desc));
	}

	/**
	 * Overload without an image; buildDefaultActions uses this one.
	 */
	private void addDefaultOSAction(String label, String fileName, String[] paths) {
		addDefaultOSAction(label, fileName, null, paths);
	}

	/**
	 * Adds an action for an operating system executable; the system directory
	 * is chosen by the OS name and stored in paths[1].
	 */
	private void addDefaultOSAction(String label, String fileName, ImageDescriptor desc, String[] paths) {
		// The lowercased os.name must equal "windows 2000" exactly: "Windows 2000" picks
		// c:\winnt\system32, while "Windows XP" or any other name falls to c:\windows\system32.
		if (System.getProperty("os.name").toLowerCase().compareTo("windows 2000") == 0) {
		    paths[1] = "c:\\winnt\\system32";
			// The action is added whether or not the file exists, e.g.
			// c:\winnt\system32\odbcad32.exe.
			File file = new File(paths[1] + File.separatorChar + fileName);
			defaultActions.add(
					createDelegate(
						label,
						file.getAbsolutePath(),
						desc));
		}
			else {
			    // Same path construction as above, giving for example
			    // c:\windows\system32\odbcad32.exe.
			    paths[1] = "c:\\windows\\system32";
				File file = new File(paths[1] + File.separatorChar + fileName);
				defaultActions.add(
						createDelegate(
							label,
							file.getAbsolutePath(),
							desc));
			}
	}

	/**
	 * Utilize the extension point specified in the plugin.xml
	 * 
	 */
	private void processExtensions() {
		// Reads every element of the "tools" extension point in this bundle's namespace.
		IConfigurationElement[] elements = 
			Platform.getExtensionRegistry().getConfigurationElementsFor(
					"com.altevio.psql.utilities.external",
					"tools");
		
		for (int j=0; j < elements.length; j++) {
			IConfigurationElement element = elements[j];
			// Only elements named "tool", in any letter case, are used; other element names are
			// ignored.
			if (element.getName().equalsIgnoreCase("tool")) {
				try {
					// A class that does not implement IToolContributor throws ClassCastException
					// here, which the catch below handles.
					IToolContributor contributor = (IToolContributor)element.createExecutableExtension("class");
					if (contributor != null) {
						List contributedTools = contributor.getContributedTools();
						// Contributed entries go after the defaults, so they appear below them;
						// buildMenu casts each entry to IAction, so contributors must supply
						// actions or SEPARATOR.
						if (contributedTools!=null && !contributedTools.isEmpty())
							defaultActions.addAll(contributedTools);
					}				
				}
				catch(Exception e) {
					// A failing contributor is logged and skipped, so one bad extension does not
					// stop the others or the menu.
					Platform.getLog(Platform.getBundle("com.altevio.psql.utilities.external")).log(
							new Status(IStatus.ERROR, "com.altevio.psql.utilities.external", IStatus.OK,
									"Unable to load contributed tools", e));
				};
			}
		}
	}
}
