/*
 * Preference page for file encoding: a combo sets "fileencoding.default" and a checkbox sets
 * "fileencoding.dialog", both in the plugin's preference store. addEncodingOption builds the combo
 * rows, with the JVM default encoding first and then the listed encodings that pass its checks. It
 * hands the rows to MyComboFieldEditor, which sizes the dropdown so every row shows without
 * scrolling.
 */
package com.altevio.ui.preferences;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FileEncodingPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public FileEncodingPreferencePage() {
		super(GRID);
		setDescription(Messages.FILE_ENCODING_PREF_PAGE_DESC.get());
		setPreferenceStore(Plugin.getDefault().getPreferenceStore());
	}
	

	public void init(IWorkbench workbench) {
	}
	
	@Override
    protected Control createContents(Composite p_composite) {	
	  PlatformUI.getWorkbench().getHelpSystem().setHelp(p_composite, "com.altevio.ui.EncodingPrefPage");
      return super.createContents(p_composite);
    }


	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	protected void createFieldEditors() {

		addEncodingOption();
		
		// OpenFileAction reads this key: true gives the plain SWT file dialog, false gives the
		// dialog that asks for an encoding.
		addField(new  BooleanFieldEditor("fileencoding.dialog", Messages.FILE_ENCODING_DIALOG_PREF.get(), 
				BooleanFieldEditor.DEFAULT, getFieldEditorParent()));
		
	}
	
	private void addEncodingOption() {
		OutputStreamWriter osw = null;
		ByteArrayOutputStream baos = null;
		String strDefEncoding = "";
		
		baos = new ByteArrayOutputStream();
		osw = new OutputStreamWriter(baos);
		// A writer on an in-memory stream reports the JVM default encoding, and Charset.name turns
		// it into the canonical name, e.g. "Cp1252" becomes "windows-1252". PreferenceInitializer
		// derives the default for "fileencoding.default" the same way.
		strDefEncoding = Charset.forName(osw.getEncoding()).name();
		// Always one more than the number of rows filled: row 0 is the default, so it starts at 2,
		// and each added row goes to index nSupportEncoding-1.
		int nSupportEncoding = 2;
				
		// Ten rows is the most that can be filled: the default, at most three of Big5, EUC_JP and
		// Shift_JIS/SJIS, and six UTF entries. Each row uses the same string as label and stored
		// value.
		String[][] values = new String[10][2];
		
		values[0][0] = strDefEncoding;
		values[0][1] = strDefEncoding;
		if (strDefEncoding.compareTo("Big5")!=0 && Charset.isSupported("Big5")) {
			values[nSupportEncoding-1][0] = "Big5";
			values[nSupportEncoding-1][1] = "Big5";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("EUC_JP")!=0 && Charset.isSupported("EUC_JP")) {
			values[nSupportEncoding-1][0] = "EUC_JP";
			values[nSupportEncoding-1][1] = "EUC_JP";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("Shift_JIS")!=0 && Charset.isSupported("Shift_JIS")) {
			values[nSupportEncoding-1][0] = "Shift_JIS";
			values[nSupportEncoding-1][1] = "Shift_JIS";			
			nSupportEncoding++;
		}
		// SJIS is offered only when Shift_JIS is not supported, so the two never both appear.
		if (strDefEncoding.compareTo("SJIS")!=0 && Charset.isSupported("SJIS") && !Charset.isSupported("Shift_JIS")) {
			values[nSupportEncoding-1][0] = "SJIS";
			values[nSupportEncoding-1][1] = "SJIS";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-8")!=0) {
			values[nSupportEncoding-1][0] = "UTF-8";
			values[nSupportEncoding-1][1] = "UTF-8";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-8 with BOM")!=0) {
			values[nSupportEncoding-1][0] = "UTF-8 with BOM";
			values[nSupportEncoding-1][1] = "UTF-8 with BOM";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-16BE")!=0) {
			values[nSupportEncoding-1][0] = "UTF-16BE";
			values[nSupportEncoding-1][1] = "UTF-16BE";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-16BE with BOM")!=0) {
			values[nSupportEncoding-1][0] = "UTF-16BE with BOM";
			values[nSupportEncoding-1][1] = "UTF-16BE with BOM";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-16LE")!=0) {
			values[nSupportEncoding-1][0] = "UTF-16LE";
			values[nSupportEncoding-1][1] = "UTF-16LE";			
			nSupportEncoding++;
		}
		if (strDefEncoding.compareTo("UTF-16LE with BOM")!=0) {
			values[nSupportEncoding-1][0] = "UTF-16LE with BOM";
			values[nSupportEncoding-1][1] = "UTF-16LE with BOM";			
			nSupportEncoding++;
		}
		
		//drop the unfilled rows, the combo does not accept empty entries
		values = Arrays.copyOf(values, nSupportEncoding - 1);
		
		// With default UTF-8 and Big5, EUC_JP and Shift_JIS supported, nSupportEncoding ends at
		// 10, so the combo gets 9 rows with UTF-8 only once, at the top.
		addField(new MyComboFieldEditor("fileencoding.default", Messages.FILE_ENCODING_DEFAULT_PREF.get(),
				values, getFieldEditorParent()));
		
	}
	

	
	private class MyComboFieldEditor extends ComboFieldEditor {
		private int		count = 0;
		
		/**
		 * Set in createControl, which the superclass constructor calls. It has no initializer
		 * because an initializer would run after that constructor and overwrite the value.
		 */
		private GridLayout 	layout;
		
		MyComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
			super(name, labelText, entryNamesAndValues, parent);
			count = entryNamesAndValues.length;
			// The grid is filled here because count is set only on the line before; while
			// createControl runs, count is still zero.
			this.doFillIntoGrid(parent, layout.numColumns);
		}
		
		/**
		 * Only sets up the layout; the grid is filled in the constructor
		 * once the number of items is known.
		 */
		@Override
		protected void createControl(Composite parent) {
			layout = new GridLayout();
			layout.numColumns = this.getNumberOfControls();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 8;
			parent.setLayout(layout);
		}

		@Override
		protected void doFillIntoGrid(Composite parent, int numColumns) {
			super.doFillIntoGrid(parent, numColumns);
			Control[] cons = parent.getChildren();
			// Only the first Combo among the parent's children gets count visible items.
			for (Control con : cons) {
				if (con instanceof Combo) {
					((Combo) con).setVisibleItemCount(count);
					break;
				}
			}
		}
		
	}	

}
