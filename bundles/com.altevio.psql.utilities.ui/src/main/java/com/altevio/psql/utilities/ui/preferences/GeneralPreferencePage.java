package com.altevio.psql.utilities.ui.preferences;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.help.HelpContexts;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, 
 * we can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify general preferences for the 
 * workbench. 
 */
public class GeneralPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage
{
	//
	// final constants
	//

	/**
	 * Preference key: whether sql code editors should show
	 * the database select dialog
	 */
	public final static String SHOW_DB_SELECT_DLG = "pref.sql.show_db_dlg";

	/**
	 * Constructor.
	 */
	public GeneralPreferencePage()
	{
		// GRID lines up the labels and controls of all field editors in shared columns.
		super(GRID);
		// The store is set in the constructor, before createFieldEditors runs, so the editors load
		// and save against the plugin's store.
		setPreferenceStore(DBNavigatorPlugin.getDefault().getPreferenceStore());
	}

	//
	//IWorkbenchPreferencePage methods
	//

	/**
	 * Implementation of IWorkbenchPreferencePage.
	 */
	public void init(IWorkbench workbench)
	{
	}

	//
	//overridden PreferencePage methods
	//

	/**
	 * Attaches the context sensitive help to the page contents.
	 */
	protected Control createContents(Composite parent)
	{
		//context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HelpContexts.CTX_DB_GENERAL_PROP_PAGE);
	
		// Help is set on the parent before the superclass fills it. F1 on a child with no help of
		// its own goes up to this topic.
		return super.createContents(parent);
	}

	//
	//overridden FieldEditorPreferencePage methods
	//

	/**
	 * Creates the field editors. Field editors are abstractions of the common 
	 * GUI blocks needed to manipulate various types of preferences. Each field 
	 * editor knows how to save and restore itself.
	 */
	protected void createFieldEditors()
	{
		// The key is a literal rather than a constant, so any code that reads this preference must
		// use exactly "dsn.removal".
		addField(
			new BooleanFieldEditor(
				"dsn.removal",
				Messages.REMOVE_DSN_DLG_REMEMBER_DECISION.get(),
				BooleanFieldEditor.DEFAULT,
				getFieldEditorParent()));

		// This constructor gives the same DEFAULT checkbox style as the editor above.
		addField(
			new BooleanFieldEditor(
				SHOW_DB_SELECT_DLG,
				Messages.PREF_SHOW_DB_DLG.get(),
				getFieldEditorParent()));
	}
}
