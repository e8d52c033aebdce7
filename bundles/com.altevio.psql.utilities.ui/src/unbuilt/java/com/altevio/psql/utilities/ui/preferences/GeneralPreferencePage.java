package com.altevio.psql.utilities.ui.preferences;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/** 
 * The root preference page container for control of plugin environment.
 * 
 */

public class GeneralPreferencePage extends FieldEditorPreferencePage implements
                IWorkbenchPreferencePage {

	public GeneralPreferencePage() {
		// FLAT lays the field editors out directly without group boxes.
		super(FLAT);

        // Set the preference store
        IPreferenceStore store = DBNavigatorPlugin.getDefault().getPreferenceStore();
        // Uses the plugin store so this page edits the same values RemoveDsnDialog reads and
        // writes.
        setPreferenceStore(store);
	}
	
	public void init (IWorkbench workbench) {}

	/**
	 * Creates the contents of this preference page
	 * 
	 * @param parent the parent composite
	 * @return control that was added to Preferences page
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		return control;
	}


	protected void createFieldEditors() {
		// The editor sits in its own composite so the fill layout can add 10 pixels above and
		// below it.
		Composite composite = new Composite(getFieldEditorParent(), SWT.NONE);
		// The key must stay "dsn.removal" to match the remember box in RemoveDsnDialog.
		BooleanFieldEditor prefDSNRemoval = new BooleanFieldEditor("dsn.removal", Messages.REMOVE_DSN_DLG_REMEMBER_DECISION.get(), BooleanFieldEditor.DEFAULT, composite);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 10;
		composite.setLayout(fillLayout);
		
		GridData gridData = new GridData();
		// Spans two columns so the wrapper composite takes the full width of the field editor
		// grid.
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		// Registering the editor makes the page load, store and restore defaults for
		// "dsn.removal".
		addField(prefDSNRemoval);
	}
}
