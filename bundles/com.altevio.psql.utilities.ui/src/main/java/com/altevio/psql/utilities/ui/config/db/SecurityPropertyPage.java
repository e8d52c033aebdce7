/*
 * Shows a property page for a server database with two tabs: database security (an enable checkbox
 * plus master and confirm password fields) and Btrieve security mode (three radio buttons).
 * createContents builds the database tab first and the Btrieve tab second, so tab index 0 is
 * database security. The database tab connects if needed and shows the editing controls only to
 * the Master user or when security is off; otherwise it shows a label. Apply and OK both run
 * commitChanges, which first pushes any security or password change and then the selected Btrieve
 * mode to the database. Password edits are checked by a modify listener and a validator, and both
 * report into one stored error message that is shown again whenever the database tab is
 * reselected.
 */
package com.altevio.psql.utilities.ui.config.db;

import com.altevio.psql.utilities.core.BtrieveSecurityEnum;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;
import com.altevio.psql.utilities.ui.validators.PasswordStringValidator;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.ui.widgets.InputGrid;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SecurityPropertyPage
        extends FieldEditorPropertyPage implements TextChangeListener {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Compared with the connected user name to decide whether this user may edit database
     * security.
     */
    private static final String MASTER_USER = "Master"; //$NON-NLS-1$
    /**
     * Values of the radio group choices; commitChanges reads the button selections directly and
     * does not use these values.
     */
    private static final String CLASSIC_MODE = "classic"; //$NON-NLS-1$
    private static final String MIXED_MODE = "mixed"; //$NON-NLS-1$
    private static final String DATABASE_MODE = "database"; //$NON-NLS-1$


    private IServerDatabase database;
    private Composite bsecParent;
    private Composite masterComposite;
    private RadioGroupFieldEditor bsec;
    private TabFolder tabFolder;
    private Button dbsecEnable;
    private Text masterPwd;
    private Text confirmPwd;
    /**
     * Last error raised on the database tab, kept so setMessageArea can restore it when the user
     * switches back to tab 0.
     */
    private String dbsecLastErrorMsg;
    private MessageArea bsecMessageArea;

    /**
     * Security state taken to be in effect on the database; commitChanges compares it with the
     * checkbox and updates it only after setSecurity succeeds.
     */
    private boolean isDbSecurityEnabled;
    /**
     * True only when the master composite is shown, which is also the only time dbsecEnable
     * exists, so commitChanges reads the checkbox only under this flag.
     */
    private boolean isMasterUser;

    private Label secDescription; // Text describing the security settings
    /**
     * Index 0 is classic, 1 mixed and 2 database, matching the order of selections and the switch
     * in commitChanges.
     */
    private Button[] secButtons;
    private InputGrid pwdInput; // For passwords

    protected Control createContents(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.dbSecurityPropPage"); //$NON-NLS-1$
        // The page assumes its element is an IServerDatabase; every other method uses this field.
        database = (IServerDatabase) getElement();

        Composite composite = FieldEditorPropertyPage.getComposite(parent);

        // Create folder
        tabFolder = new TabFolder(composite, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.addSelectionListener(new TabSelectionListener());

        // Build order fixes the tab indexes that setMessageArea checks: database tab at 0, Btrieve
        // tab at 1.
        buildDbTab();
        buildBtrieveTab();

        return parent;
    }

    private void buildBtrieveTab() {
        TabItem btrvSecTabItem = new TabItem(tabFolder, SWT.NONE);
        btrvSecTabItem.setText(Messages.BTRVSEC_LABEL.get());

        bsecParent = FieldEditorPropertyPage.createDefaultComposite(tabFolder);

        btrvSecTabItem.setControl(bsecParent);

        String[][] selections = {
                {Messages.BTRVSEC_CLASSIC_MODE.get(), CLASSIC_MODE},
                {Messages.BTRVSEC_MIXED_MODE.get(), MIXED_MODE},
                {Messages.BTRVSEC_DATABASE_MODE.get(), DATABASE_MODE}
        };

        // Build the 3 mode buttons
        bsec = new RadioGroupFieldEditor(
                "btrievesec", //$NON-NLS-1$
                EMPTY_STRING,
                1, selections, bsecParent, false);

        bsecMessageArea = new MessageArea(bsecParent, 15, 20);

        this.secButtons = new Button[3];
        // Relies on the radio box having one button child per selection row, in the same order as
        // selections.
        this.secButtons[0] = (Button) bsec.getRadioBoxControl(bsecParent).getChildren()[0];
        this.secButtons[1] = (Button) bsec.getRadioBoxControl(bsecParent).getChildren()[1];
        this.secButtons[2] = (Button) bsec.getRadioBoxControl(bsecParent).getChildren()[2];

        setSecurityButtonSelections();
    }

    /**
     * Re-enables all buttons, then selects the stored mode. For MIXED or DATABASE, setSecSelection
     * also clears and may disable the other two. For CLASSIC, button 0 is selected only if neither
     * other button is already selected, so a pending user choice survives and nothing is disabled.
     */
    private void setSecurityButtonSelections() {
        enableSecurityButtons();
        BtrieveSecurityEnum mode = database.getBtrieveSecurity();
        if (mode == BtrieveSecurityEnum.CLASSIC && !this.secButtons[1].getSelection() &&
                !this.secButtons[2].getSelection()) {
            this.secButtons[0].setSelection(true);
        } else if (mode == BtrieveSecurityEnum.MIXED) {
            setSecSelection(1);
        } else if (mode == BtrieveSecurityEnum.DATABASE) {
            setSecSelection(2);
        }
    }

    /**
     * Selects one button and clears the rest. The others are disabled when isSecurityEnabled
     * returns true or throws; when it returns false they keep the enabled state set by
     * enableSecurityButtons.
     */
    private void setSecSelection(int mode) {
        this.secButtons[mode].setSelection(true);
        for (int i = 0; i < this.secButtons.length; i++) {
            if (i != mode) {
                this.secButtons[i].setSelection(false);
                try {
                    if (database.isSecurityEnabled())
                        this.secButtons[i].setEnabled(false);
                } catch (Exception e) {
                    // Not logged in so it's not enabled
                    this.secButtons[i].setEnabled(false);
                }
            }
        }
    }

    private void enableSecurityButtons() {
        for (int i = 0; i < this.secButtons.length; i++) {
            this.secButtons[i].setEnabled(true);
        }
    }

    /**
     * Fills the first tab with one of three contents: a not-logged-in notice, a no-rights label
     * for a non-Master user under security, or the master composite.
     */
    private void buildDbTab() {
        TabItem masterUserTabItem = new TabItem(tabFolder, SWT.NONE);
        masterUserTabItem.setText(Messages.DBSEC_LABEL.get());

        try {
            // Tries to connect once; the DBException is ignored because the isConnected check that
            // follows decides what happens.
            if (!database.isConnected()) {
                try {
                    database.connect();
                } catch (DBException e) {
                    // we are checking below
                }
                if (!database.isConnected()) {
                    buildNotLoggedInPage(masterUserTabItem);
                    return;
                }
            }

            // A DBException from here on falls to the outer catch, which shows the not-logged-in
            // page and an error dialog.
            if (database.isSecurityEnabled()) {
                isDbSecurityEnabled = true;
                if (database.getUserName().equals(MASTER_USER)) {
                    isMasterUser = true;
                    // isDbSecurityEnabled is already set, so getMasterComposite pre-fills and
                    // enables the password fields; the checkbox exists only after this call.
                    masterUserTabItem.setControl(getMasterComposite());
                    dbsecEnable.setSelection(true);
                } else {
                    // isMasterUser stays false here, so commitChanges skips the database security
                    // part.
                    Composite parent = FieldEditorPropertyPage.createDefaultComposite(tabFolder);
                    Label label = new Label(parent, SWT.NONE);
                    label.setLayoutData(new GridData(GridData.FILL_BOTH));
                    label.setText(Messages.DBSEC_NO_RIGHTS_LABEL.get());
                    masterUserTabItem.setControl(parent);
                }
            } else {
                // With security off, any connected user gets the master controls.
                isMasterUser = true;
                isDbSecurityEnabled = false;
                masterUserTabItem.setControl(getMasterComposite());
                dbsecEnable.setSelection(false);
            }
        } catch (DBException ex) {
            buildNotLoggedInPage(masterUserTabItem);
            DBNavigatorPlugin.getDefault().showDialogAndLog(ex, Messages.DBSEC_LOGIN_ERR_TITLE.get());
        }
    }

    private void buildNotLoggedInPage(TabItem masterUserTabItem) {
        // Marks security as on, but isMasterUser stays false, so nothing on this tab is committed.
        isDbSecurityEnabled = true;
        Composite tabParent = FieldEditorPropertyPage.createDefaultComposite(tabFolder);
        Label label = new Label(tabParent, SWT.WRAP);
        label.setLayoutData(new GridData(GridData.FILL_BOTH));
        label.setText(Messages.DBSEC_NOT_LOGGED_IN_LABEL.get());
        label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        masterUserTabItem.setControl(tabParent);
    }

    private Composite getMasterComposite() {
        // Built once; later calls return the same composite.
        if (masterComposite == null) {
            masterComposite = new Composite(tabFolder, SWT.NONE);
            masterComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            masterComposite.setLayout(new FormLayout());

            secDescription = new Label(masterComposite, SWT.WRAP);
            secDescription.setText(EMPTY_STRING);
            setFormLocation(secDescription, 10, 20, 400);
            FormData fd = (FormData) secDescription.getLayoutData();
            // Fixes the description's bottom at 50 pixels from the top, above the checkbox placed
            // at 60.
            fd.bottom = new FormAttachment(0, 50);

            dbsecEnable = new Button(masterComposite, SWT.CHECK);
            dbsecEnable.setText(Messages.DBSEC_ENABLE_SECURITY.get());
            dbsecEnable.setVisible(true);
            dbsecEnable.setEnabled(true);
            dbsecEnable.setSelection(false);
            setFormLocation(dbsecEnable, 10, 60, 300);
            dbsecEnable.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // When security is enabled, clear the fields so user must enter password
                    if (dbsecEnable.getSelection()) {
                        masterPwd.setText(EMPTY_STRING);
                        confirmPwd.setText(EMPTY_STRING);
                        masterPwd.setEnabled(true);
                        confirmPwd.setEnabled(true);
                        // Keeps OK blocked until a password is entered and confirmed; setText has
                        // already fired the modify listener.
                        setValid(false);
                        // Re-applies the stored Btrieve mode, which may disable the non-selected
                        // buttons again.
                        setSecurityButtonSelections();
                    } else {
                        masterPwd.setEnabled(false);
                        confirmPwd.setEnabled(false);
                        // setText fires FieldModifyListener, which reports a blank password and
                        // marks the page invalid; the next two calls must come after it to undo
                        // that.
                        masterPwd.setText(EMPTY_STRING);
                        confirmPwd.setText(EMPTY_STRING);
                        setValid(true);
                        setDBSecErrorMessage(null);
                        // With the checkbox cleared, every Btrieve mode can be chosen.
                        enableSecurityButtons();
                    }
                }
            });

            pwdInput = new InputGrid(masterComposite, SWT.NONE);
            FormData fd2 = new FormData();
            // Places the password grid directly below the checkbox.
            fd2.top = new FormAttachment(dbsecEnable, 0, SWT.BOTTOM);
            pwdInput.setLayoutData(fd2);

            masterPwd = pwdInput.createPasswordText(Messages.DBSEC_MASTER_PWD.get(), 30, '*');
            masterPwd.addModifyListener(new FieldModifyListener());
            BaseTextInputValidater validater = new PasswordStringValidator(masterPwd);
            // Only the master field is validated this way; confirmPwd is only compared with it in
            // FieldModifyListener.
            validater.addTextChangedListener(this);

            confirmPwd = pwdInput.createPasswordText(Messages.DBSEC_CONFIRM_PWD.get(), 30, '*');
            confirmPwd.addModifyListener(new FieldModifyListener());

            if (isDbSecurityEnabled) {
                // Pre-filling with the current password lets commitChanges see an unchanged
                // password and skip setSecurity.
                masterPwd.setText(database.getUserPassword());
                confirmPwd.setText(database.getUserPassword());
            }

            masterPwd.setEnabled(isDbSecurityEnabled);
            confirmPwd.setEnabled(isDbSecurityEnabled);

            configureMasterComposite();
        }
        return masterComposite;
    }

    /**
     * Attaches the control to fixed pixel offsets from the parent's top-left; for example (10, 60,
     * 300) gives left 10, top 60 and right edge at 300.
     */
    private void setFormLocation(Control control, int xOffset, int yOffset,
                                 int right) {
        FormData fd = new FormData();
        fd.top = new FormAttachment(0, yOffset);
        fd.right = new FormAttachment(0, right);
        fd.left = new FormAttachment(0, xOffset);
        control.setLayoutData(fd);
    }

    protected void performDefaults() {
        setSecurityButtonSelections();
        // For CLASSIC the buttons are set explicitly, because setSecurityButtonSelections keeps a
        // pending mixed or database choice in that case.
        BtrieveSecurityEnum securityProp = database.getBtrieveSecurity();
        if (securityProp == BtrieveSecurityEnum.CLASSIC) {
            this.secButtons[0].setSelection(true);
            this.secButtons[1].setSelection(false);
            this.secButtons[2].setSelection(false);
        }
    }

    public void performApply() {
        commitChanges();
        if (isMasterUser) {
            // Refreshes the description, since commitChanges may have changed isDbSecurityEnabled.
            configureMasterComposite();
        }
        setSecurityButtonSelections();
        setMessageArea();
    }

    private void configureMasterComposite() {
        if (isDbSecurityEnabled) {
            secDescription.setText(Messages.DBSEC_ENABLED_LABEL.get());
        } else {
            secDescription.setText(Messages.DBSEC_DISABLED_LABEL.get());
        }
    }

    public boolean performOk() {
        // Always true, because commitChanges reports failures in a dialog and still returns true.
        return commitChanges();
    }

    private boolean commitChanges() {
        if (isMasterUser) {
            // Turning security off passes the session's current password; the flag flips only if
            // no exception is thrown.
            if (isDbSecurityEnabled && !dbsecEnable.getSelection()) {
                try {
                    database.setSecurity(database.getUserPassword(), false);
                    isDbSecurityEnabled = false;
                } catch (Exception e) {
                    MessageDialog.openError(getShell(), Messages.DBSEC_ERR_TITLE.get(), e.getLocalizedMessage());
                }
            } else if (dbsecEnable.getSelection()) {
                try {
                    // Change password only if it's not the same
                    if (!isDbSecurityEnabled || (isDbSecurityEnabled && !masterPwd.getText().equals(database.getUserPassword()))) {
                        database.setSecurity(masterPwd.getText(), true);
                        isDbSecurityEnabled = true;
                    }
                } catch (Exception e) {
                    MessageDialog.openError(getShell(), Messages.DBSEC_ERR_TITLE.get(), e.getLocalizedMessage());
                }
            }
        }

        // The first selected button decides the mode; if none is selected, the Btrieve mode is
        // left unchanged.
        for (int i = 0; i < this.secButtons.length; i++) {
            if (this.secButtons[i].getSelection()) {
                switch (i) {
                    case 0:
                        database.setBtrieveSecurity(BtrieveSecurityEnum.CLASSIC);
                        break;
                    case 1:
                        database.setBtrieveSecurity(BtrieveSecurityEnum.MIXED);
                        break;
                    case 2:
                        database.setBtrieveSecurity(BtrieveSecurityEnum.DATABASE);
                        break;
                }
                break;
            }
        }

        return true;
    }

    private void setDBSecErrorMessage(String msg) {
        // Stored so the message can be restored when switching tabs.
        dbsecLastErrorMsg = msg;
        setErrorMessage(dbsecLastErrorMsg);
    }

    public void vetoEventOccurred(VetoEvent event) {
        // Validator callbacks from the master password field feed the same stored error.
        setDBSecErrorMessage(event.getVetoReason());
    }

    public void validationEventOccurred(ValidationEvent event) {
        setDBSecErrorMessage(event.getInvalidReason());
    }

    class TabSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            setMessageArea();
        }
    }

    private void setMessageArea() {
        // Tab 0 restores the database error. On the Btrieve tab the page error is cleared, and a
        // note is shown when button 0 is disabled, which setSecSelection does under active
        // security for a non-classic mode.
        if (tabFolder.getSelectionIndex() == 0) {
            setErrorMessage(dbsecLastErrorMsg);
        } else {
            setErrorMessage(null);
            if (!this.secButtons[0].isEnabled()) {
                bsecMessageArea.setMessage(Messages.BTRVSEC_SECURITY_DISABLED_NOTE.get());
            } else {
                bsecMessageArea.setMessage(null);
            }
            // Re-lays out the parent so the message area resizes to fit its new text.
            bsecMessageArea.getParent().layout();
        }
    }

    private class FieldModifyListener implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            // Runs on edits to either field. A blank master field is checked first, then a
            // mismatch; for example, master "x" with an empty confirm field gives the mismatch
            // error and an invalid page.
            boolean valid = true;

            if (masterPwd.getText().equals(EMPTY_STRING)) {
                setDBSecErrorMessage(Messages.DBSEC_WARN_PWD_BLANK.get());
                valid = false;
            } else if (!masterPwd.getText().equals(confirmPwd.getText())) {
                setDBSecErrorMessage(Messages.DBSEC_WARN_PWD_MISMATCH.get());
                valid = false;
            } else {
                setDBSecErrorMessage(null);
            }
            setValid(valid);
        }
    }
}
