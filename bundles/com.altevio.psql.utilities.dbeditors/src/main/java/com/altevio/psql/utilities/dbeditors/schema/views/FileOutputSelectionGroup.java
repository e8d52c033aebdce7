/*
 * Lets the user choose the SQL file and the character encoding for an export. A
 * BaseTextInputValidater watches the path field with a non-null check and a character vetoer. This
 * class listens to the validater and passes each veto or validation result on to the caller's
 * message handler. The encoding combo and its preferences link come from EncodingUtils. isComplete
 * covers only the path, so the encoding is whatever text the combo holds when getEncoding is read.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import com.altevio.ui.table.IMessageHandler;
import com.altevio.ui.util.EncodingUtils;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.validaters.veto.CharListVetoer;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Validation group to select a output SQL file for export
 */
public class FileOutputSelectionGroup extends Composite implements SelectionListener, TextChangeListener {

    /** Default location for the SQL file to write to */
    private static final File DEFAULT_LOCATION = new File(System.getProperty("user.home"), "dumpdb.sql");

    private IMessageHandler messageHandler;

    private Text pathTF;
    private Combo encodingCombo;
    private BaseTextInputValidater validater;

    /**
     * In the two-column grid, the label spans both columns, the path field and Browse button share
     * the next row, and the encoding controls sit below in the first column.
     */
    public FileOutputSelectionGroup(Composite parent, IMessageHandler messageHandler) {
        super(parent, SWT.NONE);

        this.messageHandler = messageHandler;
        this.setLayout(new GridLayout(2, false));

        Label label = new Label(this, SWT.NONE);
        label.setText("Export to:");
        GridData data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        pathTF = new Text(this, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 10;
        pathTF.setLayoutData(data);
        pathTF.setText(DEFAULT_LOCATION.getAbsolutePath());

        Button browseBtn = new Button(this, SWT.NONE);
        browseBtn.setText("Browse...");
        browseBtn.addSelectionListener(this);

        validater = new BaseTextInputValidater(pathTF);
        validater.addValidater(new NotNullTextValidater());
        // On a "/" system the vetoed list becomes *?"<>| after the replace. On Windows "\" is
        // absent from the list, so nothing is removed.
        validater.addVetoer(new CharListVetoer("/*?\"<>|".replace(File.separator, ""))); // the path's separator is allowed
        validater.addTextChangedListener(this);

        Composite encodingControl = addEncodingControl(this);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent = 10;
        encodingControl.setLayoutData(data);
    }

    /*
     * Returns true if output selection is complete
     */
    public boolean isComplete() {
        // Reports only the validater's state, and getOutputFile does no checking of its own, so
        // call this first.
        return validater.isValid();
    }

    /**
     * The file is not created or opened here; the path text is taken exactly as it stands.
     */
    public File getOutputFile() {
        return new File(pathTF.getText());
    }

    public String getEncoding() {
        // Returns the combo's displayed text as the encoding name, without further checking.
        return encodingCombo.getText();
    }

    @Override
    public void vetoEventOccurred(VetoEvent ve) {
        messageHandler.showVetoResult(ve.getVetoReason() != null, ve.getVetoReason());
    }

    @Override
    public void validationEventOccurred(ValidationEvent ve) {
        messageHandler.showValidationResult(ve.getValidState(), ve.getInvalidReason());
    }

    private Composite addEncodingControl(Composite composite) {
        Composite encodingFileComposite = new Composite(composite, SWT.NONE);
        // Three columns hold the label, the combo and the link. Zero margins keep these controls
        // flush with the path field above.
        GridLayout encodingFileLayout = new GridLayout(3, false);
        encodingFileComposite.setLayout(encodingFileLayout);
        encodingFileLayout.marginHeight = 0;
        encodingFileLayout.marginWidth = 0;

        Label encodingFileLabel = new Label(encodingFileComposite, SWT.NONE);
        encodingFileLabel.setText("File Encoding"); //$NON-NLS-1$
        // The combo field is assigned only here, so getEncoding works only after the constructor
        // has called this method.
        encodingCombo = EncodingUtils.createEncodingsComboCtrl(encodingFileComposite, true);
        EncodingUtils.createEncodingsPrefsLink(encodingFileComposite, 1, encodingCombo);

        return encodingFileComposite;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        // Ignore
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SAVE mode lets the user name a file that does not exist yet. A null or empty result, as
        // from a cancelled dialog, leaves the field unchanged.
        FileDialog d = new FileDialog(this.getShell(), SWT.SAVE);
        d.setFilterPath(DEFAULT_LOCATION.getParent());
        d.setFileName(DEFAULT_LOCATION.getName());
        d.setText("Select SQL Output File ");
        d.setFilterExtensions(new String[] {"*.sql"});
        String path = d.open();
        if (path != null && path.length() > 0) {
            pathTF.setText(path);
        }
    }

}
