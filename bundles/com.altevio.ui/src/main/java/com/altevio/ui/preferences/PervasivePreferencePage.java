/*
 * Builds an informational page with nothing to edit. An image sits in the first column spanning
 * eight rows, and beside it is a column of text labels, one of them showing the core plugin's
 * version. The constructor removes the Defaults and Apply buttons. createContents replaces the
 * superclass version without calling it, so the field-editor area is never built and
 * createFieldEditors stays empty.
 */
package com.altevio.ui.preferences;

import com.altevio.core.CorePlugin;
import com.altevio.ui.Plugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PervasivePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	private Label imageLabel;
	
	public PervasivePreferencePage() {
		super(FieldEditorPreferencePage.GRID);	
		noDefaultAndApplyButton();
	}
	
	public void init(IWorkbench workbench) {	
		
	}
	
	protected Control createContents(Composite parent) {
		GridLayout layout = (GridLayout) parent.getLayout();
		// Two columns put the image on the left and each label in the right column.
		layout.numColumns = 2;

		imageLabel = new Label(parent, SWT.NULL);
		imageLabel.setImage(Plugin.getDefault().getImageRegistry().get("pref_intro"));
		GridData data = new GridData();
		// Spanning eight rows keeps the image beside the whole stack of labels in the second
		// column.
		data.verticalSpan = 8;
		imageLabel.setLayoutData(data);

		Label label = new Label(parent, SWT.NULL);
		label.setText("Pervasive.SQL 9.0"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		label = new Label(parent, SWT.NULL);
		// The build text is read from the core plugin when the page's contents are created.
		label.setText("Build: " + CorePlugin.getDefault().getVersion());
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
			
		label = new Label(parent, SWT.NULL);
		label.setText("\u00a9 2005 Example Software Inc.");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		label = new Label(parent, SWT.NULL);
		label.setText("100 Example Street");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		label = new Label(parent, SWT.NULL);
		label.setText("Springfield, ST 00000");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		label = new Label(parent, SWT.NULL);
		label.setText("1-800-555-0100");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));
		
		label = new Label(parent, SWT.NULL);
		label.setText("www.vendor.example");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));

		// Returns the parent itself as the page control rather than a new composite.
		return parent;
	}
	

	/**
	 * Empty because createContents builds the whole page itself.
	 */
	protected void createFieldEditors() {
		
	}
	
}
