/*
 * Builds the text output preference page on the plugin's preference store, with a description line
 * and three fields. These are a maximum column width limited to 20..5000, a column spacing limited
 * to 1..20, and a truncate checkbox. createContents attaches a help context before the superclass
 * builds the page and calls createFieldEditors. Each integer field gets an error message formatted
 * with its own bounds, and the checkbox sits in a composite spanning both grid columns.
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

public class TextOutputPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	

	
	/**
	 * Used both for setValidRange and for the error text. The two ranges are checked
	 * independently, so the width field rejects 10 while the spacing field accepts it.
	 */
	private static int MIN_COLUMN_WIDTH = 20;
	private static int MAX_COLUMN_WIDTH = 5000;
	
	private static int MIN_COLUMN_SPACING = 1;
	private static int MAX_COLUMN_SPACING = 20;
	
		
	public TextOutputPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.TEXTOUTPUT_PREF_PAGE_DESC.get());
		setPreferenceStore(Plugin.getDefault().getPreferenceStore());
	}
	

	
	public void init(IWorkbench workbench) {	
		
	}
	
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.altevio.ui.dataTextPrefPage");
		return super.createContents(parent);
	}
	
	
	protected void createFieldEditors() {
		
	    Composite parent = getFieldEditorParent();
	    GridLayout layout = (GridLayout)parent.getLayout();
	    
		IntegerFieldEditor intFieldEditor = new IntegerFieldEditor("textoutput.maxcolumn",
				Messages.TEXTOUTPUT_MAX_COLUMN_WIDTH_PREF.get(), parent);
		intFieldEditor.setValidRange(MIN_COLUMN_WIDTH, MAX_COLUMN_WIDTH);
        intFieldEditor.setErrorMessage(Messages.INTEGER_RANGE_ERROR_MSG.get( new Object[]{ new Integer(MIN_COLUMN_WIDTH),  new Integer(MAX_COLUMN_WIDTH) }));	

        IntegerFieldEditor columnSpacingFieldEditor = new IntegerFieldEditor("textoutput.columnspacing",
				Messages.TEXTOUTPUT_COLUMN_SPACING_PREF.get(), parent);
		columnSpacingFieldEditor.setValidRange(MIN_COLUMN_SPACING, MAX_COLUMN_SPACING);
        columnSpacingFieldEditor.setErrorMessage(Messages.INTEGER_RANGE_ERROR_MSG.get( new Object[]{ new Integer(MIN_COLUMN_SPACING),  new Integer(MAX_COLUMN_SPACING) }));	
        
        // The checkbox gets its own composite with a 10 px fill-layout margin, spanning two
        // columns so it takes a full row below the numeric fields.
        Composite buttonBox = new Composite(getFieldEditorParent(), SWT.NONE);
        BooleanFieldEditor truncateFieldEditor = new BooleanFieldEditor(
				"textoutput.truncate", Messages.TEXTOUTPUT_TRUNCATE_PREF.get(),
				BooleanFieldEditor.DEFAULT, buttonBox);
        
        FillLayout buttonLayout = new FillLayout();
        buttonLayout.marginHeight = 10;
		buttonBox.setLayout(buttonLayout);
        GridData data = new GridData();
		data.horizontalSpan = 2;
		buttonBox.setLayoutData(data);

		// Each editor must be added here to be loaded from and saved to the preference store.
		addField(intFieldEditor);
		addField(columnSpacingFieldEditor);
		addField(truncateFieldEditor);			
	}
}
