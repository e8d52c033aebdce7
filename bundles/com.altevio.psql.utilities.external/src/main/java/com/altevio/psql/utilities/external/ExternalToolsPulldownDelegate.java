/*
 * Supplies the pull-down menu of external tools for a workbench window, for both the menu bar and
 * the tool bar arrow. The menu is created empty and refilled each time it is shown. It first lists
 * default actions, built once per delegate from installed product executables, the ODBC
 * administrator and extension contributions. It then adds a separator and the custom tools freshly
 * read from preferences through ExternalToolsModel. Each menu item carries its IAction as data,
 * and MenuSelectionListener runs that action when the item is chosen.
 */
package com.altevio.psql.utilities.external;

import com.altevio.core.products.ProductManager;
import com.altevio.core.util.OSUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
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

public class ExternalToolsPulldownDelegate implements	IWorkbenchWindowPulldownDelegate2
{
	/**
	 * Built lazily on the first show and kept for the delegate's life; the list order is the menu
	 * order, and the SEPARATOR instance marks a separator.
	 */
	private List defaultActions;
	protected IWorkbenchWindow window;

	private Menu toolsMenu;
	private boolean initialized;
	   
	private class MenuSelectionListener extends SelectionAdapter
	{
	    public void widgetSelected( final SelectionEvent e )
	    {
	    	// The data is the IAction that buildMenu stored on the item, so only items built there
	    	// may use this listener.
	    	MenuItem mi = (MenuItem)e.widget;
	    	
	    	IAction ad = (IAction)mi.getData();
	    	ad.run();
	    }
	}	
	
	public Menu getMenu( Menu parent )
	{
		// A new menu marks the contents for building, but defaultActions, once built, is reused,
		// so the defaults are not looked up again.
		initialized = false;
		// Only one menu is kept, so the one handed out earlier is disposed before it is replaced.
		if ( toolsMenu != null )
			toolsMenu.dispose();
		toolsMenu = new Menu(parent);

		toolsMenu.addMenuListener( new MenuAdapter()
		{
			public void menuShown( MenuEvent e )
			{
				buildMenu((Menu)e.widget);
			}
		});
			
		// The menu items are built only when the menu is shown.
		
		return toolsMenu;
	}

	
	private void buildMenu( final Menu parent )
	{
		if(!initialized)
		{
			initialized = true;
			if ( defaultActions == null )
			{
				buildDefaultActions();
				processExtensions();
			}
		}
		// Old items are disposed on every show, so the menu never holds duplicates; disposing an
		// item also disposes its icon through the listener added below.
		MenuItem items [] = parent.getItems();
		MenuItem current;
		for(int i=0;i<items.length;i++)
		{
			items[i].dispose();
		}
		
		IAction currentEntry;		
		for (Iterator i = defaultActions.iterator(); i.hasNext();)
		{
			currentEntry = (IAction) i.next();
			// Compared by identity with the shared SEPARATOR instance, which has no executable and
			// must never be run.
			if ( currentEntry == ExternalExecutableActionDelegate.SEPARATOR)
			{
				new MenuItem( parent, SWT.SEPARATOR );
			}
			else
			{
				current = new MenuItem( parent, SWT.NONE);
				current.setData(currentEntry);
				current.addSelectionListener(new MenuSelectionListener());
				current.setText(currentEntry.getText());
				
				// If defining icon, retrieve it from the action and add it to the item.
				ImageDescriptor id = currentEntry.getImageDescriptor();
				if(id!=null)
				{
					final Image image = id.createImage();
					current.setImage(image);
					// The image is created per item and owned by it, so it is released when the
					// item goes away.
					current.addDisposeListener( new DisposeListener()
					{
						public void widgetDisposed( DisposeEvent de )
						{
							image.dispose();
						}
					});
				}
			}			
		}
		
		// Preferences are read again on each show, so tools edited since the last show appear
		// without rebuilding defaultActions.
		ExternalToolsModel model = new ExternalToolsModel(true);
		Iterator customToolIterator = model.iterator();
		if(customToolIterator.hasNext())
		{
			new MenuItem( parent, SWT.SEPARATOR );				
		}
		while(customToolIterator.hasNext())
		{
			String toolName = (String)customToolIterator.next();
			ExternalToolsModel.ToolInfo info = model.getToolInfo(toolName); 
			// The action receives both location and parameters, and launches the location with them.
			// The item text comes from the tool name and no icon is set.
			String[] params = new String[] { info.getLocation(), info.getParams() };
			
			// With two parameters, run launches info.getLocation() and passes info.getParams()
			// split on blanks, e.g. location "/usr/bin/tool" and params "-a -b" runs tool with two
			// arguments.
			currentEntry = new ExternalExecutableActionDelegate( params );
			current = new MenuItem( parent, SWT.NONE);
			current.setData(currentEntry);
			current.addSelectionListener(new MenuSelectionListener());
			current.setText(toolName);
		}		
		
	}

	public Menu getMenu( final Control parent )
	{
		// The tool bar's arrow asks for a pop-up menu on every click: one is made once and filled
		// when shown, like the menu above.
		if ( toolsMenu == null || toolsMenu.isDisposed() )
		{
			toolsMenu = new Menu(parent);
			toolsMenu.addMenuListener( new MenuAdapter()
			{
				public void menuShown( MenuEvent e )
				{
					buildMenu((Menu)e.widget);
				}
			});
		}
		return toolsMenu;
	}

	/**
	 * Disposing the menu also disposes its items and, through their listeners, their images.
	 */
	public void dispose()
	{
		if ( toolsMenu != null )
			toolsMenu.dispose();
	}

	public void init( final IWorkbenchWindow window )
	{
		this.window = window;
	}

	public void run( final IAction action )
	{
	}

	public void selectionChanged( final IAction action, final ISelection selection )
	{
	}

	
	/////////////////////////////////////////////////////////////////////////
	//
	//  Methods below are to help initialize from a set of default objects
	//
	/////////////////////////////////////////////////////////////////////////
	
	private void buildDefaultActions()
	{
		// The defaults are added only when ProductManager finds the product for this id and
		// version; otherwise the list stays empty but non-null, so it is not retried.
		if ( defaultActions == null )
		{
			defaultActions = new LinkedList();

			if ( null != ProductManager.getProduct("com.altevio.psql","9.0.0") )
			{
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_FUNC_EXEC_LABEL.get(), "WBEXEC32.exe",
						Plugin.getImageDescriptor("etool16/func_exec.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_MONITOR_LABEL.get(), "w3monv75.exe", 
						Plugin.getImageDescriptor("etool16/monitor.gif") ); 
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_MAINTENANCE_LABEL.get(), "w32maint.exe",			
						Plugin.getImageDescriptor("etool16/maint.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_DDFBUILDER_LABEL.get(), "builder.exe",			
						Plugin.getImageDescriptor("etool16/ddfb_app_icon.gif") );
        		// The Linux variant is called beside the Windows one; each add method adds nothing
        		// on the other platform or when the file is not found.
        		addLinuxAction ( Messages.TOOLS_PULLDOWN_DDFBUILDER_LABEL.get(), "builder", Plugin.getImageDescriptor("etool16/ddfb_app_icon.gif") );																				
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_LIC_ADMIN_LABEL.get(), "guilcadm.exe",			
						Plugin.getImageDescriptor("etool16/license_admin.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_REBUILD_LABEL.get(), "rbldgui.exe", 		
						Plugin.getImageDescriptor("etool16/rebuild.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_EXPORT_LABEL.get(), "expwizrd.exe",			
						Plugin.getImageDescriptor("etool16/export.gif") );
				// Placed here so the ODBC item or items appear between the export and PSA entries.
				addODBCAdminAction();
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_PSA_LABEL.get(), "psawizrd.exe",				
						Plugin.getImageDescriptor("etool16/psa.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_GWAY_LOCATOR_LABEL.get(), "pvlocate.exe",		
						Plugin.getImageDescriptor("etool16/gway_locator.gif") );
				addDefaultProductAction( Messages.TOOLS_PULLDOWN_QP_VIEWER_LABEL.get(), "w3sqlqpv.exe",			
						Plugin.getImageDescriptor("etool16/qp_viewer.gif") );																								
			}
		}
	}
	
	private ExternalExecutableActionDelegate createDelegate(final String label, final String exeLocation, final ImageDescriptor handle)
	{
		ExternalExecutableActionDelegate aDelegate = null;
		// A null descriptor uses the constructor without an image, so the menu item shows no icon.
		if (handle == null)
			aDelegate = new ExternalExecutableActionDelegate(label, exeLocation);
		else
			aDelegate = new ExternalExecutableActionDelegate(label, exeLocation, handle);
		
		return aDelegate;
	}
	
	private void addDefaultProductAction(final String label, final String exePath)
	{
		addDefaultProductAction(label, exePath, null);
	}
	
	private void addDefaultProductAction(final String label, final String exePath, ImageDescriptor handle)
	{
		// Tools whose executable ProductManager cannot locate are left out of the menu entirely.
		File actual = ProductManager.findFile(exePath);
		if (actual != null)
		{
			ExternalExecutableActionDelegate aDelegate = createDelegate(label, actual.getAbsolutePath(), handle);
			defaultActions.add(aDelegate);
		}
	}

	private void addWindowsAction(final String label, final String exePath, ImageDescriptor handle)
	{
		if (OSUtils.isLinux())
			return;
		
		File actual = null;

		// Without windir, actual stays null and the bare executable name is added, leaving it to
		// the system path at launch.
		String windir = System.getenv("windir");
		if (windir != null) {
			// Always check SysWOW64 first. It shouldn't exist on 32-bit systems, so if it does, we're on a 64-bit OS.
			actual = new File(windir + File.separatorChar + "SysWOW64" + File.separatorChar + exePath);
			if (!actual.exists()) {
				actual = new File(windir + File.separatorChar + "system32" + File.separatorChar + exePath);
			}
		}
			
		if (actual != null && actual.exists()) {
			ExternalExecutableActionDelegate aDelegate = createDelegate(label, actual.getAbsolutePath(), handle);
			defaultActions.add(aDelegate);
		} else {
			defaultActions.add( createDelegate( label, exePath, handle ) );
		}
	}
	
	private void addODBCAdminAction()
	{
		if (OSUtils.isLinux())
			return;
		final String label = Messages.TOOLS_PULLDOWN_ODBC_ADMIN_LABEL.get();
		final String exePath = "odbcad32.exe";
		final ImageDescriptor handle = Plugin.getImageDescriptor("etool16/odbcad32.gif");
		
		File actual = null;
		String windir = System.getenv("windir");
		
		String menuLabel32 = label;
		// Example: when SysWOW64\odbcad32.exe exists under windir, the first item is labelled with
		// the 32-bit prefix and that path. A second item is then labelled with the 64-bit prefix
		// and the system32 path. When it does not exist, a single item with the plain label is
		// added.
		String menuLabel64 = Messages.TOOLS_PULLDOWN_64BIT_LABEL + " " + label;
		boolean is64BitMachineButHas32BitProductInstall = false;
		
		if (windir != null) {
			// Always check SysWOW64 first. It shouldn't exist on 32-bit systems, so if it does, we're on a 64-bit OS.
			actual = new File(windir + File.separatorChar + "SysWOW64" + File.separatorChar + exePath);
			if (actual.exists()) {
				// Set only when the SysWOW64 copy exists, which is the sign of a 64-bit Windows
				// used below.
				is64BitMachineButHas32BitProductInstall = true;
				menuLabel32 = Messages.TOOLS_PULLDOWN_32BIT_LABEL + " " + menuLabel32;
			} else {
				actual = new File(windir + File.separatorChar + "system32" + File.separatorChar + exePath);
			}
		}
			
		// Add the ODBC Admin tool found first (32-bit on a 64-bit OS)
		if (actual != null && actual.exists()) {
			ExternalExecutableActionDelegate aDelegate = createDelegate(menuLabel32, actual.getAbsolutePath(), handle);
			defaultActions.add(aDelegate);
		} else {			
			// The item is still added with the bare name, so it is offered even when no copy was
			// found under windir.
			defaultActions.add( createDelegate( menuLabel32, exePath, handle ) );
		}

		// On a 64-bit OS, also add a menu item for the native 64-bit tool
		if (is64BitMachineButHas32BitProductInstall) {

			// Retrieve the native tool and add it to the menu
			actual = new File(windir + File.separatorChar + "system32" + File.separatorChar + exePath);
			if (actual != null && actual.exists()) {
				defaultActions.add( createDelegate( menuLabel64, actual.getAbsolutePath(), handle ) );
			} else {
				// If the file doesn't exist, still add the menu item with the bare executable name
				defaultActions.add( createDelegate( menuLabel64, exePath, handle ) );
			}
		}
	}

	
	private void addLinuxAction(final String label, final String exePath, ImageDescriptor handle)
	{
		if (OSUtils.isWindows())
			return;
		
		// The install directory is concatenated directly with "bin/", so the path is only correct
		// if getInstallDir ends with a separator.
		File actual = new File( ProductManager.getInstallDir() + "bin/" + exePath);
		if (actual != null && actual.exists())
		{
			ExternalExecutableActionDelegate aDelegate = createDelegate(label, actual.getAbsolutePath(), handle);
			defaultActions.add(aDelegate);
		}
	}
	
	
	private void processExtensions()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Reads the "tools" extension point of this plug-in; contributions are appended after the
		// built-in defaults, in registry order.
		IConfigurationElement[] toolContributors = registry.getConfigurationElementsFor("com.altevio.psql.utilities.external", "tools");
		IToolContributor tool = null;
		for (int i = 0; i < toolContributors.length; i++)
		{
			// Only elements named "tool" (any letter case) are instantiated; other element names
			// are skipped.
			if((toolContributors[i]).getName().equalsIgnoreCase("tool"))
	    	{    			
		    	try
		    	{
		    		// The class attribute must name an IToolContributor, and every contributed
		    		// object must be an IAction, since buildMenu casts each list element to
		    		// IAction.
		    		tool = (IToolContributor)toolContributors[i].createExecutableExtension("class");
		    		
		    		if(tool != null)
		    		{
		    			List additionalTools = tool.getContributedTools();
		    			
		    			if(additionalTools != null && !additionalTools.isEmpty())
		    				defaultActions.addAll(additionalTools);
		    		}
		    	}
		    	catch(Exception e)
		    	{
		    		// A contributor that fails to load or fails while supplying its tools is
		    		// logged and skipped, so the remaining contributors are still processed.
		    		Plugin.getDefault().log(e);
		    	}
	    	}
		}
	}
}
