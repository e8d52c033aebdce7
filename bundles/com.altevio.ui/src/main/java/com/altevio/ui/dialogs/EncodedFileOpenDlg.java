/*
 * Asks for a file path, typed or picked through a native file dialog, and an encoding from a
 * combo, then hands both back through the getters after OK. The OK button stays disabled while the
 * path is blank. Its state is recomputed on each edit and once when the buttons are created,
 * because the dialog area is built before the button bar. On OK the parent folder of the path goes
 * into the plug-in's preference store and becomes the start folder of the next browse.
 */
package com.altevio.ui.dialogs;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.EncodingUtils;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a file to open and the encoding to read it with. The folder of the chosen file is
 * remembered in the preference filepath.file.open.save.
 */
public class EncodedFileOpenDlg extends Dialog
{
    private static final String LAST_DIR_PREF = "filepath.file.open.save"; //$NON-NLS-1$

    /**
     * Passed unchanged to the FileDialog as its filter list.
     */
    private String[] filterExtensions;
    private Text pathText;
    private Combo encodingCombo;
    private String filePath = ""; //$NON-NLS-1$
    private String fileEncoding = ""; //$NON-NLS-1$

    public EncodedFileOpenDlg(Shell parentShell, String[] filterExtensions)
    {
        super(parentShell);
        this.filterExtensions = filterExtensions;
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.OPEN_FILE_DIALOG_TITLE.get());
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        // Three columns: label, path field and browse button on the first row, then label,
        // encoding combo and an empty filler label on the second.
        area.setLayout(new GridLayout(3, false));

        Label label = new Label(area, SWT.NONE);
        label.setText(Messages.OPEN_FILE_DIALOG_FILE_LABEL.get());
        pathText = new Text(area, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Sized to about 50 average characters of the dialog font.
        data.widthHint = convertWidthInCharsToPixels(50);
        pathText.setLayoutData(data);
        pathText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateOkButton();
            }
        });
        Button browse = new Button(area, SWT.PUSH);
        browse.setText(Messages.OPEN_FILE_DIALOG_BROWSE.get());
        browse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                browse();
            }
        });

        label = new Label(area, SWT.NONE);
        label.setText(Messages.OPEN_FILE_DIALOG_ENCODING_LABEL.get());
        encodingCombo = EncodingUtils.createEncodingsComboCtrl(area, true);
        encodingCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The filler takes the third cell so the grid keeps its rows of three.
        new Label(area, SWT.NONE);
        return area;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // The OK button exists only after super creates it, so this call sets its first state. A
        // dialog that opens with an empty field starts with OK disabled.
        updateOkButton();
    }

    protected void okPressed()
    {
        // Read before super.okPressed closes the dialog, while the widgets still exist. The path
        // is trimmed, so " /data/a.sql " becomes "/data/a.sql"; the encoding is taken as the combo
        // shows it.
        filePath = pathText.getText().trim();
        fileEncoding = encodingCombo.getText();
        // For "/data/a.sql" the folder is "/data". A bare name such as "a.sql" has no parent, so
        // null is returned and the stored folder stays as it was.
        String folder = new File(filePath).getParent();
        if (folder != null)
            getPreferenceStore().setValue(LAST_DIR_PREF, folder);
        super.okPressed();
    }

    /**
     * The chosen file, or "" when the dialog was cancelled.
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * The chosen encoding, or "" when the dialog was cancelled.
     */
    public String getFileEncoding()
    {
        return fileEncoding;
    }

    private void browse()
    {
        FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
        String folder = getPreferenceStore().getString(LAST_DIR_PREF);
        // An empty preference, as when nothing has been saved yet, falls back to the process's
        // working directory.
        dlg.setFilterPath("".equals(folder) ? System.getProperty("user.dir") : folder); //$NON-NLS-1$ //$NON-NLS-2$
        dlg.setFilterExtensions(filterExtensions);
        // open returns null when the user cancels, and the field keeps its text.
        String path = dlg.open();
        if (path != null)
            pathText.setText(path);
    }

    private void updateOkButton()
    {
        Button ok = getButton(IDialogConstants.OK_ID);
        // getButton returns null until the button bar exists, because the modify listener can fire
        // before then.
        if (ok != null)
            ok.setEnabled(pathText.getText().trim().length() > 0);
    }

    private IPreferenceStore getPreferenceStore()
    {
        // This is the UI plug-in's shared store, so the remembered folder is shared by every
        // instance of this dialog.
        return Plugin.getDefault().getPreferenceStore();
    }
}
