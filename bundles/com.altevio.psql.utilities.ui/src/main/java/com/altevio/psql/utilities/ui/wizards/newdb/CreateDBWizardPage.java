/*
 * Builds the form for a new database and decides when it is complete. pageVisible creates a
 * DBObjectNameValidator for the name field against the databases of the model's server. Each path
 * edit re-runs checkComplete, which completes the page only when the name is valid and non-blank
 * and a location is given. applyPage then copies every control into the CreateDBWizardModel. The
 * open mode combo is enabled only while the DSN box is checked. The encoding combo starts on the
 * server's charset when the runtime knows it.
 */
package com.altevio.psql.utilities.ui.wizards.newdb;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardPageExt;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for the new database's name, location and options. A name of a database the server already
 * has, or no location, leaves the page incomplete.
 */
public class CreateDBWizardPage extends WizardPageExt
{
    private Text nameTF;
    private Text pathTF;
    private Button boundCB;
    private Button riCB;
    private Button ddfCB;
    private Button longMetaCB;
    private Button dsnCB;
    private Combo openModeCombo;
    private Combo encodingCombo;
    private Button autoTransCB;
    /**
     * Filled once from Charset.availableCharsets, whose keys are canonical names in sorted order.
     * The encoding combo's items come from this list in the same order, so a charset's position
     * here is its combo index; pageVisible relies on this with indexOf.
     */
    private List<String> charsets = new ArrayList<String>(Charset.availableCharsets().keySet());
    /**
     * Null until pageVisible builds it, and checkComplete treats null as an invalid name.
     */
    private DBObjectNameValidator nameValidater;

    public CreateDBWizardPage(String pageName)
    {
        super(pageName, Messages.NEW_DB_WIZARD_CREATE_PG_TITLE.get(), Messages.NEW_DB_WIZARD_CREATE_PG_DESC.get(), null);
    }

    public void createContent(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(3, false));
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(panel, SWT.NONE).setText(Messages.NEW_DB_WIZARD_CREATE_PG_NAME.get());
        nameTF = new TextField(panel, DBObjectNameValidator.MAXLENGTH);
        nameTF.setLayoutData(span(2));

        new Label(panel, SWT.NONE).setText(Messages.NEW_DB_WIZARD_CREATE_PG_PATH.get());
        pathTF = new Text(panel, SWT.BORDER);
        pathTF.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each edit of the location re-runs checkComplete, so completeness follows the path field
        // as it changes.
        pathTF.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                checkComplete();
            }
        });
        Button browse = new Button(panel, SWT.PUSH);
        browse.setText(Messages.EI_WIZARD_BROWSE_LABEL.get());
        browse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                dialog.setFilterPath(pathTF.getText());
                // open returns null on cancel, which leaves the field as it was. Setting the text
                // fires the modify listener and so re-runs checkComplete.
                String path = dialog.open();
                if (path != null)
                    pathTF.setText(path);
            }
        });

        boundCB = check(panel, Messages.DBPROPS_BOUND_DATABASE.get(), false);
        riCB = check(panel, Messages.DBPROPS_INTEGRITY_ENFORCED.get(), false);
        ddfCB = check(panel, Messages.NEW_DB_WIZARD_CREATE_PG_DDF.get(), true);
        longMetaCB = check(panel, Messages.NEW_DB_WIZARD_CREATE_PG_LONG_METADATA.get(), false);
        dsnCB = check(panel, Messages.NEW_DB_WIZARD_CREATE_PG_DSN.get(), false);

        new Label(panel, SWT.NONE).setText(Messages.NEW_DB_WIZARD_CREATE_PG_OPEN_MODE.get());
        openModeCombo = new Combo(panel, SWT.READ_ONLY);
        // index = IServer.OPEN_MODE_NORMAL, _ACCELERATED, _READONLY, _EXCLUSIVE
        openModeCombo.setItems(Messages.NEW_DB_WIZARD_CREATE_PG_OPEN_MODES.get().split(",")); //$NON-NLS-1$
        // Selecting by the constant works only because the items are in IServer's open mode order.
        openModeCombo.select(IServer.OPEN_MODE_NORMAL);
        openModeCombo.setLayoutData(span(2));
        // Starts disabled because the DSN box starts unchecked. The listener below keeps the two
        // in step.
        openModeCombo.setEnabled(false);
        dsnCB.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                openModeCombo.setEnabled(dsnCB.getSelection());
            }
        });

        new Label(panel, SWT.NONE).setText(Messages.NEW_SERVER_WIZARD_CREATE_PG_ENCODING.get());
        encodingCombo = new Combo(panel, SWT.READ_ONLY);
        // No item is selected at first, so getSelectionIndex is -1 until pageVisible or the user
        // picks one.
        encodingCombo.setItems(charsets.toArray(new String[charsets.size()]));
        encodingCombo.setLayoutData(span(2));
        autoTransCB = check(panel, Messages.NEW_DB_WIZARD_CREATE_PG_AUTO_TRANSLATION.get(), false);

        // Only checkComplete, run from pageVisible and path edits, can complete the page.
        setPageComplete(false);
    }

    /**
     * The name may not be one of the databases of the server chosen for the wizard; the encoding
     * starts as the server's.
     */
    public void pageVisible()
    {
        // The model must already hold a server: getEncoding below is called outside the try.
        IServer server = ((CreateDBWizardModel) getModel()).getServer();
        // Any validator from an earlier visit is detached from the name field, and a new one is
        // built against the databases of the server now in the model.
        if (nameValidater != null)
            nameValidater.setTextField(null);
        try
        {
            // The last argument lists the characters a database name may not contain.
            nameValidater = new DBObjectNameValidator(nameTF, server.getDatabases(), DBObjectNameValidator.MAXLENGTH, "/:*?\"<>|; "); //$NON-NLS-1$
            new WizardPageValidateHandler(this, nameValidater);
        }
        catch (Exception e)
        {
            // If this fails on the first visit, nameValidater stays null and checkComplete keeps
            // the page incomplete.
            DBNavigatorPlugin.getDefault().showDialogAndLog(e);
        }
        // Only when nothing is selected yet, so a charset the user picked survives later visits.
        if (encodingCombo.getSelectionIndex() < 0 && server.getEncoding() != null)
        {
            try
            {
                // forName resolves an alias to the canonical name that availableCharsets uses, so
                // "utf8" finds "UTF-8". If indexOf gives -1, SWT ignores the out-of-range select.
                encodingCombo.select(charsets.indexOf(Charset.forName(server.getEncoding()).name()));
            }
            catch (IllegalArgumentException e)
            {
                // encoding unknown to this runtime: it stays unselected
            }
        }
        nameTF.setFocus();
        checkComplete();
    }

    public void checkComplete()
    {
        // Without a validator the name counts as invalid, and so does a name that is blank after
        // trimming.
        boolean nameValid = nameValidater != null && nameValidater.isValid() && nameTF.getText().trim().length() > 0;
        boolean pathGiven = pathTF.getText().trim().length() > 0;
        // The missing-path error is shown only once the name is valid. Otherwise the validator's
        // message is left in place.
        if (nameValid && !pathGiven)
            setErrorMessage(Messages.NEW_DB_WIZARD_CREATE_PG_PATH_MISSING.get());
        else if (nameValid)
            setErrorMessage(null);
        setPageComplete(nameValid && pathGiven);
    }

    public void applyPage()
    {
        CreateDBWizardModel model = (CreateDBWizardModel) getModel();
        model.setDatabaseName(nameTF.getText().trim());
        model.setDatabasePath(pathTF.getText().trim());
        model.setBound(boundCB.getSelection());
        model.setRIEnforced(riCB.getSelection());
        model.setCreateDDF(ddfCB.getSelection());
        model.setLongMetaData(longMetaCB.getSelection());
        model.setCreateDSN(dsnCB.getSelection());
        // Stored as the open mode, so the combo's item order must match the IServer constants.
        model.setOpenMode(openModeCombo.getSelectionIndex());
        // Null means no charset was chosen. getText is read only when an item is selected.
        model.setConnectionEncoding(encodingCombo.getSelectionIndex() < 0 ? null : encodingCombo.getText());
        model.setAutoTranslation(autoTransCB.getSelection());
    }

    private Button check(Composite parent, String text, boolean selected)
    {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        // Spans all three grid columns, so each check box sits on its own row.
        button.setLayoutData(span(3));
        return button;
    }

    private static GridData span(int columns)
    {
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = columns;
        return data;
    }
}
