/*
 * Wizard page that collects a single group name. createContent builds a 30-character field and
 * starts the page incomplete. pageVisible builds the name validator from the database every time
 * the page appears. checkComplete allows completion only while that validator is valid, so it
 * needs pageVisible to have run first. applyPage stores the trimmed name in the wizard's
 * CreateGroupWizardModel.
 */
package com.altevio.psql.utilities.ui.wizards.newgroup;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateGroupWizardPage extends WizardPageExt
{
	private static final String GROUP_PUBLIC = "PUBLIC";

	private Text groupNameTF;
	private DBObjectNameValidator groupValidater;

	public CreateGroupWizardPage(String pageName)
	{
		super(pageName, Messages.NEW_GROUP_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_GROUP_WIZARD_CREATE_PG_DESC.get(), null);
	}

	public CreateGroupWizardPage(String pageName, String title, String description, ImageDescriptor imageDescriptor)
	{
		super(pageName, title, description, imageDescriptor);
	}

	@Override
	public void applyPage()
	{
		CreateGroupWizardModel model = (CreateGroupWizardModel)((WizardExt)this.getWizard()).getModel();

		model.setGroupName(groupNameTF.getText().trim());
	}

	@Override
	public void pageVisible()
	{
		groupNameTF.setFocus();
		try
		{
			IDatabase db = ((DatabaseContextModel) this.getModel()).getDatabase();
			// Checks against the existing groups with the 30 limit; unlike the user page, no
			// disallowed-character list is passed. MASTER and every user name are then added as
			// exclusions.
			groupValidater = new DBObjectNameValidator(groupNameTF, db.getGroups(), 30); // DBObjectName:  30 bytes max
			groupValidater.addExcludeString("MASTER");
			groupValidater.excludeFacetStrings(db.getUsers());
			new WizardPageValidateHandler(this, groupValidater);
		}
		catch (Exception e)
		{
			// On failure a dialog is shown and the error logged, then the wizard shell closes.
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			this.getShell().close();
		}
	}

	@Override
	public void createContent(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.verticalSpacing = 10;
		mainLayout.numColumns = 2;
		mainPanel.setLayout(mainLayout);

		groupNameTF = createLabeledTF(mainPanel, Messages.NEW_GROUP_WIZARD_CREATE_PG_NAME.get(), 30);

		// The page stays incomplete until checkComplete finds the validator valid.
		setPageComplete(false);
	}

	@Override
	public void checkComplete()
	{
		setPageComplete(groupValidater.isValid());
	}

	/**
	 * Unlike the user page's helper, this adds no modify listener to the field; label style 0 is
	 * SWT.NONE.
	 */
	private Text createLabeledTF(Composite parent, String labelText, int limit)
	{
		Label lbl = new Label(parent, 0);
		lbl.setText(labelText);
		Text tf = new TextField(parent, limit);
		((TextField)tf).setTextLimit(limit);
		tf.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return tf;
	}
}
