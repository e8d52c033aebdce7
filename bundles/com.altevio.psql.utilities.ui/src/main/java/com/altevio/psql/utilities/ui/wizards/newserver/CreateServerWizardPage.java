/*
 * Single wizard page that collects a server name and a character encoding. createContent lays out
 * a two-column grid with a 20-character name field and a read-only combo listing every charset the
 * JVM reports, with the platform default preselected. It attaches a name validator through
 * WizardPageValidateHandler and starts the page incomplete. checkComplete then allows completion
 * only while that validator is valid, and applyPage copies the trimmed name and encoding into the
 * wizard's CreateServerWizardModel.
 */
package com.altevio.psql.utilities.ui.wizards.newserver;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateServerWizardPage extends WizardPageExt
{
	private Text serverNameTF;
	private ServerTextFieldValidater serverNameValidater;
	private Combo serverEncodingCB;

	public CreateServerWizardPage(String pageName)
	{
		super(pageName, Messages.NEW_SERVER_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_SERVER_WIZARD_CREATE_PG_DESC.get(), null);
	}

	public CreateServerWizardPage(String pageName, String title, String description, ImageDescriptor imageDescriptor)
	{
		super(pageName, title, description, imageDescriptor);
	}

	@Override
	public void applyPage()
	{
		CreateServerWizardModel model = (CreateServerWizardModel)((WizardExt)this.getWizard()).getModel();

		// Trimmed before storing, so surrounding spaces typed in the field never reach the model.
		model.setServerName(serverNameTF.getText().trim());
		// The combo holds charset display names, so the model receives the display name of the
		// chosen charset.
		model.setServerEncoding(serverEncodingCB.getText().trim());
	}

	@Override
	public void pageVisible()
	{
		serverNameTF.setFocus();
	}

	@Override
	public void createContent(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainPanel.setLayout(mainLayout);

		Label lbl = new Label(mainPanel, SWT.NONE);
		lbl.setText(Messages.NEW_SERVER_WIZARD_CREATE_PG_NAME.get());
		serverNameTF = new TextField(mainPanel, 20);
		((TextField) serverNameTF).setTextLimit(20);

		lbl = new Label(mainPanel, SWT.NONE);
		lbl.setText(Messages.NEW_SERVER_WIZARD_CREATE_PG_ENCODING.get());

		lbl = null;
		String default_encoding;
		try
		{
			// An OutputStreamWriter built without an explicit charset uses the platform default,
			// so getEncoding reports that default's name; any failure falls back to US-ASCII.
			OutputStreamWriter writter = new OutputStreamWriter(new ByteArrayOutputStream());
			default_encoding = writter.getEncoding();
		}
		catch (Exception e)
		{
			default_encoding = "US-ASCII";
		}
		// forName turns the reported name back into a Charset so it can be compared with each
		// available charset below.
		Charset defaultCharset = Charset.forName(default_encoding);
		serverEncodingCB = new Combo(mainPanel, SWT.READ_ONLY);
		// If no available charset equals the default, index 0 (the first entry listed) stays
		// selected.
		int selectedIndex = 0;
		int i = 0;
		for (String encoding : Charset.availableCharsets().keySet())
		{
			Charset charset = Charset.forName(encoding);
			serverEncodingCB.add(charset.displayName());
			if (defaultCharset.equals(charset))
				selectedIndex = i;
			++i;
		}
		serverEncodingCB.select(selectedIndex);

		try
		{
			serverNameValidater = new ServerTextFieldValidater((TextField)serverNameTF);
			new WizardPageValidateHandler(this, serverNameValidater);
		}
		catch (CoreException e)
		{
			setErrorMessage(e.getLocalizedMessage());
		}

		// The page starts incomplete until checkComplete sees a valid name.
		setPageComplete(false);
	}

	@Override
	public void checkComplete()
	{
		setPageComplete(serverNameValidater.isValid());
	}
}
