package com.altevio.psql.utilities.ui.dialogs;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.widgets.DbSelector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** 
 * Database selection dialog that allows user to select a database.
 * 
 */

public class SelectDbDialog extends Dialog implements IPropertyChangeListener {
	
	// contents
    DbSelector dbSelector;
    
    /**
     * allowNone and title reach the selector only when title is non-null; otherwise the plain
     * selector constructor ignores both.
     */
    private boolean allowNone;
    private String title;
	
    // Selected database
    private IDatabase database = null;
    
    // Buttons
    Button buttonOK;


    /**
     * Constructs a new database selection dialog.
     * 
     * @param parent The parent shell
     */
    public SelectDbDialog (Shell parent) {
    	super(parent);
    }
    
    /**
     * Constructs a new database selection dialog.
     * 
     * @param parent The parent shell
     * @param useSelection Starts on the database of the workbench's selection, if it holds one
     */
    public SelectDbDialog (Shell parent, boolean useSelection) {
    	super(parent);
    	ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
    	if (useSelection && selection instanceof IStructuredSelection
    			&& ((IStructuredSelection)selection).getFirstElement() instanceof IDatabaseMember)
    		database = ((IDatabaseMember)((IStructuredSelection)selection).getFirstElement()).getDatabase();
    }
    
    /**
     * Constructs a new database selection dialog.
     * 
     * @param parent The parent shell
     * @param allowNone Passed to the database selector
     * @param title Passed to the database selector
     */
    public SelectDbDialog (Shell parent, boolean allowNone, String title)
    {
        super(parent);
        this.allowNone = allowNone;
        this.title = title;
    }
    
    /**
     * Override set resizable. 
     */
    protected int getShellStyle() {
    	return super.getShellStyle() | SWT.RESIZE;
    }

    /** 
     * Creates the main area of the database selection dialog.  
     * 
     * @param parent The parent composite of the DbSelector area.
     * @return The main area (the composite passed in the parent param).
     */
    protected Control createDialogArea(Composite parent) { 	
    	Composite parentComposite = (Composite)super.createDialogArea(parent);
    	GridLayout layout = new GridLayout();
    	layout.marginWidth = 10;
    	layout.marginHeight = 5;
    	layout.numColumns = 1; 	  
    	parentComposite.setLayout(layout);
       
        // A null title picks the two-argument selector, so allowNone has no effect in that case.
        if (title == null)
            dbSelector = new DbSelector(parentComposite, SWT.NONE);
        else
            dbSelector = new DbSelector(parentComposite, SWT.NONE, allowNone, title);
    	dbSelector.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Applies any database set through setDatabase before the dialog was opened.
        dbSelector.setDatabase(database);
        
        // Selection events from the selector drive whether OK is enabled.
        dbSelector.addPropertyChangeListener(this);
        return parent;
    }


	/**
	 * Creates the OK button
	 * 
	 * @param parent The parent composite of the buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// There is no Cancel button, so closing the window is the only way out other than OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		buttonOK = getButton(IDialogConstants.OK_ID);
		buttonOK.setEnabled(true);
	}
    

    /**
     * Configures the shell of this dialog with a title.
     * 
     * @param shell The shell (frame) for this dialog.
     */
    protected void configureShell(Shell shell)
    {  
    	super.configureShell(shell);
        shell.setText("Select Database");
    }

    /**
     * Returns the initial size of the dialog.
     * 
     * @return The initial size of the dialog.
     */
    protected Point getInitialSize() {
        return new Point(290, 300);
    }
 
    /**
     * Drops an unconnected database selection on dialog close events (X button or ALT-F4 on WIN32)
     */
    protected void handleShellCloseEvent() {  	
    	
    	// Only an unconnected selection is dropped; a connected database survives the close and is
    	// still returned by getDatabase.
    	if (database != null && !database.isConnected())
    		database = null;
    	super.handleShellCloseEvent();
    }
    
    /**
     * Handles presses of the Cancel button by dropping an unconnected selection and closing the dialog.
     */
    protected void cancelPressed() {
    	if (database != null && !database.isConnected())
    		database = null;
    	super.cancelPressed();
    }
    
    /**
     * Handles presses of the OK button by connecting to the selected database and closing the dialog.
     */
    protected void okPressed() {
    	// A null selection is accepted and closes the dialog with no database.
    	database = dbSelector.getDatabase();
    	try {
    		// connect can return without connecting; the dialog then stays open because OK is only
    		// passed on for a null or connected database.
    		if (database != null)
    			database.connect();
    		
    		// Make sure user was able to connect
    		if (database == null || database.isConnected())
    			super.okPressed();
    	} 
    	// Login failed or was cancelled; keep the dialog open
    	catch (LoginException e) {}
    	catch (DBException e) {
    		// The failed selection stays in database until the dialog is closed or cancelled,
    		// which drops it since it is unconnected.
    		DBNavigatorPlugin.getDefault().showDialogAndLog(e);
    	}
    }

    /**
     * Retrieve the currently selected database
     * @return database
     */
    public IDatabase getDatabase() {
    	return database;
    }

    /**
     * Set the current selection
     * @param database currently selected database
     */
    public void setDatabase(IDatabase database) {
    	this.database = database;
    	// Before the dialog area exists only the field is stored; createDialogArea then passes it
    	// to the selector.
    	if (dbSelector != null && !dbSelector.isDisposed())
    		dbSelector.setDatabase(database);
    }
    
    // Listen for selection changes
	public void propertyChange(PropertyChangeEvent event) {
		// Both events must carry a Boolean value. NONE_SELECTED can enable or disable OK.
		if (event.getProperty().equals("NONE_SELECTED")) 
			buttonOK.setEnabled(((Boolean)event.getNewValue()).booleanValue());
		else if (event.getProperty().equals("DB_SELECTED")) {
			// DB_SELECTED only ever enables OK; a false value leaves the button as it was.
			if(((Boolean)event.getNewValue()).booleanValue())
				buttonOK.setEnabled(((Boolean)event.getNewValue()).booleanValue());
		}
	}
}
