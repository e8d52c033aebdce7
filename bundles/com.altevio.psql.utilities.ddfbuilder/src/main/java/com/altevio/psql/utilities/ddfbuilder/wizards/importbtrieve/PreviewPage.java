package com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve;

import com.altevio.psql.utilities.ddfbuilder.composite.StatComposite;
import com.altevio.psql.utilities.ddfbuilder.wizards.DDFWizardPageExt;
import com.altevio.ui.wizard.WizardExt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the file spec parsed by SourceFilePage for review. Nothing here changes the model.
 */
public class PreviewPage extends DDFWizardPageExt
{
	StatComposite m_fileSpec;

	/**
	* Preview page for the file spec read from the source file
	*
	* @param pageName java.lang.String
	* @param title The title for this page
	* @param description The description for this page
	*/
	public PreviewPage(String pageName,
			String title,
			String description)
	{
		super(
			pageName,
			title,
			description,
			null);
	}

	/**
	* Create the content for this page
	*/
	public void createContent(Composite top)
	{
		m_fileSpec = new StatComposite(top,SWT.NONE,getMetaModel());

		// Starts incomplete, so the wizard cannot finish until this page has been shown.
		setPageComplete(false);
	}

	/**
	* Called when this page becomes visible as a result of a user action
	*/
	public void pageVisible()
	{
		ImportBtrieveXMLWizardModel model = (ImportBtrieveXMLWizardModel)
		((WizardExt)getWizard()).getModel();
		// Reloaded each time the page shows. If the user goes back and picks another source file,
		// the new spec is displayed.
		m_fileSpec.setInput(model.getFileSpec());
		setPageComplete(true);
	}

	/**
	* Nothing to apply on this page.
	*/
	public void applyPage()
	{
	}
}
