package com.altevio.psql.utilities.ui.dialogs;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/** 
 * This dialog displays a list of DSNs that can potentially be removed.  The user
 * can select DSNs to be removed or choose to cancel removal.
 * 
 */
public class RemoveDsnDialog extends Dialog {
    
	private Table dsnTable;
	/**
	 * Holds every candidate until OK, then only the checked ones; after Cancel it is still the
	 * full list passed in.
	 */
	private String [] dsnsToRemove;
    private Button remember;

    /**
     * Constructs a new confirm remove DSN. 
     * 
     * @param parent The parent shell.
     * @param dsnList The list of DSNs that can potentially be removed.
     */
    public RemoveDsnDialog(Shell parent, String [] dsnList) 
    {    
    	super(parent);    	
    	dsnsToRemove = dsnList;
    }
   
    /** 
     * Override to make resizable
     */
    protected int getShellStyle() {
    	return super.getShellStyle() | SWT.RESIZE;
    }
    
    /** 
     * Creates the main area of the confirm remove DSN dialog.  
     * 
     * @param parent The parent composite of the MainAreaControl area.
     * @return The main area (the composite passed in the parent param).
     */
    protected Control createDialogArea(Composite parent) { 	
 
    	Composite composite = (Composite)super.createDialogArea(parent);
    	Composite mainArea = new Composite(composite, SWT.NONE);
    	mainArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(mainArea, "com.altevio.psql.utilities.ui.removeDSNDialog");
    	
    	GridLayout layout = new GridLayout();
    	layout.marginWidth = 10;
    	layout.marginHeight = 5;
    	layout.numColumns = 1;    
    	mainArea.setLayout(layout);
    	
    	Label label = new Label(mainArea, SWT.WRAP);
    	label.setText(Messages.REMOVE_DSN_DLG_MSG.get());
    	
        // fix the label height to the text wrapped at 250 pixels
        Point labelSize = label.computeSize(250, -1);
        GridData labelData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        labelData.heightHint = labelSize.y;
    	label.setLayoutData(labelData);
    	
    	dsnTable = new Table(mainArea, SWT.BORDER | SWT.CHECK);
    	dsnTable.setLayoutData(new GridData(GridData.FILL_BOTH));
    	for (int i = 0; i < dsnsToRemove.length; i++) {
    		TableItem item = new TableItem(dsnTable, SWT.NONE);
    		item.setText(dsnsToRemove[i]);
    		// Every DSN starts checked, so pressing OK without changes removes all of them.
    		item.setChecked(true);
    	}
    	
		remember = new Button(mainArea, SWT.CHECK);
		remember.setText(Messages.REMOVE_DSN_DLG_REMEMBER_DECISION.get());
		// The box starts from the stored "dsn.removal" value, the same key the general preference
		// page edits.
		remember.setSelection(DBNavigatorPlugin.getDefault().getPreferenceStore().getBoolean("dsn.removal"));

        return parent;
    }


	/**
	 * Creates the OK and Cancel buttons
	 * 
	 * @param parent The parent composite of the buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}
    

    /**
     * Configures the shell of this dialog with a title to the confirm remove DSN.
     * 
     * @param shell The shell (frame) for this dialog.
     */
    protected void configureShell(Shell shell)
    {  
    	super.configureShell(shell);
        shell.setText(Messages.REMOVE_DSN_DLG_TITLE.get());
    }
    
    /**
     * Returns the initial size of the dialog.
     * 
     * @return The initial size of the dialog.
     */
    protected Point getInitialSize() {
        // 270 pixels wide fits the label wrapped at 250 pixels plus the 10-pixel margin on each
        // side (250 + 2 * 10).
        return new Point(270, 300);
    }
    
    /**
     * Handles presses of the OK button by collecting the checked DSNs,
     * saving the remember preference and closing the dialog.
     */
    protected void okPressed() {
    	// The return code stays CANCEL until super.okPressed sets OK, so an exception while
    	// collecting leaves no OK result.
    	setReturnCode(CANCEL);
    	final int sz = dsnTable.getItemCount();
    	final List items = new LinkedList();
    	for (int i = 0; i < sz; i++) {
    		TableItem item = dsnTable.getItem(i);
    		if (item.getChecked()) {
    			items.add(item.getText());
    		}
    	}
    	// When nothing is checked this is an empty array, and the dialog still closes with OK.
    	dsnsToRemove = (String[]) items.toArray(new String[items.size()]);
		// Saved at once so the preference page and the next dialog see the choice even if the
		// workbench exits uncleanly.
		DBNavigatorPlugin.getDefault().getPreferenceStore().setValue("dsn.removal", remember.getSelection());
		DBNavigatorPlugin.getDefault().savePluginPreferences();
		
    	super.okPressed();
    }

    /**
     * Returns the list of DSNs to be deleted from the system.
     * 
     * @return The list of DSNs to be deleted from the system.
     */
    public String [] getDSNEntriesToRemove() {
    	return dsnsToRemove;	
    }
}
