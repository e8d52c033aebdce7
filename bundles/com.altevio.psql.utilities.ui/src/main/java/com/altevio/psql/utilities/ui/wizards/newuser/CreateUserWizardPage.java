/*
 * Wizard page that collects a new database user's name, a password with its confirmation, and an
 * optional group. createContent builds the fields and registers the page as modify listener on
 * each text field and as change listener on a password validator. The user-name validator and the
 * group list both need the database, so pageVisible rebuilds them every time the page is shown.
 * checkComplete allows completion only when the name validator is valid and the password is
 * non-empty and matches its confirmation, which relies on pageVisible having run first. applyPage
 * copies the trimmed name and password and the raw group text into the wizard's
 * CreateUserWizardModel.
 */
package com.altevio.psql.utilities.ui.wizards.newuser;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IGroupSet;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.validators.PasswordStringValidator;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateUserWizardPage extends WizardPageExt implements ModifyListener, TextChangeListener
{
	/**
	 * Group name left out of the combo, matched without regard to case.
	 */
	private static final String GROUP_PUBLIC = "PUBLIC";

	private Text usernameTF;
	private Text passwordTF;
	private Text confirmTF;
	private Combo groupCombo;

	private DBObjectNameValidator userValidater;

	public CreateUserWizardPage(String pageName)
	{
		super(pageName, Messages.NEW_USER_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_USER_WIZARD_CREATE_PG_DESC.get(), null);
	}

	public CreateUserWizardPage(String pageName, String title, String description, ImageDescriptor imageDescriptor)
	{
		super(pageName, title, description, imageDescriptor);
	}

	@Override
	public void applyPage()
	{
		CreateUserWizardModel model = (CreateUserWizardModel)((WizardExt)this.getWizard()).getModel();

		model.setUserName(usernameTF.getText().trim());
		model.setPassword(passwordTF.getText().trim());
		// Not trimmed; this is the combo's text, which may be the "no group" entry.
		model.setGroupName(groupCombo.getText());
	}

	@Override
	public void pageVisible()
	{
		usernameTF.setFocus();
		populateGroupCombo();
		try
		{
			IDatabase db = ((DatabaseContextModel) this.getModel()).getDatabase();
			// Passes the existing users, the 30 limit and the listed disallowed characters (space
			// included). PUBLIC, MASTER and every group name are then added as exclusions.
			userValidater = new DBObjectNameValidator(usernameTF, db.getUsers(), 30, "/:*?\"<>| "); // DBObjectName:  30 bytes max
			userValidater.addExcludeString("PUBLIC");
			userValidater.addExcludeString("MASTER");
			userValidater.excludeFacetStrings(db.getGroups());
			// A new validator and handler are created on every pageVisible, so each visit to the
			// page builds another pair.
			new WizardPageValidateHandler(this, userValidater);
		}
		catch (Exception e)
		{
			// Here a failure is only logged, without a dialog, and then the wizard shell closes.
			DBNavigatorPlugin.getDefault().log(e);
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

		usernameTF = createLabeledTF(mainPanel, Messages.NEW_USER_WIZARD_CREATE_PG_NAME.get(), 30); // DBObjectName: 30 bytes max
		passwordTF = createLabeledPasswordTF(mainPanel, Messages.NEW_USER_WIZARD_CREATE_PG_PWD.get(), 30);
		// The validator's change events arrive in vetoEventOccurred and validationEventOccurred
		// below.
		new PasswordStringValidator(passwordTF).addTextChangedListener(this);
		confirmTF = createLabeledPasswordTF(mainPanel, Messages.NEW_USER_WIZARD_CREATE_PG_CONFIRM_PWD.get(), 30);
		groupCombo = createGroupCombo(mainPanel, Messages.NEW_USER_WIZARD_CREATE_PG_GROUP.get());
		

		setPageComplete(false);
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		// Any edit in the name, password or confirmation field re-runs checkComplete.
		checkComplete();
	}

	@Override
	public void checkComplete()
	{
		setPageComplete(userValidater.isValid() && isPasswordValid());
	}

	/**
	 * True only for a non-empty trimmed password equal to its trimmed confirmation, and it sets
	 * page messages as a side effect. With password "secret", a confirmation of "sec" gives only
	 * an information message because it is still a prefix. "sex" gives an error. An empty password
	 * returns false and leaves messages untouched.
	 */
	private boolean isPasswordValid()
	{
		boolean rv = false;
		String password = passwordTF.getText().trim();
		String confirmation = confirmTF.getText().trim();

		if(password.length() > 0)
		{
			if(password.equals(confirmation))
			{
				rv = true;
				// A match clears both the error and any information message left by earlier
				// mismatches.
				setErrorMessage(null);
				setMessage(null);
			}
			else if(password.startsWith(confirmation))
			{
				setMessage(Messages.NEW_USER_WIZARD_CREATE_PG_WARN_PWD_MISMATCH.get(), INFORMATION);
			}
			else
			{
				setErrorMessage(Messages.NEW_USER_WIZARD_CREATE_PG_WARN_PWD_MISMATCH.get());
			}
		}
		
		return rv;
	}

	private Text createLabeledPasswordTF(Composite parent, String labelText, int limit)
	{
		Text tf = createLabeledTF(parent, labelText, limit);
		// Same field as createLabeledTF, with the typed characters shown as asterisks.
		tf.setEchoChar('*');
		
		return tf;
	}

	private Text createLabeledTF(Composite parent, String labelText, int limit)
	{
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(labelText);
		Text tf = new TextField(parent, limit);
		((TextField)tf).setTextLimit(limit);
		tf.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Registering the page here is what links all three text fields to modifyText.
		tf.addModifyListener(this);

		return tf;
	}

	/**
	 * Refills the combo from the database's groups while keeping the current text. The "no group"
	 * entry comes first, then every group except PUBLIC. With no group set, the combo is left
	 * unchanged.
	 */
	private void populateGroupCombo()
	{
		try
		{
			WizardExt wizard = (WizardExt)this.getWizard();

			IGroupSet groups = ((CreateUserWizardModel) this.getModel()).getDatabase().getGroups();

			if (groups == null)
				return;

			String selected = groupCombo.getText();
			groupCombo.removeAll();
			groupCombo.add(Messages.NEW_USER_WIZARD_GROUPNONE.get());

			String[] groupNames = groups.getNames();

			for (int i = 0; i < groupNames.length; i++)
				if (!groupNames[i].equalsIgnoreCase(GROUP_PUBLIC))
					groupCombo.add(groupNames[i]);

			// The combo is editable (SWT.NONE), so setText restores the earlier text whether or
			// not it is still listed.
			groupCombo.setText(selected);
		}
		catch (Exception e)
		{
			// Unlike pageVisible's handler, a failure here shows a dialog before logging and
			// closing the shell.
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			this.getShell().close();
		}
	}

	private Combo createGroupCombo(Composite parent, String labelText)
	{
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(labelText);
		// Editable combo: a group name can be typed as well as picked.
		Combo combobox = new Combo(parent, SWT.NONE);
		combobox.add(Messages.NEW_USER_WIZARD_GROUPNONE.get());
		combobox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combobox.select(0);

		return combobox;
	}

	/**
	 * Both password-validator callbacks show the reason carried by the event as the page's error
	 * message.
	 */
	@Override
	public void vetoEventOccurred(VetoEvent e)
	{
		setErrorMessage(e.getVetoReason());
	}

	@Override
	public void validationEventOccurred(ValidationEvent e)
	{
		setErrorMessage(e.getInvalidReason());
	}
}
