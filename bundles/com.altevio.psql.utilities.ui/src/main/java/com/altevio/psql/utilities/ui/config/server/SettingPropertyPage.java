/*
 * Builds a property page for one configuration category of a server. A settings form fills the
 * top, and a wrapping read-only text below it shows help for whichever setting the form reports as
 * entered. The form's listener also sets the page's error message and valid state. Restore
 * Defaults, OK and Apply are each passed straight to the form, so loading and storing values is
 * the form's work.
 */
package com.altevio.psql.utilities.ui.config.server;

import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IConfigurationSetting;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.SettingTypeEnum;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.DTISettingsForm;
import com.altevio.psql.utilities.ui.config.properties.DTISettingsFormListener;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SettingPropertyPage extends FieldEditorPropertyPage {
	private static final String SPACE = " ";
	private static final String UNDERSCORE = "_";
	// page id prefix
	private static final String PLUGIN_PREFIX = "com.altevio.psql.utilities.config.";
	// page id for this page
	private String pageId;
	private IConfigurationCategory category;
	private IServer server;
	private Text helpLabel;
	private DTISettingsForm dtiForm;
	/**
	 * Passed unchanged to the settings form when the contents are built.
	 */
	private Set parentSet;

	/**
	 * Read once when the class loads, and shown whenever no setting is entered.
	 */
	private static final String HELP_DEFAULT = Messages.HOVERHELP_DEFAULT_TEXT.get();
	
	/**
	 * Writes to helpLabel, so it relies on createContents having created that text before the form
	 * reports a setting.
	 */
	private DTISettingsFormListener formListener = new DTISettingsFormListener() {

		public void settingEntered(IConfigurationSetting setting) {
			if (setting != null) {
				String helpTextInfo = setting.getHelp();
				// For a LONG setting with a default, the help is wrapped in the default-equals
				// message, with the default value and the help text as its two arguments. Other
				// types show the help text alone.
				if (setting.getType() == SettingTypeEnum.LONG && setting.getDefaultValue() != null) {
					helpTextInfo = Messages.SETTINGS_DEFAULT_EQUALS.get(new String[] { setting.getDefaultValue().toString(), helpTextInfo });
				}
				helpLabel.setText(helpTextInfo);
			} else {
				helpLabel.setText(HELP_DEFAULT);
			}
		}

		public void settingInvalid(IConfigurationSetting setting, String message) {
			SettingPropertyPage.this.setErrorMessage(message);
			// A null message clears the error and makes the page valid; any other message is shown
			// as the error and marks the page invalid, which disables OK.
			SettingPropertyPage.this.setValid(message == null);
		}
	};

	public SettingPropertyPage(IServer server, IConfigurationCategory category, Set thisLevel) {
		super();
		this.category = category;
		this.server = server;
		this.parentSet = thisLevel;
		this.pageId = createPageId(category);
		this.setTitle(category.getName());
	}

	/**
	 * Only spaces are replaced, and other characters are kept. For example, category "Data
	 * Integrity" gives "com.altevio.psql.utilities.config.data_integrity".
	 */
	static String createPageId(IConfigurationCategory category) {
		final StringBuffer ret = new StringBuffer(PLUGIN_PREFIX);
		String name = category.getName();
		// replaceAll reads the space as a regular expression matching one space, so two spaces in
		// a row become two underscores.
		ret.append(name.toLowerCase().replaceAll(SPACE, UNDERSCORE));
		return ret.toString();
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageName() {
		return category.getName();
	}

	protected Control createContents(Composite contents) {
		// The help context id is the fixed prefix followed directly by the category id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents, "com.altevio.psql.utilities.ui.config" + category.getId());
		Composite parent = FieldEditorPropertyPage.getComposite(contents);

		dtiForm = new DTISettingsForm(server, parent, category, parentSet);
		dtiForm.setFormListener(formListener);
		GridData dtiFormLayoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		dtiFormLayoutData.grabExcessVerticalSpace = true;
		dtiForm.setLayoutData(dtiFormLayoutData);
		helpLabel = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
		GridData helpLayoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		// The preferred width for a 200-pixel width hint becomes the width hint. The height is
		// fixed at 40, so the help area keeps the same height whatever text it shows.
		Point pt = helpLabel.computeSize(200, SWT.DEFAULT);
		helpLayoutData.heightHint = 40;
		helpLayoutData.widthHint = pt.x;
		helpLabel.setLayoutData(helpLayoutData);
		helpLabel.setText(HELP_DEFAULT);

		return contents;

	}

	/*
	 * @see DialogPage#performDefaults()
	 */
	public void performDefaults() {
		dtiForm.loadDefaults();
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// OK and Apply both store the form's values and differ only in the flag passed to store.
		dtiForm.store(false);
		return true;
	}

	protected void performApply() {
		dtiForm.store(true);
	}
	
}
