package com.altevio.psql.utilities.ui.preferences;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace
 * that allows us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs
 * to the main plug-in class. That way, preferences can be accessed directly via the preference store.
 */

public class DefragmenterPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage
{
    /**
     * Uses the plug-in's preference store, the same one PreferenceInitializer fills, so Restore
     * Defaults on this page shows the values set there.
     */
    public DefragmenterPreferencePage()
    {
        // GRID puts each field editor on its own row of a grid sized to the widest editor.
        super(GRID);
        setPreferenceStore(DBNavigatorPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Nothing to do here; the preference store is already set in the constructor.
     */
    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Registers the help context on the page parent so F1 opens this page's help topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.DefragPrefPage"); //$NON-NLS-1$
        return super.createContents(parent);
    }

    /**
     * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to
     * manipulate various types of preferences. Each field editor knows how to save and restore itself.
     */
    protected void createFieldEditors()
    {
        // Each key must match a key given a default in PreferenceInitializer; without one the
        // checkbox starts and resets to false.
        addField(new BooleanFieldEditor("monitor.save.window.state", //$NON-NLS-1$
                Messages.DEFRAG_SAVE_STATE_PREF_TEXT.get(), BooleanFieldEditor.DEFAULT,
                getFieldEditorParent()));

        addField(new BooleanFieldEditor("defrag.skipped.actions.dialog.donot.show.again", //$NON-NLS-1$
                Messages.DEFRAG_DONT_SHOW_SKIPPED_ACTIONS_PREF_TEXT.get(), BooleanFieldEditor.DEFAULT,
                getFieldEditorParent()));

        addField(new BooleanFieldEditor("defrag.cancel.confirm.dialog.donot.show.again", //$NON-NLS-1$
                Messages.DEFRAG_DONT_SHOW_CANCEL_DEFRAG_CONFIRM_PREF_TEXT.get(),
                BooleanFieldEditor.DEFAULT, getFieldEditorParent()));
    }
}
