/*
 * Shows a read-only page for a user element with its name and the group it belongs to. Nothing can
 * be changed, so OK just returns true and the Restore Defaults and Apply buttons are removed.
 */
package com.altevio.psql.utilities.ui.config.user;

import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GeneralUserPropertyPage extends FieldEditorPropertyPage {
   /**
    * Shown as the group name when the lookup fails or returns null.
    */
   private static final String GRP_NONE = "<none>";

/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite contents) {
		IUser user = (IUser) this.getElement();
		Composite parent = FieldEditorPropertyPage.getComposite(contents);
		Composite nameComp = FieldEditorPropertyPage.createDefaultComposite(parent);
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText("User name: " + user.getName());
		Composite groupComp = FieldEditorPropertyPage.createDefaultComposite(parent);
		Label groupLabel = null;
		String group = null;
		// A failed lookup is shown in a dialog and logged, leaving group null so the page still
		// builds with the none label.
		try {
			group = user.getGroupMembership();
		} catch (Exception e) {
		   DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		if (group != null) {
			groupLabel = new Label(groupComp, SWT.NONE);
			groupLabel.setText("Group name: " + group);
		} else {
			groupLabel = new Label(groupComp, SWT.NONE);
			groupLabel.setText("Group name: " + GRP_NONE);
		}
		this.noDefaultAndApplyButton();
		return contents;
	}

   protected void performDefaults() {

   }

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		return true;
	}
}
