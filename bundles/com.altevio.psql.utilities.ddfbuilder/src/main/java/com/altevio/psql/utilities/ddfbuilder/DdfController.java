/*
 * Per-window controller that opens the tool's editors and views, asks the user for files and
 * folders, reports errors, and checks whether a database or table already has an editor open.
 * getController looks up the instance for the active workbench window in a static map. On first
 * use it creates and registers one, and it removes that instance when the window's shell is
 * disposed. The showError overloads show an exception message synchronously on the UI thread.
 * Instance fields remember the editors and view opened last and the folder chosen last.
 * isEditorOpen combines the scans of DDF editors and SQL editors.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.cobol.COBOLTableDefinitionEditor;
import com.altevio.psql.utilities.ddfbuilder.cobol.COBOLTableDefinitionEditorInput;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.btrieve.BtrieveFileDefinitionEditor;
import com.altevio.psql.utilities.ddfbuilder.editors.btrieve.BtrieveFileDefinitionEditorInput;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.views.BtrieveFilespecView;
import com.altevio.psql.utilities.sqleditor.ISqlEditorInput;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.dm.SQLDMEditorInput;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetModel;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.ui.views.datagrid.IDataGridModel;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * There is one instance of this class per active workbench window. It is
 * responsible for controlling the workbench depending on user input.
 * 
 */
public class DdfController
{

    /**
     * Keyed by workbench window. Every access holds the class lock, both in getController and in
     * the dispose listener.
     */
    private static final Map<IWorkbenchWindow, DdfController> controllers = 
        new HashMap<IWorkbenchWindow, DdfController>();

    private DdfController(final IWorkbenchWindow win)
    {
        super();
        this.window = win;
    }
    
    /**
     * The show methods store and return these; when an open fails, the value stored before is
     * returned.
     */
    BtrieveFileDefinitionEditor btrTableEditor = null;
    
    COBOLTableDefinitionEditor cblTableEditor = null;
    
    BtrieveFilespecView specView = null; 
    
    /**
     * The folder last returned by getFilePath, used as the starting folder of the next directory
     * dialog; null until a folder is chosen.
     */
    String currentPath;
    
    IWorkbenchWindow window;

    /**
     * Returns the controller associated with the current active workbench
     * window.
     * 
     * @return the controller for the current active workbench window
     */
    public static final synchronized DdfController getController()
    {
        final IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        DdfController result = controllers.get(window);
        if (result == null)
        {
            result = new DdfController(window);
            controllers.put(window, result);
            // The dispose listener removes the map entry, so a closed window's controller is no
            // longer held; it locks on the class as getController does.
            window.getShell().addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    synchronized (DdfController.class)
                    {
                        controllers.remove(window);
                    }
                }
            });

            // The help context is attached only once per window, when its controller is first
            // created.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(window.getShell(),
                    "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_main"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Each showError overload builds an ERROR status from the exception message and opens it
     * through syncExec, so the caller waits until the dialog is closed. They differ only in the
     * message key: the IO text for IOException, BtrieveException and CoreException, the database
     * text for DBException and the SQL text for SQLException.
     */
    public static void showError(final IOException ioex)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                // TODO - need a real plugin id.
                Status status = new Status(IStatus.ERROR, "My stuff",
                        IStatus.OK, ioex.getMessage(), null);
                ErrorDialog.openError(null, Messages.DdfController_Error,
                        Messages.DdfController_IO_Error, status);
            }
        };
        Display.getDefault().syncExec(run);
    }

    public static void showError(final BtrieveException btrieveex)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                // TODO - need a real plugin id.
                Status status = new Status(IStatus.ERROR, "My stuff",
                        IStatus.OK, btrieveex.getMessage(), null);
                ErrorDialog.openError(null, Messages.DdfController_Error,
                        Messages.DdfController_IO_Error, status);
            }
        };
        Display.getDefault().syncExec(run);
    }

    public static void showError(final CoreException coreex)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                // TODO - need a real plugin id.
                Status status = new Status(IStatus.ERROR, "My stuff",
                        IStatus.OK, coreex.getMessage(), null);
                ErrorDialog.openError(null, Messages.DdfController_Error,
                        Messages.DdfController_IO_Error, status);
            }
        };
        Display.getDefault().syncExec(run);
    }

    public static void showError(final DBException dbex)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                // TODO - need a real plugin id.
                Status status = new Status(IStatus.ERROR, "My stuff",
                        IStatus.OK, dbex.getMessage(), null);
                ErrorDialog.openError(null, Messages.DdfController_Error,
                        Messages.DdfController_Database_Error, status);
            }
        };
        Display.getDefault().syncExec(run);
    }

    public static void showError(final SQLException sqlex)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                // TODO - need a real plugin id.
                Status status = new Status(IStatus.ERROR, "My stuff",
                        IStatus.OK, sqlex.getMessage(), null);
                ErrorDialog.openError(null, Messages.DdfController_Error,
                        Messages.DdfController_SQL_Error, status);
            }
        };
        Display.getDefault().syncExec(run);
    }

    /**
     * Returns the chosen file. When the dialog is dismissed or gives an empty name, it marks the
     * monitor canceled so the running operation can stop, and returns null.
     */
    public File saveFile(final IProgressMonitor monitor, final String defaultValue)
    {
        FileDialog dialog = new FileDialog(this.window.getShell(), SWT.SAVE);
        dialog.setText(Messages.DdfController_Save_SQL_Syntax);
        dialog.setFileName(defaultValue);
        String filename = dialog.open();
        if (filename != null && filename.length() > 0)
        {
            return new File(filename);
        }
        else
        {
            monitor.setCanceled(true);
            return null;
        }
    }

    /**
     * Builds a data grid model from the statement's current result set, or
     * returns <code>null</code> (closing the statement) if there is none.
     */
    IDataGridModel createDataGridModel(final IDatabase database, 
            final Statement statement, final String editorLabel,
            final String queryResultString)
    {
    	ResultSetTableModel result = null;
    	try {
	        // getResultSet returns null when the current result is an update count or there are no
	        // more results; the statement is then closed. Otherwise the statement stays open,
	        // because closing it would also close the result set that ResultSetModel reads.
	        ResultSet resultSet = statement.getResultSet();
            if (resultSet == null) {
                statement.close();
                return null;  // no results set. (updates can go here) 
            }
	        ResultSetModel rsModel = new ResultSetModel(database, resultSet, editorLabel);
	        result = new ResultSetTableModel(queryResultString, rsModel, null);
    	} catch(SQLException e) {
    		// The error is shown and logged, and result stays null because the table model is
    		// assigned only as the last step of the try.
    		DDFBuilderPlugin.getDefault().showDialogAndLog(e);
    	}
        return result;
    }

    public void getSQLTableRows(IDatabase database, String tableName, 
            boolean unused)
    {
        // Delegates to the SQL editor plug-in's execution controller, which opens an editor on the
        // named table in the active window.
        SqlEditorPlugin.getExecutionController().openEditor(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow(), tableName, 
                database);
    }
    
    public BtrieveFilespecView showBtrieveFilespecView(final String ddfDataPath)
    {
        try
        {
            IWorkbenchPage page =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // VIEW_VISIBLE makes the view visible without activating it; the instance is then
            // fetched through its reference.
            page.showView(BtrieveFilespecView.ID_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
            specView = (BtrieveFilespecView) 
            page.findViewReference(BtrieveFilespecView.ID_VIEW).getView(false);
            // For a path /data/demo, the part name becomes the FileStatistics text followed by " -
            // /data/demo".
            specView.setPartName(Messages.DdfController_FileStatistics + " - " + ddfDataPath);
                
        }
        catch (PartInitException e)
        {   
            // On failure the view stored earlier, or null, is returned.
            DDFBuilderPlugin.getDefault().log(e);
        }
        return specView;
    }
    
    public COBOLTableDefinitionEditor showCOBOLTableDefinitionEditor(final String name)
    {
        
        try
        {
            cblTableEditor = (COBOLTableDefinitionEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getActivePage().openEditor(new COBOLTableDefinitionEditorInput(), 
                    COBOLTableDefinitionEditor.EDITOR_ID);
            cblTableEditor.setPartName(Messages.DdfController_Edit + " - " +  name);
        }
        catch (PartInitException e)
        {
            DDFBuilderPlugin.getDefault().log(e);
        } catch (Exception e) {
            DDFBuilderPlugin.getDefault().log(e);
        }
        return cblTableEditor;
    }

    public BtrieveFileDefinitionEditor showBtrieveDefinitionEditor(DDFDataPath dataPath)
    {
        try
        {
             btrTableEditor = (BtrieveFileDefinitionEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getActivePage().openEditor(new BtrieveFileDefinitionEditorInput(), 
                    BtrieveFileDefinitionEditor.EDITOR_ID);
             btrTableEditor.setPartName(Messages.DdfController_Create_Btrieve);
             // The data path reaches the editor through setInput after opening, not through the
             // new editor input object.
             btrTableEditor.setInput(dataPath);
        }
        catch (PartInitException e)
        {
            DDFBuilderPlugin.getDefault().log(e);
        } 

        return btrTableEditor;
    }
    
    /**
     * Opens a folder chooser titled with the given text and starting in the folder chosen last. On
     * OK it stores and returns the dialog's filter path; on cancel it returns null and keeps the
     * old path.
     */
    public String getFilePath(final String active)
    {    
        DirectoryDialog dialog =  new DirectoryDialog(this.window.getShell());
        dialog.setText(active);
        dialog.setFilterPath(currentPath);
        
        String newPath = dialog.open();
        if(newPath == null)
        {       
            return null;
        }  
        else
        {
            currentPath = dialog.getFilterPath();           
            return currentPath;
        }
    }
    
    public void showMessage(final String message)
    {
        // Application-modal error box that uses the same text as title and message; open blocks
        // until OK is pressed.
        MessageBox dialog = new MessageBox(this.window.getShell(),
                SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
        dialog.setText(message);
        dialog.setMessage(message);
        dialog.open();
    }
    
    public boolean isEditorOpen(final String dbName, final String tableName)
    {
        // True if either scan matches; the SQL editor scan runs only when no DDF editor matched.
        if(!isTableEditorOpen(dbName, tableName) && !isSQLEditorOpen(dbName, tableName))  
        {
               return false;
        }
        return true;
     }
    
    
    /**
     * Only editors already restored are checked, since getEditor(false) does not restore them.
     * With a table name, the first DDF editor whose database and table both match
     * case-insensitively gives true. Without one, the first DDF editor found decides by
     * its database name.
     */
    public boolean isTableEditorOpen(final String dbName, final String tableName)
    {
        boolean isResult = false;
        IEditorPart editor;
        IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        if(editorReferences != null)
        {
          for(int reference = 0; reference < editorReferences.length; reference++)
          {
              editor = editorReferences[reference].getEditor(false);
              if(editor != null)
              {
                  if(editor instanceof DDFEditor)
                  {
                      String ddfdbName = ""; //$NON-NLS-1$
                      try {
                          ddfdbName = ((DDFEditor)editor).getDatabaseName();
                      } catch (DBException e) {
                          // A failure to read the database name ends the scan with true, the same
                          // answer as a match.
                          return true; // fail out
                      }
                      if(ddfdbName.equalsIgnoreCase(dbName))
                      {
                         isResult = true;
                      }
                      // Example: looking for DEMO and Person with DDF editors (demo, Orders) then
                      // (demo, person), the first editor fails on the table name and the scan goes
                      // on, and the second returns true.
                      if(tableName != null && tableName.length() > 0)
                      {
                          String editorTablePath = ((DDFEditor)editor).getTableName();

                          if(ddfdbName.equalsIgnoreCase(dbName) && editorTablePath.equalsIgnoreCase(tableName))
                          {
                              return true;
                          }
                      }
                      else
                           return isResult;   
                  }
              } 
          }
        }
        // No restored DDF editor matched.
        return false;
    }
    
    /**
     * Works like isTableEditorOpen but scans editors whose input is an ISqlEditorInput and
     * compares that input's database and table names. Without a table name, the first such editor
     * decides by its database name alone.
     */
    public boolean isSQLEditorOpen(final String dbName, final String tableName)
    {
        boolean isResult = false;
        IEditorPart editor;
        IEditorReference[] editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        if(editorReferences != null)
        {
          for(int reference = 0; reference < editorReferences.length; reference++)
          { 
              editor = editorReferences[reference].getEditor(false);
              if(editor != null)
              {
                  IEditorInput input = editor.getEditorInput();
                  if (input != null && input instanceof ISqlEditorInput) 
                  { 
                    // Names are compared case-insensitively, so MyDB and mydb match.
                    if(((SQLDMEditorInput)input).getDBName().equalsIgnoreCase(dbName))
                    {
                        isResult = true;                           
                    }
                 
                    if(tableName != null && tableName.length() > 0)
                    {
                          
                        String sqlTablePath = ((SQLDMEditorInput)input).getTableName();                         
                        if(((SQLDMEditorInput)input).getDBName().equalsIgnoreCase(dbName) && sqlTablePath.equalsIgnoreCase(tableName))
                        {
                            return true;
                        }
                    }
                    else
                        return isResult; 
                  }
              } 
          }
        }
        return false;
    }
}
