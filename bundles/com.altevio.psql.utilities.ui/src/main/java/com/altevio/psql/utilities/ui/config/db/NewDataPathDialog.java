/*
 * Modal prompt for a data directory. createDialogArea lays out a label, a text and a browse button
 * in three columns, and okPressed checks the trimmed entry against the given set before the dialog
 * closes. The caller reads getDataPath after open returns.
 */
package com.altevio.psql.utilities.ui.config.db;

import com.altevio.psql.utilities.ui.Messages;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a data directory to add to a database. A directory the database has already (compared
 * in upper case) is refused and the dialog stays open.
 */
public class NewDataPathDialog extends Dialog
{
    /**
     * May be null, in which case no entry is refused.
     */
    private Set<String> existingPaths;
    private Text pathText;
    /**
     * Assigned only when OK passes the duplicate check.
     */
    private String dataPath;

    /**
     * @param existingPaths the database's data directories, in upper case
     */
    public NewDataPathDialog(Shell parentShell, Set<String> existingPaths)
    {
        super(parentShell);
        this.existingPaths = existingPaths;
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.NEW_DATA_PATH_DLG_TITLE.get());
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(3, false));
        new Label(composite, SWT.NONE).setText(Messages.NEW_DATA_PATH_DLG_PATH.get());
        pathText = new Text(composite, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Keeps the text field from opening narrow, at 300 pixels wide.
        data.widthHint = 300;
        pathText.setLayoutData(data);
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText(Messages.EI_WIZARD_BROWSE_LABEL.get());
        browse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                // The directory browser starts at whatever has been typed so far.
                dialog.setFilterPath(pathText.getText());
                String path = dialog.open();
                // Null means the user cancelled the browser, so the typed text is kept.
                if (path != null)
                    pathText.setText(path);
            }
        });
        return composite;
    }

    protected void okPressed()
    {
        // Trimming keeps surrounding spaces from defeating the duplicate check and from being
        // stored.
        String path = pathText.getText().trim();
        // For example, with the set holding "C:\DATA", an entry of " c:\data " trims to "c:\data",
        // whose upper case matches, so it is refused; an accepted path keeps the case the user
        // typed.
        if (existingPaths != null && existingPaths.contains(path.toUpperCase()))
        {
            MessageDialog.openError(getShell(), Messages.DIALOGS_ERROR_PATH.get(), Messages.NEW_DATA_PATH_DLG_EXISTS.get(path));
            // Returning before super.okPressed keeps the dialog open and leaves dataPath
            // unchanged.
            return;
        }
        dataPath = path;
        super.okPressed();
    }

    /**
     * The directory entered, or null when the dialog was cancelled.
     */
    public String getDataPath()
    {
        return dataPath;
    }
}
