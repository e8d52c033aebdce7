/*
 * Lets the user pick the SQL file to import, either by typing a path or through a Browse dialog. A
 * BaseTextInputValidater on the text field runs a non-null check and a character vetoer. This
 * class is registered as the validater's text-change listener and forwards each veto or validation
 * result to the caller's message handler. Callers ask isComplete before taking the file from
 * getInputFile.
 */
package com.altevio.psql.utilities.dbeditors.schema.views;

import com.altevio.ui.table.IMessageHandler;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Validation group to select a input SQL file to import from SQL
 */
public class FileInputSelectionGroup extends Composite implements SelectionListener, TextChangeListener {

    /** Default location for the SQL file to read from */
    private static final File DEFAULT_LOCATION = new File(System.getProperty("user.home"), "dumpdb.sql");

    private IMessageHandler messageHandler;

    private Text pathTF;
    private BaseTextInputValidater validater;

    public FileInputSelectionGroup(Composite parent, IMessageHandler messageHandler) {
        super(parent, SWT.NONE);

        this.messageHandler = messageHandler;
        this.setLayout(new GridLayout(2, false));

        Label label = new Label(this, SWT.NONE);
        label.setText("Import from:");
        GridData data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        // The field is prefilled with dumpdb.sql in the user's home directory, so the group starts
        // with a usable path.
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
        // On a "/" system the vetoed list becomes *?"<>| after the replace. On Windows the "\"
        // separator is not in the list, so all seven characters stay vetoed.
        validater.addVetoer(new CharListVetoer("/*?\"<>|".replace(File.separator, ""))); // the path's separator is allowed
        validater.addTextChangedListener(this);
    }

    /*
     * Returns true if input selection is complete
     */
    public boolean isComplete() {
        return validater.isValid();
    }

    /**
     * Builds the File straight from the text without checking that it exists, so the result is
     * only meaningful when isComplete is true.
     */
    public File getInputFile() {
        return new File(pathTF.getText());
    }

    @Override
    public void vetoEventOccurred(VetoEvent ve) {
        // The first argument is true exactly when the event carries a veto reason.
        messageHandler.showVetoResult(ve.getVetoReason() != null, ve.getVetoReason());
    }

    @Override
    public void validationEventOccurred(ValidationEvent ve) {
        messageHandler.showValidationResult(ve.getValidState(), ve.getInvalidReason());
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        // Ignore
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FileDialog d = new FileDialog(this.getShell(), SWT.OPEN);
        d.setFilterPath(DEFAULT_LOCATION.getParent());
        d.setFileName(DEFAULT_LOCATION.getName());
        d.setText("Select SQL Output File ");
        d.setFilterExtensions(new String[] {"*.sql"});
        // open returns null when the dialog is cancelled, and then the typed path is kept.
        String path = d.open();
        if (path != null && path.length() > 0) {
            pathTF.setText(path);
        }
    }
}
