package com.altevio.psql.utilities.ui.actions;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.PersistableServer;
import com.altevio.psql.utilities.ui.monitor.views.PersistHelper;
import com.altevio.psql.utilities.ui.utils.FilePersistStore;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.util.ToastNotification;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

/**
 * A reusable action helper for launching new perspectives targeting a server.
 * 
 */
public class LaunchHelper
{
	/**
	 * Per-perspective store directories. getServerMementoFile adds one subdirectory per server
	 * name below each of them.
	 */
	private static final File DEFRAG_DIR = new File(FilePersistStore.getStoreRoot(), "defrag");
	private static final File MONITOR_DIR = new File(FilePersistStore.getStoreRoot(), "monitor");
	
	/**
	 * Preference id indicating whether the window state is saved
	 */
	private String saveWindowPref;
	/**
	 * The perspective id
	 */
	private String perspectiveID;
	/**
	 * The perspective directory
	 */
	private File perspectiveDir;
	/**
	 * The server target
	 */
	private IServer server;
	/**
	 * The file name
	 */
	private String fileName;
	/**
	 * The version
	 */
	private int version;
	
	/**
	 * Create Defrag launch helper
	 * @return defrag launch helper
	 * @throws CoreException if error
	 */
	public static LaunchHelper createDefragLaunchHelper() throws CoreException
	{
	    // Defrag and Monitor read the same preference id, so a single setting controls window
	    // persistence for both.
	    return new LaunchHelper("com.altevio.psql.utilities.ui.DefragPerspective", DEFRAG_DIR, 1, "monitor.save.window.state");  
	}
	
	/**
	 * Create Defrag launch helper
	 * @param server target server 
	 * @return defrag launch helper
	 */
	public static LaunchHelper createDefragLaunchHelper(IServer server) 
	{
        return new LaunchHelper("com.altevio.psql.utilities.ui.DefragPerspective", DEFRAG_DIR, 1, "monitor.save.window.state", server);
	}
	
	/**
	 * Create Monitor launch helper
	 * @return monitor launch helper
	 * @throws CoreException if error
	 */
	public static LaunchHelper createMonitorLaunchHelper() throws CoreException
	{
	    return new LaunchHelper("com.altevio.psql.utilities.ui.MonitorPerspective", MONITOR_DIR, 1, "monitor.save.window.state");  
	}
	
	/**
	 * Create Monitor launch helper
	 * @param server target server 
     * @return monitor launch helper
	 */
	public static LaunchHelper createMonitorLaunchHelper(IServer server) 
	{
        return new LaunchHelper("com.altevio.psql.utilities.ui.MonitorPerspective", MONITOR_DIR, 1, "monitor.save.window.state", server);
	}
	
	/**
	 * Create a new launch helper for targeting the given perspective id.
	 *
	 * @param perspectiveID perspective id as defined in the plugin.xml
	 * @param perspectiveDir directory where the workbench memento file will be persisted
	 * @param version perspective version number
	 * @param saveWindowPref pref id indicating whether the perspective window should be
	 * persisted when closed
	 * @throws CoreException if error
	 */
	public LaunchHelper(String perspectiveID, File perspectiveDir, int version, String saveWindowPref) throws CoreException
	{
	    // Targets the local server, which is looked up once here. A CoreException from the lookup
	    // propagates to the caller.
	    this(perspectiveID, perspectiveDir, version, saveWindowPref, findLocalServer());
	}
	
	/**
	 * Create a new launch helper for targeting the given perspective id.
	 *
	 * @param perspectiveID perspective id as defined in the plugin.xml
	 * @param perspectiveDir directory where the workbench memento file will be persisted
	 * @param version perspective version number
	 * @param saveWindowPref pref id indicating whether the perspective window should be
	 * persisted when closed
	 * @param server target server
	 */
	public LaunchHelper(String perspectiveID, File perspectiveDir, int version, String saveWindowPref, IServer server) 
	{
	    this.perspectiveID = perspectiveID;
	    this.perspectiveDir = perspectiveDir;
	    this.version = version;
	    this.saveWindowPref = saveWindowPref;
	    this.server = server;
	    
	    // The file name is fixed at construction. For example, version 1 gives
	    // "window_state_V1.xml".
	    this.fileName = createFileNameForVersion(version);
	}
	
	
	/**
	 * Launch a new workbench window or restore the workbench window if necessary.
	 * 
	 * @return IWorkbenchPage the new perspective page
	 */
	public IWorkbenchPage launchWindow()
	{
	    // Stays null when an existing window is brought forward or when launching fails.
	    IWorkbenchPage page = null;
	    
	    try
	    {
	        // Wrap the server so it can be used as the persistable page input
	        PersistableServer facet = new PersistableServer(server);
	        // The connection is checked before any window work. If it fails, control jumps to the
	        // catch block and no window is opened.
	        verifyConnectionToServer(facet);
	        
            // Find the workbench window with the perspective on it and bring it to the front
    	    IWorkbenchWindow window = findWindowForServer(perspectiveID, server);
    	    boolean mementoFileExists = getServerMementoFileExists(fileName);
    	    boolean persistWindowState = persistWindowState();

    	    // A window already showing this perspective for this server is reused instead of
    	    // opening a second one.
    	    if (window != null)
    	    {
                window.getShell().forceActive();
                window.getShell().setMinimized(false);
    	    } 
    	    else if (mementoFileExists && persistWindowState)
    	    {
    	        page = restoreFromMementoFile(facet);
    	    }
    	    else
    	    {
        		// Old-version files are removed only while persistence is on and no file exists
        		// for the current version.
        		if (!mementoFileExists && persistWindowState)
        		{
                    // No memento for the current version, so files of older
        		    // versions are stale
	                removeOldMementoVersions();
        		}
                
    	        // 4.x would show the perspective in the active window, without the input: the
    	        // server's window is opened on its own.
    	        page = PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveID, facet).getActivePage();
    	    }
	    }
	    catch (final Exception ex) 
	    {
			// The dialog is queued to the UI thread with asyncExec, so launchWindow returns
			// without waiting for it.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				public void run() 
				{
				    Plugin.getDefault().showDialogAndLog(ex);
				}
			});
    	    
	    }
	    
		return page;
	}
	
	/**
	 * Restore window state
	 * 
	 * @param window workbench window to restore
	 * @throws Exception if error restoring window state
	 */
	public void restoreWindowState(IWorkbenchWindow window) throws Exception
	{
        // Reads the memento file for this server and version. A missing file surfaces as an
        // exception from the FileReader.
        FileReader reader = new FileReader(getServerMementoFile(fileName));
        XMLMemento root;
        try
        {
            root = XMLMemento.createReadRoot(reader);
        }
        finally
        {
            reader.close();
        }
        // 4.x keeps a window's layout in its own model: the bounds saveWindowState kept are restored.
        window.getShell().setBounds(root.getInteger("x"), root.getInteger("y"), root.getInteger("width"), root.getInteger("height"));
	}
	
	/**
	 * Persist window state
	 * 
	 * @param window workbench window to persist
	 * @throws Exception if error persisting window state
	 */
	public void saveWindowState(IWorkbenchWindow window) throws Exception
	{
    	File f = getServerMementoFile(fileName);

        // When persistence is turned off, the existing file is deleted so that a later launch does
        // not restore from it.
        if (!persistWindowState())
        {
            if (f.exists())
            {
                f.delete();
            }
        }
        else
        {
    		XMLMemento root = XMLMemento.createWriteRoot("Server");
    		IStatus status = saveState(window, root);
    		
    		// The file is written only when saveState reports OK, so a failed save leaves the
    		// previous file untouched.
    		if (status.isOK())
    		{
                root.save(new FileWriter(f));
    		}
        }
	}
    
	/**
	 * Restore a window from the given memento file: a new window on the perspective and the page
	 * input the file names (through its element factory; the given server when that gives none),
	 * then its saved state.
	 * @throws Exception if an error occurs
	 */
    private IWorkbenchPage restoreFromMementoFile(PersistableServer facet) throws Exception
    {
        FileReader reader = new FileReader(getServerMementoFile(fileName));
        IMemento saved;
        try
        {
            saved = XMLMemento.createReadRoot(reader).getChild("input");
        }
        finally
        {
            reader.close();
        }
        IElementFactory factory = saved == null ? null : PlatformUI.getWorkbench().getElementFactory(saved.getString("factoryID"));
        IAdaptable input = factory == null ? null : factory.createElement(saved);
        IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow(perspectiveID, input != null ? input : facet);
        restoreWindowState(window);
        
        return window.getActivePage();
    }

	/**
	 * Save what 4.x lets a window save: its bounds and its page's input (with the input's element
	 * factory id). A page input that can't be saved gives an error status.
	 */
	private IStatus saveState(IWorkbenchWindow window, IMemento memento)
	{
	    Rectangle bounds = window.getShell().getBounds();
	    memento.putInteger("x", bounds.x);
	    memento.putInteger("y", bounds.y);
	    memento.putInteger("width", bounds.width);
	    memento.putInteger("height", bounds.height);
	    IAdaptable input = window.getActivePage() == null ? null : window.getActivePage().getInput();
	    if (!(input instanceof IPersistableElement))
	    {
	        return new Status(IStatus.ERROR, Plugin.getDefault().getBundle().getSymbolicName(), "no input to save");
	    }
	    IMemento child = memento.createChild("input");
	    child.putString("factoryID", ((IPersistableElement)input).getFactoryId());
	    ((IPersistableElement)input).saveState(child);
	    return Status.OK_STATUS;
	}

    // Find the local server
    private static IServer findLocalServer() throws CoreException 
    {
        return ServerManager.getManager().getLocalServer(false);
    }
	
	/**
	 * Find the workbench window with the given perspective id open to
	 * the given server.
	 *
	 * @param perspectiveId the id of the perspective
	 * @param server the server to search for
	 * @return the workbench window with the given perspective id open 
	 * to the given server, or <code>null</code> if none of the workbench windows
	 * contains this server.
	 */
	private IWorkbenchWindow findWindowForServer(String perspectiveId, IServer server) 
	{
		IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();

		for (IWorkbenchWindow window : windows) 
		{
		    IWorkbenchPage activePage = window.getActivePage();
		    
            if (activePage != null && activePage.getPerspective() != null && activePage.getPerspective().getId().equals(perspectiveId)) 
            {
    			IAdaptable input = activePage.getInput();
    			if (input instanceof PersistableServer) 
    			{		
    			   // Matches on the full name, which is the same value PersistableServer.saveState
    			   // records.
    			   if (((PersistableServer)input).getFullName().equals(server.getFullName())) 
    			   {
                        return window;
                    }
                }
            }
		}
		
		return null;
	} 
	
	/**
	 * Utility method to create a memento file name for a given version.
	 * @param version The version information to compute the name for.
	 * @return String with the file name to use for the memento.
	 */
    private String createFileNameForVersion(int version)
    {
        // A version of 0 or less adds no suffix, giving "window_state_.xml". Version 3 gives
        // "window_state_V3.xml".
        String v = "";
        if (version > 0)
        {
            v = new StringBuilder("V").append(version).toString();
        }
        
        StringBuilder sb = new StringBuilder("window_state_");
        sb.append(v);
        sb.append(".xml");
        return sb.toString();
    }	/* end createFileNameForVersion() */

    /**
     * Remove all previous version memento files from the server memento directory.
     */
	private void removeOldMementoVersions()
	{
        // Deletes the files for versions 0 through version-1. For version 1, only
        // "window_state_.xml" is deleted.
        for (int i = 0; i < version; ++i)
        {
        	File f = getServerMementoFile(createFileNameForVersion(i));
        	if (f.exists())
        	{
        		f.delete();
        	}
        }
	}	/* end removeOldMementoVersions() */
	
	/**
	 * Check for the server memento file which indicates that we have a stored
	 * memento state.
	 * @param fileName The file name to check for.
	 * @return boolean indicating whether we have the memento file or not.
	 */
	private boolean getServerMementoFileExists(String fileName)
	{
		return getServerMementoFile(fileName).exists();
	}
	
	/**
	 * Get a file handle for the memento file for this server. The file is
	 * defined by the perspectiveDir member value and the server so we end
	 * up with an instance per server.
	 * @param fileName The file name to use for the memento.
	 * @return File object with the name and location to save the memento.
	 */
	private File getServerMementoFile(String fileName)
	{
        // One directory per server name. mkdirs runs even when the caller only checks whether the
        // file exists, so checking also creates the directory.
        File f = new File(perspectiveDir, server.getName());
        f.mkdirs();
        return new File(f, fileName);
	}	/* end getServerMementoFile() */
	
	/**
	 * Retrieves the preference value indicating whether the window state is to be persisted.
	 *
	 * @return whether the window state is to be persisted
	 */
	private boolean persistWindowState()
	{
		return PersistHelper.INSTANCE.getBoolean(saveWindowPref);
	}	/* end persistWindowState() */

	/**
	 * Verifies that the server is connectible.
	 * 
	 * @param server the server to connect to
	 * @throws Exception if server not connectible
	 */
	private void verifyConnectionToServer(final IServer server) throws Exception
	{
	    // checkRunning runs through the job executor. The calling thread waits for it below.
	    CheckConnectivityTask task = new CheckConnectivityTask(server);
	    
	    PCCJobExecutor.INSTANCE.executeCommand(task);
	    
	    // Wait up to 4 seconds for the check. If it hasn't finished by then, show a
	    // toast indicating that we're connecting to the server and wait until the
	    // check completes or fails.
	    synchronized (task)
	    {
	        try
	        {
	            // The flag is tested while holding the task's lock. run sets the flag and then
	            // needs this same lock to notify, so a completion between this test and wait()
	            // cannot be missed.
	            if (!task.hasCompleted())
	            {
            		// wait can return early, so the flag is checked again afterwards.
            		task.wait(4000);
        	        
        	        if (!task.hasCompleted())
        	        {
        	            (new ConnectingToServerToast()).open();
        	            // The display's events run while waiting, so the toast is painted and the
        	            // workbench stays live. A wait ends when run calls notifyAll.
        	            while (!task.hasCompleted())
        	            {
        	                if (!PlatformUI.getWorkbench().getDisplay().readAndDispatch())
        	                {
        	                    task.wait(50);
        	                }
        	            }
        	        }
	            }
	            
	            if (task.getException() != null)
	            {
	                // Rethrows the checkRunning failure on the calling thread, so launchWindow
	                // sees it and opens no window.
	                throw task.getException();
	            }
            }
	        catch (InterruptedException e)
	        {
	        }
	    }
	}	/* end verifyConnectionToServer() */
	
	/**
	 * Runs the server check in the background and signals its completion.
	 * 
	 */
	class CheckConnectivityTask implements Runnable
	{
	    private IServer server;
	    private Exception ex;
	    private AtomicBoolean completed = new AtomicBoolean();
	    
	    
	    CheckConnectivityTask(IServer server)
	    {
	        this.server = server;
	    }	/* end constructor */

	    
	    /** 
	     * @see java.lang.Runnable#run()
	     */
	    public void run()
	    {
	        try
	        {
                server.checkRunning();     
	        }
	        catch (Exception ex)
	        {
	            this.ex = ex;
	        }
	        finally
	        {
                // The flag is set before notifying, so a waiter that wakes up sees the task as
                // completed.
                completed.set(true);
	            synchronized (this)
	            {
	                notifyAll();
	            }
	        }
	    }	/* end run() */
	    
	    
	    /**
	     * @return the exception thrown by the check, or null
	     */
	    Exception getException()
	    {
	        return ex;
	    }	/* end getException() */
	    
	    
	    /**
	     * @return whether the check has finished
	     */
	    boolean hasCompleted()
	    {
	        return completed.get();
	    }	/* end hasCompleted() */
	      
	}	/* end class CheckConnectivityTask */
	
	/**
     * Class ConnectingToServerToast 
     * 
     */
	static class ConnectingToServerToast extends ToastNotification
	{
	    /**
	     * Constructor
	     */
	    public ConnectingToServerToast()
	    {
	        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	                Messages.CONNECTING_TO_SERVER_TOAST_MSG.get(), 
	                com.altevio.ui.Messages.TOAST_NOTIFICATION_HEADING.get(), 1000);
	    }
        
        
	    /**
	     * @see ToastNotification#useDefaultLocation()
	     */
        protected boolean useDefaultLocation() 
	    {
			// Lets ToastNotification choose the toast's position.
			return true;
		}	/* end useDefaultLocation() */
        
	}	/* end class ConnectingToServerToast */
	
}	/* end class LaunchHelper */
