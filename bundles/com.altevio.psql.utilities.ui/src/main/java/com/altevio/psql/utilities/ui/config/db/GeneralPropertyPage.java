package com.altevio.psql.utilities.ui.config.db;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * a field property page that edits general database features
 */
public class GeneralPropertyPage extends FieldEditorPropertyPage {

	private static final String BOUND_DB = "bd";
	private static final String INTEGRITY_ENFORCED = "ie";
	private boolean defaultBound;
	private boolean defaultIntegrity;	
	private IServerDatabase database;
	private BooleanFieldEditor boundEditor;
	private BooleanFieldEditor integrityEditor;

	private Combo dbEncodingCB;

	protected Control createContents(Composite parent) {  
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.altevio.psql.utilities.ui.dbGeneralPropPage");
		// add workbench help id              		       
		database = (IServerDatabase) getElement();
		// get the database  
		defaultBound = database.isBound();  
		// get default bound  
		defaultIntegrity = database.isIntegrityEnforced();
		// get default integrity

		Composite gp = FieldEditorPropertyPage.getComposite(parent);
		// get composite  
		
		boundEditor = new BooleanFieldEditor(BOUND_DB,Messages.DBPROPS_BOUND_DATABASE.get(),gp);
		// create a check box to edit DB Bound  
		integrityEditor = new BooleanFieldEditor(INTEGRITY_ENFORCED,Messages.DBPROPS_INTEGRITY_ENFORCED.get(),gp);
		// create a check box to edit RI enforcement  
		
		// encoding selection, preselecting the database's current encoding
		Label label= new Label(gp, SWT.NONE);
		label.setText(Messages.NEW_SERVER_WIZARD_CREATE_PG_ENCODING.get()); 
		// An encoding name that is illegal or unsupported here leaves the first entry selected.
		Charset serverEncodingSelection = null;
		try {
			serverEncodingSelection = Charset.forName(database.getEncoding());
		} catch (IllegalArgumentException e) {
		}
		dbEncodingCB = new Combo( gp, SWT.READ_ONLY);   		
		Map charsets = Charset.availableCharsets(); 
		Iterator keys = charsets.keySet().iterator(); 
		// count is the combo index of each entry. If no charset matches, the first entry stays
		// selected.
		int count=0, selectedCharsetId=0;
		while(keys.hasNext()){
			String charsetName = (String) keys.next();
			Charset cs = Charset.forName(charsetName);
			// The combo holds display names, and performOk passes the selected display name to
			// setEncoding.
			dbEncodingCB.add(cs.displayName()); 
			if( cs.equals(serverEncodingSelection) ){
				selectedCharsetId = count; 
			}
	        ++count;  
		}
		dbEncodingCB.select(selectedCharsetId); 

		// This applies the stored check box values; the encoding combo is not reset here.
		performDefaults();
		// perform a default						
		return parent;
	}

	protected void performDefaults() {

		boundEditor.setBooleanValue(this.defaultBound);
		// set the bool value  

		this.integrityEditor.setBooleanValue(this.defaultIntegrity);
		// set the bool value        

	}

	/**
	 * All three values are written on every OK, whether changed or not.
	 */
	public boolean performOk() {

		// get the the current value
		database.setBound(boundEditor.getBooleanValue());
		database.setEnforceIntegrity(this.integrityEditor.getBooleanValue());

		this.database.setEncoding(this.dbEncodingCB.getText());


		return true;
		// indicate it was successful
	}


	private class BooleanFieldEditor extends org.eclipse.jface.preference.BooleanFieldEditor {   

		private Composite parent;
		public BooleanFieldEditor(String name, String labelText, Composite parent) {
			super(name,labelText,parent);
			this.parent = parent;
		}

		public void setBooleanValue(boolean value) {
			// This sets the check box directly, so getBooleanValue in performOk reads back the
			// value set here.
			Button change = getChangeControl(parent);
			change.setSelection(value);
		}

	}

}
