package com.altevio.psql.utilities.sqleditor.preferences;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * SqlEditor plugin specific preferences
 */
public class SqlEditorPreferencePage extends FieldEditorPreferencePage
        implements
            IWorkbenchPreferencePage {

    /**
     * The outline word count preference key
     */
    public static final String OUTLINE_WORD_COUNT = "pref.outline.word.count"; //$NON-NLS-1$

    /*
     * The max size that a varchar column can be for it to be retrievable in a query.
     */
    public static final String MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE_KEY = "max.varlength.column.retrieve.size";

    /**
     * GRID lays editors out in columns. Values are read from and saved to the plugin's own
     * preference store.
     */
    public SqlEditorPreferencePage() {
        super(GRID);
        IPreferenceStore store = SqlEditorPlugin.getDefault()
                .getPreferenceStore();
        setPreferenceStore(store);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    @Override
	public void createFieldEditors() {
        // The help context is attached to the parent of the field editor area, so it covers the
        // whole page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getFieldEditorParent().getParent(),
                "com.altevio.psql.utilities.ui.sqlEditorPrefPage"); //$NON-NLS-1$        
        // Only the outline word count is editable here. MAX_VAR_LENGTH_COLUMN_RETRIEVE_SIZE_KEY
        // has no field on this page.
        addField(new IntegerFieldEditor(OUTLINE_WORD_COUNT,
                Messages.PREF_OUTLINE_WORD_COUNT.get(),
                getFieldEditorParent()));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {

    }

}
