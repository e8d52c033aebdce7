/*
 * Builds the data grid preference page against the plugin's preference store. It has an integer
 * field for the column width limit, accepted only between 20 and 1000, and a checkbox for showing
 * row numbers. createContents attaches a help context and then defers to the superclass, which
 * creates the field editors. The checkbox lives in its own composite spanning both grid columns.
 */
package com.altevio.ui.preferences;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class DataGridPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	

	
	/**
	 * Also formatted into the error message, so the text shown always matches the range that is
	 * enforced.
	 */
	private static int MIN_COLUMN_WIDTH = 20;
	private static int MAX_COLUMN_WIDTH = 1000;
	
	
	public DataGridPreferencePage() {
		
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Plugin.getDefault().getPreferenceStore());
	}
	

	
	public void init(IWorkbench workbench) {	
		
	}
	
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.altevio.ui.dataGridPrefPage");
		return super.createContents(parent);
	}
	
	
	protected void createFieldEditors() {
		
	    Composite parent = getFieldEditorParent();
	    GridLayout layout = (GridLayout)parent.getLayout();
	    
		IntegerFieldEditor intFieldEditor = new IntegerFieldEditor("datagrid.maxcolumn",
				Messages.DATAGRID_MAX_COLUMN_WIDTH_PREF.get(), parent);
		intFieldEditor.setValidRange(MIN_COLUMN_WIDTH, MAX_COLUMN_WIDTH);
        intFieldEditor.setErrorMessage(Messages.INTEGER_RANGE_ERROR_MSG.get( new Object[]{ new Integer(MIN_COLUMN_WIDTH),  new Integer(MAX_COLUMN_WIDTH) }));	
        
        // A separate composite lets the checkbox take a full row with a fill-layout margin;
        // horizontalSpan 2 stretches it across the label and text columns.
        Composite buttonBox = new Composite(getFieldEditorParent(), SWT.NONE);
        BooleanFieldEditor showRowNumberFieldEditor = new BooleanFieldEditor(
				"datagrid.rownumbers", Messages.DATAGRID_SHOW_ROW_NUMBER_PREF.get(),
				BooleanFieldEditor.DEFAULT, buttonBox);
        
        FillLayout buttonLayout = new FillLayout();
        buttonLayout.marginHeight = 10;
		buttonBox.setLayout(buttonLayout);
        GridData data = new GridData();
		data.horizontalSpan = 2;
		buttonBox.setLayoutData(data);

		// Only editors registered here are loaded from and stored to the preference store.
		addField(intFieldEditor);
		addField(showRowNumberFieldEditor);
	}
	

	
}
