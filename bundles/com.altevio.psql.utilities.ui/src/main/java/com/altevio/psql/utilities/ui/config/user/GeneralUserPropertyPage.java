/*
 * Lets the user change which group a database user belongs to. createContents stores the user's
 * current group in userGroup and fills the read-only groupCombo with the database's group names in
 * sorted order, selecting the current group. performOk compares the combo text with userGroup and
 * calls alterUserGroup only when they differ. Both fields are shared between the two methods, so
 * performOk depends on createContents having run first.
 */
package com.altevio.psql.utilities.ui.config.user;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GeneralUserPropertyPage extends FieldEditorPropertyPage {

	/**
	 * The group the user had when the page opened, or null if that lookup failed.
	 */
	private String userGroup;

	private Combo groupCombo;

	public GeneralUserPropertyPage() {
		super();
	}

	private Combo createGroupCombo(Composite parent, String labelText) {

		new Label(parent, SWT.NONE).setText(labelText);

		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;

	}

	protected Control createContents(Composite parent) {

		IUser usr = (IUser) getElement();

		try {
			// This is read before the widgets are built so the combo can select it further down.
			this.userGroup = usr.getGroupMembership();
		} catch (Exception e1) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e1);
		}

		Composite composite = getComposite(parent);

		Composite userComposite = createDefaultComposite(composite);

		new Label(userComposite, SWT.NONE).setText(Messages.GENPROP_USER_LABEL+" : "+usr.getName());

		try {
			Composite groupComposite = createDefaultComposite(composite);

			String[] groupNames = usr.getDatabase().getGroups().getNames();

			// Sorts the array in place, so the combo lists groups alphabetically.
			Arrays.sort(groupNames);

			groupCombo = createGroupCombo(groupComposite,
					Messages.NEW_USER_WIZARD_CREATE_PG_GROUP.get());

			groupCombo.removeAll();

			for (int i = 0; i < groupNames.length; i++) {
				groupCombo.add(groupNames[i]);
			}

			// indexOf returns -1 when userGroup is null or not among the names. In that case
			// nothing is selected and the combo text stays empty.
			int defaultIndex = groupCombo.indexOf(userGroup);
			if (defaultIndex >= 0)
				groupCombo.select(defaultIndex);

		} catch (Exception e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}

		noDefaultAndApplyButton();

		return parent;
	}

	protected void performDefaults() {
		// nothing we can do here.
	}

	public boolean performOk() {

		IUser usr = (IUser) getElement();
		String newValue = groupCombo.getText();

		// If the selection is unchanged, no database call is made.
		if (newValue.equals(this.userGroup)) {
			return true;
		}

		try {
			usr.alterUserGroup(newValue);
		} catch (DBException e) {
			// A failed change is reported, but the method still returns true, so the page closes
			// anyway.
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}

		return true;
	}

}
