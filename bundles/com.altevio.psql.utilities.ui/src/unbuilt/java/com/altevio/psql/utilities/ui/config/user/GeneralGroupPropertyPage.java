/*
 * Shows a read-only page for a group element: its name and a list of all its users. Nothing is
 * editable, so OK just returns true and the Restore Defaults and Apply buttons are removed.
 */
package com.altevio.psql.utilities.ui.config.user;

import com.altevio.psql.utilities.core.IGroup;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class GeneralGroupPropertyPage extends FieldEditorPropertyPage {

	
   /**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite contents) {
		// The element must be an IGroup; another type makes the cast fail.
		IGroup group = (IGroup) this.getElement();
		Composite parent = FieldEditorPropertyPage.getComposite(contents);
		Composite nameComposite = FieldEditorPropertyPage.createDefaultComposite(parent);
		Label nameLabel = new Label(nameComposite, SWT.NONE);
		nameLabel.setText("Group name: " + group.getName());
		Composite labelComposite = FieldEditorPropertyPage.createDefaultComposite(parent);
		Label label = new Label(labelComposite, SWT.NONE);
		label.setText("Users: ");
		// Any exception while listing users is shown in a dialog and logged, and the page is still
		// returned with the group name shown.
		try {
			Composite userComposite = FieldEditorPropertyPage.createDefaultComposite(parent);
			userComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			List userList = new List(userComposite, SWT.BORDER);
			userList.setLayoutData(new GridData(GridData.FILL_BOTH));
			String[] users = group.getAllUsers();
			for (int i = 0; i < users.length; i++) {
				userList.add(users[i]);
			}
		} catch (Exception e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}

		// Called inside createContents, before the page would add its Restore Defaults and Apply
		// buttons.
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
