/*
 * Read-only wizard page that shows the XML held in the shared model before it is written.
 * createContent builds a wrapping, non-editable text area and leaves the page incomplete.
 * pageVisible fills the area from the model and completes the page only when both metadata and XML
 * are present.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.exportbtrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PreviewPage extends WizardPageExt
{
	StyledText m_text;
 
	
	public PreviewPage( String name, String title, String description )
	{
		super ( name, title, description, null );
	}

	public void createContent( Composite parent )
	{
		parent.setLayout ( new GridLayout ( 1, true ) );
		m_text = new StyledText ( parent, SWT.V_SCROLL | SWT.H_SCROLL );
		m_text.setLayoutData( new GridData ( SWT.FILL, SWT.FILL, true, true ) );
		m_text.setWordWrap(true);
		m_text.setEditable( false );
		setPageComplete ( false );
	}
 
	public void pageVisible()
	{
		ExportBtrieveXMLWizardModel model = (ExportBtrieveXMLWizardModel) ((WizardExt) getWizard()).getModel();
		if ( model.getMetaData() == null || model.getXML() == null )
		{
			setPageComplete ( false );
			return;
		}
		// For database Demo and table Orders, the description is the schema label followed by " -
		// Demo.Orders".
		setDescription ( Messages.ExportBtrvWizard_BtrvSchema + " - " + model.getMetaData().getDatabase().getName() + "." + model.getMetaData().getTableName() );
		m_text.setText( model.getXML() );
		setPageComplete ( true );
	}


	/**
	 * Nothing to store, since the page only displays model data.
	 */
	public void applyPage()
	{
	}
}
