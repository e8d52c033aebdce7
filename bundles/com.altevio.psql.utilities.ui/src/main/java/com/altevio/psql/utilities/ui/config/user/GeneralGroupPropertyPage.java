/*
 * Shows a read-only property page for a database group, taken from getElement() as an IGroup. It
 * displays the group's name, then either a bordered list of the group's users or, for the PUBLIC
 * group, a note added to the users label in place of a list. The page has no Default or Apply
 * buttons, and performOk saves nothing.
 */
package com.altevio.psql.utilities.ui.config.user;

import com.altevio.psql.utilities.core.IGroup;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class GeneralGroupPropertyPage extends FieldEditorPropertyPage {

	// the PUBLIC group has no explicit member list
	private static final String GROUP_PUBLIC = "PUBLIC";

	public GeneralGroupPropertyPage() {
		super();
	}

	protected Control createContents(Composite parent) {

		// The page's element must be an IGroup, or this cast throws ClassCastException.
		IGroup group = (IGroup) getElement();

		Composite composite = getComposite(parent);

		Composite groupComposite = createDefaultComposite(composite);
		new Label(groupComposite, SWT.NONE).setText(Messages.GENPROP_GROUP_LABEL.get()
		+": "+group.getName());		
		
		Composite userComposite = createDefaultComposite(composite);
		Label label = new Label(userComposite, SWT.NONE);
		label.setText(Messages.GENPROP_USER_LABEL.get()+": ");

		try {

			Composite listComposite = createDefaultComposite(composite);

			listComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

			// The comparison ignores case, so a group named "public" also gets the label note and
			// no list.
			if (!group.getName().equalsIgnoreCase(GROUP_PUBLIC)) {

				List list = new List(listComposite, SWT.BORDER);
				list.setLayoutData(new GridData(GridData.FILL_BOTH));
				String[] users = group.getAllUsers();
				for (int i = 0; i < users.length; i++) {
					list.add(users[i]);
				}

				// An empty group shows a placeholder entry so the list is not left blank.
				if (users.length == 0) {
					list.add(Messages.NEW_USER_WIZARD_GROUPNONE.get());
				}

			} else {
				label.setText(label.getText()+ 
						Messages.GENPROP_GROUP_PUBLIC_USERS.get());
			}

		} catch (Exception e) {
			// If fetching the users fails, the error is shown and logged, and the labels already
			// built stay on the page.
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}

		noDefaultAndApplyButton();

		return parent;
	}

	protected void performDefaults() {
		// nothing we can do here.
	}

	/**
	 * Nothing on this page is editable, so OK always succeeds and closes the page.
	 */
	public boolean performOk() {
		return true;
	}
}
