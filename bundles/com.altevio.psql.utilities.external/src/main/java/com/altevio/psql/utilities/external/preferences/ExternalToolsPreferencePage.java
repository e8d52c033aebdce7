/*
 * Keeps the list of custom tools that the external tools pulldown rereads each time it opens. A
 * ListEditor stores only the labels, which ExternalToolsModel joins into one preference string,
 * and the model also receives each tool's location and parameters from ToolDialog. Add and Edit
 * both go through ask, which passes the other labels to the dialog so that a duplicate is refused.
 * Edit replaces the selected row in place. The dialog checks its fields on every change and
 * enables OK only while they pass.
 */
package com.altevio.psql.utilities.external.preferences;

import com.altevio.psql.utilities.external.ExternalToolsModel;
import com.altevio.psql.utilities.external.Messages;
import com.altevio.psql.utilities.external.Plugin;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The user tools of the external tools pull-down: a list of labels kept in the preference
 * "listPreference" through ExternalToolsModel. Add and Edit ask for a tool's label, location and
 * parameters; Remove, Up and Down work on the list.
 */
public class ExternalToolsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Key under which the ListEditor loads and stores the joined label list in the plug-in's
     * store.
     */
    public static final String LIST_PREFERENCE = "listPreference"; //$NON-NLS-1$

    public ExternalToolsPreferencePage()
    {
        super(GRID);
        setPreferenceStore(Plugin.getDefault().getPreferenceStore());
        setDescription(Messages.TOOLS_PREF_DESCRIPTION.get());
    }

    public void init(IWorkbench workbench)
    {
    }

    protected void createFieldEditors()
    {
        addField(new ToolListEditor(getFieldEditorParent()));
    }

    /**
     * The list of labels; the model holds each label's location and parameters.
     */
    private static class ToolListEditor extends ListEditor
    {
        private ExternalToolsModel model = new ExternalToolsModel(false);
        private Button editButton;

        ToolListEditor(Composite parent)
        {
            // An empty label text puts no caption over the list; the page description stands above
            // it instead.
            super(LIST_PREFERENCE, "", parent); //$NON-NLS-1$
        }

        protected String createList(String[] items)
        {
            // The model handles the conversion in both directions, so the stored format is defined
            // in one place.
            return model.createList(items);
        }

        protected String[] parseString(String stringList)
        {
            return model.parseString(stringList);
        }

        protected String getNewInputObject()
        {
            // Starts from a blank tool. When the dialog is cancelled, ask returns null and the
            // ListEditor adds no row.
            return ask(model.new ToolInfo("", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        /**
         * Asks for a tool, starting from the given one, and keeps it in the model; returns its label,
         * or null when cancelled.
         */
        private String ask(ExternalToolsModel.ToolInfo tool)
        {
            // The tool's own label is removed from the comparison list, so keeping the same label
            // while editing stays valid. remove takes out only one occurrence.
            List<String> others = new java.util.ArrayList<String>(Arrays.asList(getList().getItems()));
            others.remove(tool.getLabel());
            ToolDialog dialog = new ToolDialog(getShell(), tool, others);
            if (dialog.open() != Window.OK)
                return null;
            // values holds the label, location and parameters in that order, and is filled only
            // when OK was pressed.
            model.add(model.new ToolInfo(dialog.values[0], dialog.values[1], dialog.values[2]));
            return dialog.values[0];
        }

        public Composite getButtonBoxControl(Composite parent)
        {
            Composite box = super.getButtonBoxControl(parent);
            // The box may be requested more than once. The button is made only the first time, and
            // the dispose listener clears the field so a rebuilt box gets a new button.
            if (editButton == null)
            {
                editButton = new Button(box, SWT.PUSH);
                editButton.setText(Messages.TOOLS_PREF_EDIT.get());
                editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                editButton.addListener(SWT.Selection, e -> edit());
                editButton.addDisposeListener(e -> editButton = null);
                selectionChanged();
            }
            return box;
        }

        private void edit()
        {
            // Edit is enabled only when exactly one row is selected, so this index names that row.
            int index = getList().getSelectionIndex();
            String label = ask(model.getToolInfo(getList().getItem(index)));
            if (label != null)
                getList().setItem(index, label);
        }

        protected void selectionChanged()
        {
            super.selectionChanged();
            // super updates the standard buttons first. The list may not exist yet when this first
            // runs, which is why it is checked for null.
            if (editButton != null)
                editButton.setEnabled(getList() != null && getList().getSelectionCount() == 1);
        }
    }

    /**
     * Label, location and parameters of one tool. OK needs a label no other tool has and a
     * location; no field may hold ',' or ';', which separate the stored list.
     */
    static class ToolDialog extends Dialog
    {
        private final ExternalToolsModel.ToolInfo tool;
        private final List<String> otherLabels;
        private Text[] texts = new Text[3];
        private Label problem;
        String[] values;

        ToolDialog(Shell shell, ExternalToolsModel.ToolInfo tool, List<String> otherLabels)
        {
            super(shell);
            this.tool = tool;
            this.otherLabels = otherLabels;
        }

        protected void configureShell(Shell shell)
        {
            super.configureShell(shell);
            shell.setText(Messages.TOOLS_DIALOG_TITLE.get());
        }

        protected Control createDialogArea(Composite parent)
        {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            String[] labels = { Messages.TOOLS_DIALOG_LABEL.get(), Messages.TOOLS_DIALOG_LOCATION.get(),
                    Messages.TOOLS_DIALOG_PARAMS.get() };
            String[] initial = { tool.getLabel(), tool.getLocation(), tool.getParams() };
            for (int i = 0; i < texts.length; i++)
            {
                new Label(area, SWT.NONE).setText(labels[i]);
                texts[i] = new Text(area, SWT.BORDER);
                texts[i].setText(initial[i]);
                GridData data = new GridData(GridData.FILL_HORIZONTAL);
                data.widthHint = 320;
                texts[i].setLayoutData(data);
                // Each change revalidates. The setText calls above fire this before the buttons
                // exist, and validate returns early in that case.
                texts[i].addModifyListener(e -> validate());
            }
            problem = new Label(area, SWT.NONE);
            problem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            return area;
        }

        protected void createButtonsForButtonBar(Composite parent)
        {
            super.createButtonsForButtonBar(parent);
            // This is the first real check, made now that the OK button exists.
            validate();
        }

        private void validate()
        {
            Button ok = getButton(IDialogConstants.OK_ID);
            if (ok == null)
                return;
            boolean valid = isValid(texts[0].getText(), texts[1].getText(), texts[2].getText(), otherLabels);
            ok.setEnabled(valid);
            problem.setText(valid ? "" : Messages.TOOLS_DIALOG_INVALID.get()); //$NON-NLS-1$
        }

        static boolean isValid(String label, String location, String params, List<String> otherLabels)
        {
            // Worked case: label Editor, location C:\ed.exe and params -a,b give an all string
            // that contains ',', so OK stays disabled. The duplicate test is exact and
            // case-sensitive, and the label is not trimmed for it.
            String all = label + location + params;
            return label.trim().length() > 0 && location.trim().length() > 0 && !otherLabels.contains(label)
                    && all.indexOf(',') < 0 && all.indexOf(';') < 0;
        }

        protected void okPressed()
        {
            // The texts are read before super.okPressed closes the dialog and disposes its
            // widgets.
            values = new String[] { texts[0].getText(), texts[1].getText(), texts[2].getText() };
            super.okPressed();
        }
    }
}
