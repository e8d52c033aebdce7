/*
 * Builds a dialog that collects a target file, two clause options and an encoding for exporting
 * CREATE TABLE statements of the selected table or tables, then hands the writing to a job. Each
 * edit of the file field stores the path in fileName and re-validates it to enable OK, while the
 * check boxes and focus changes redraw a fixed sample statement in the preview label. okPressed
 * validates again, runs SchemaWriterThread through PCCJobExecutor and waits up to four seconds
 * under a busy cursor. If the job is still running, it tells the user and asks the runnable to
 * show a toast when it finishes. The runnable reads fileName and facetSelection from the enclosing
 * dialog.
 */
package com.altevio.psql.utilities.dbeditors.dialogs;

import com.altevio.psql.utilities.core.IDatabaseMember;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.SQLSchemaWriter;
import com.altevio.ui.Plugin;
import com.altevio.ui.util.EncodingUtils;
import com.altevio.ui.util.JobDescUtil;
import com.altevio.ui.util.MessageDialogs;
import com.altevio.ui.util.PCCJobExecutor;
import com.altevio.ui.util.ToastNotification;
import com.altevio.ui.util.UIUtils;
import com.altevio.ui.validaters.veto.CharListVetoer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for Exporting schema of a table
 */

public class ExportSQLSchemaDlg extends TitleAreaDialog
{
    /**
     * Last path from the file field; it stays null until the field is edited, and the writer job
     * may append .sql to it.
     */
    private String fileName;
    private Text fileTextCtrl;
    private Button okButton;
    /**
     * Its first element decides the title and preview text and supplies the database the job runs
     * against.
     */
    private IStructuredSelection facetSelection;
    private Button addInDictBtn;
    private Button addUsingBtn;
    private Combo encodingCB;
    private Label textPreview;

    public ExportSQLSchemaDlg(Shell shell, IStructuredSelection facetSelection)
    {
        super(shell);
        this.facetSelection = facetSelection;
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        composite.setFont(parent.getFont());
        
        // Setup help system
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.ui.exportSchema");

        // A first element whose class name contains .Table gets the single-table title; anything
        // else gets the title for exporting all tables.
        if(facetSelection.getFirstElement().getClass().getName().contains(".Table")) { //$NON-NLS-1$
            getShell().setText(Messages.ExportSQLSchemaDlg_Title.get());
            setTitle(Messages.ExportSQLSchemaDlg_Title.get());
        }
        else {
                getShell().setText(Messages.ExportSQLSchemaDlg_All_Title.get());
                setTitle(Messages.ExportSQLSchemaDlg_All_Title.get());
        }
        setMessage(Messages.ExportSQLSchemaDlg_Msg.get(), IMessageProvider.INFORMATION);
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.ExportSQLSchemaDlg_FileName_Label.get());
        fileTextCtrl = new Text(composite, SWT.BORDER);
        GridData layData = new GridData(GridData.FILL_HORIZONTAL);
        layData.horizontalSpan = 2;
        fileTextCtrl.setLayoutData(layData);
        // The last used directory comes from a shared preference key; an empty value falls back to
        // the process working directory.
        String filter = Plugin.getDefault().getPreferenceStore().getString("filepath.import.export.data");
        if ("".equals(filter)){ //$NON-NLS-1$
        	  filter=System.getProperty("user.dir"); //$NON-NLS-1$
        }
	    // Makes the prefilled text end in a separator, e.g. a stored /home/u/exports becomes
	    // /home/u/exports/, so only the file name needs typing.
	    if (filter.charAt(filter.length()-1) != java.io.File.separatorChar) {
   	                  fileTextCtrl.setText(filter + java.io.File.separatorChar);
                   }else{
                   fileTextCtrl.setText(filter);
                   }
	    // Places the caret after the prefilled directory.
	    fileTextCtrl.setSelection(filter.length() + 1);
        // Registered after the initial setText, because setText fires a modify event and okButton
        // does not exist yet while the dialog area is built; fileName therefore stays null until
        // the first edit.
        fileTextCtrl.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                fileName = fileTextCtrl.getText();
                // OK follows the latest validation result on every edit.
                okButton.setEnabled(isValidFile(fileName));
            }

            // Checks the typed path and shows an error message when it is not a usable file name
            private boolean isValidFile(String filename)
            {
                boolean valid = true;
                File temp = new File(filename);
                String tempStr = temp.getParent();
                File tempFP = null;
                if (tempStr != null)
                {
                    tempFP = new File(tempStr);
                }
                // A path with no directory part is rejected, e.g. out.sql has a null parent; so is
                // a parent ending in a colon, such as a bare drive prefix.
                if (tempStr == null || (tempStr != null && tempStr.endsWith(":"))) //$NON-NLS-1$
                    valid = false;
                
                else if (filename.endsWith("\\")) //$NON-NLS-1$
                    valid = false;

                else if (tempFP == null) {
                    if (temp.isDirectory())
                        valid = false;
                }
                else if ((tempFP != null && !tempFP.isDirectory()) || (tempFP != null && temp.isDirectory()))
                    valid = false;
                                
                // Check if the name is legal but just for a file...  not the path.
                if (!valid) {
                    // On failure the error is shown, focus returns to the field and OK stays
                    // disabled.
                    setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
                    fileTextCtrl.setFocus();
                    okButton.setEnabled(false);
                }
                else {
                    
                    // Only the last name component is checked against these characters, because
                    // the directory part contains separators and possibly a drive colon.
                    String charList = "/:*?\"<>|"; //$NON-NLS-1$
                    String name = new File(fileName).getName();
                    CharListVetoer vetoer = new CharListVetoer(charList);
                    // This API allows us to check any char in any place... 
                    // we only care about fileName
                    if (vetoer.vetoInsert("", "", name, 0, 0)) {    //$NON-NLS-1$ //$NON-NLS-2$
                        // On a veto, the vetoer's own reason replaces the generic invalid-name
                        // message.
                        setErrorMessage(vetoer.getVetoReason());
                        valid = false;                     
                    }
                    else {
                        // Clears any earlier error once the name passes.
                        setErrorMessage(null);    
                    }
                }
                return valid;
            }
        });
        fileTextCtrl.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }
    
            public void focusLost(FocusEvent e)
            {
                // Refreshes the preview when the user leaves the field.
                UpdatePreview();
            }
        });
        Button browseButton = new Button(composite, SWT.NONE);
        browseButton.addSelectionListener(new SelectionAdapter(){
           public void widgetSelected(SelectionEvent e)
           {
               // A save dialog lets the user pick a file that does not exist yet; a cancelled
               // dialog returns null and leaves the field unchanged.
               FileDialog dlg = new FileDialog(composite.getShell(), SWT.SAVE);
               String filter = Plugin.getDefault().getPreferenceStore().getString("filepath.import.export.data");
               if ("".equals(filter)){ //$NON-NLS-1$
               	  filter=System.getProperty("user.dir"); //$NON-NLS-1$
               }
    	       dlg.setFilterPath(filter);
               dlg.setText(Messages.ExportSQLSchemaDlg_FileDlg_Title.get());
               dlg.setFilterExtensions(new String[] {"*.sql", "*.txt"}); //$NON-NLS-1$ //$NON-NLS-2$
               String path = dlg.open();
               if (path != null && path.length() > 0) {
                   // setText fires the modify listener, so a browsed path is validated and stored
                   // in fileName just like typed text.
                   fileTextCtrl.setText(path);
               }
               UpdatePreview();
           }
        });
        GridData buttonData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        browseButton.setLayoutData(buttonData);
        browseButton.setText(Messages.ExportSQLSchemaDlg_Browse_Label.get());
        
        addInDictBtn = new Button(composite, SWT.CHECK );
        addInDictBtn.setText(Messages.ExportSQLSchemaDlg_InDict_Text.get());
        GridData addOnData = new GridData();
        addOnData.horizontalSpan=4;
        addInDictBtn.setLayoutData(addOnData);
        addUsingBtn = new Button(composite, SWT.CHECK);
        addUsingBtn.setText(Messages.ExportSQLSchemaDlg_Using_Text.get());
        addOnData = new GridData();
        addOnData.horizontalSpan=4;
        addUsingBtn.setLayoutData(addOnData);
        addInDictBtn.addSelectionListener(new SelectionAdapter(){
           public void widgetSelected(SelectionEvent e)
           {
               // The IN DICTIONARY form includes a USING clause, as the preview shows, so checking
               // it forces USING on and locks it; unchecking clears USING and unlocks it.
               if(addInDictBtn.getSelection()) {
                   addUsingBtn.setSelection(true);
                   addUsingBtn.setEnabled(false);
               }
               else {
                   addUsingBtn.setSelection(false);
                   addUsingBtn.setEnabled(true);
               }
               UpdatePreview();
           }
        });
        addUsingBtn.addSelectionListener(new SelectionAdapter(){
           public void widgetSelected(SelectionEvent e)
           {
               UpdatePreview();
           }
        });
        addEncodingControl(composite);
        addPreview(composite);

        setHelpAvailable(true);
        
        // Fills the preview once so it is not empty on opening; the check boxes and textPreview
        // must already exist here.
        UpdatePreview();

        return composite;
    }

    private void addEncodingControl(Composite composite)
    {
    	Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.ExportSQLSchemaDlg_Encoding_Label.get());
        // The combo's text is later passed to the writer as the file encoding.
        encodingCB = EncodingUtils.createEncodingsComboCtrl(composite, true);
        EncodingUtils.createEncodingsPrefsLink(composite, 2, encodingCB);
    }

    private void addPreview(Composite composite)
    {
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.ExportSQLSchemaDlg_Preview_Label.get());
        GridData gdl = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        gdl.horizontalSpan = 4;
        label.setLayoutData(gdl);
        
        textPreview = new Label(composite, SWT.BORDER | SWT.WRAP | SWT.FLAT | SWT.SHADOW_OUT);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Width comes from the label's preferred size at a 400-pixel width hint; the height is
        // fixed at 45 pixels.
        Point size = textPreview.computeSize(400, SWT.DEFAULT);
        gd.heightHint = 45;
        gd.widthHint = size.x;
        gd.horizontalSpan = 4;
        textPreview.setLayoutData(gd);
        textPreview.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    }

    protected void okPressed()
    {
        // The return code is set before validation; a failed check returns early and leaves the
        // dialog open for correction.
        setReturnCode(OK);

        // Non-quiet validation may ask whether to overwrite an existing file; answering no keeps
        // the dialog open.
        if (!isValidFile(false))
            return;

        // Option states and encoding are captured now, so the runnable never reads widgets that
        // are disposed once the dialog closes.
        SchemaWriterThread thread = new SchemaWriterThread(this.addInDictBtn.getSelection(), this.addUsingBtn.getSelection(), encodingCB.getText());
        String jobDesc = JobDescUtil.getExportingSchemaDesc();
        // The first selected element supplies the database for the job context; it must be an
        // IDatabaseMember or this cast throws.
        IDatabaseMember member = (IDatabaseMember)facetSelection.getFirstElement();
        PCCJobExecutor.JobContext jobContext = new PCCJobExecutor.JobContext(member.getDatabase(), this, true, false, jobDesc, true);
        PCCJobExecutor.INSTANCE.executeSQLJob(thread, jobContext);

        // Give the export a few seconds to finish with a busy cursor; if it is
        // still running after that, it goes on in the background.
        synchronized(thread) {
            Cursor myCursor = new Cursor(null, SWT.CURSOR_WAIT);
            getShell().setCursor(myCursor);
            try {
                // wait releases the thread's monitor for at most 4000 ms; completion is checked
                // again afterwards, since a wake-up alone does not mean the job finished.
                if (!thread.hasCompleted()) {
                    thread.wait(4000);
                }
            } catch (InterruptedException e) {
                // ignore and proceed as if too slow to complete...
            } finally {
                // The finally block restores the normal cursor and frees the wait cursor even if
                // the wait is interrupted.
                myCursor.dispose();
                getShell().setCursor(null);
            }
        }

        // Still running after the wait: the user is told the export continues in the background
        // and the runnable is asked to toast on success.
        if(!thread.hasCompleted()) {
            MessageDialogs.showWizardAsyncFinishMessage(getShell());
            thread.showToastOnCompletion();
        }

        // Remembers the path under the same key that prefills the field and the browse dialog next
        // time.
        UIUtils.PersistFilePathPreference(fileName, "filepath.import.export.data");

        close();
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        
        // OK starts disabled and only the modify listener enables it, so the dialog cannot be
        // confirmed before a path is entered.
        okButton = getButton(IDialogConstants.OK_ID);        
        okButton.setEnabled(false);
    }
 
    /**
     * Validation used by okPressed; quiet suppresses every message, focus change and question
     * dialog. Besides the checks done while typing, it rejects an empty name and tests the file
     * system with the .sql default extension applied.
     */
    private boolean isValidFile(boolean quiet)
    {
        boolean valid = true;
        
        File temp = new File(fileName);
        String tempStr = temp.getParent();
        if (tempStr == null || (tempStr != null && tempStr.endsWith(":")) || fileName == null || fileName.length() == 0) { //$NON-NLS-1$
            valid = false;
            if (quiet == false) {
                setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
                fileTextCtrl.setFocus();
                okButton.setEnabled(false);
            }
        }
        else {           
            String target = fileName;
            if (!target.endsWith(".sql") && !target.endsWith(".txt")) //$NON-NLS-1$ //$NON-NLS-2$
                target += ".sql"; //$NON-NLS-1$
            File f = new File(target);
            if(f.exists() && quiet == false) {
                // For an existing file the user's overwrite answer is returned directly, skipping
                // the directory and character checks below.
                valid = MessageDialog.openQuestion(this.getShell(),
                        Messages.ExportSQLSchemaDlg_Error_FileExits.get(),
                        Messages.ExportSQLSchemaDlg_Error_FileExits_Msg.get());
                if(valid == true) {
                    return true;
                }
                else {
                    return false;
                }
            }
            if (f.isDirectory()) {
                valid = false;
                if (quiet == false) {
                    setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
                    fileTextCtrl.setFocus();
                    okButton.setEnabled(false);
                }
                return valid;                    
            }
            else {                    
                String charList = "/:*?\"<>|"; //$NON-NLS-1$
                String name = temp.getName();
                CharListVetoer vetoer = new CharListVetoer(charList);
                // This API allows us to check any char in any place... 
                // we only care about fileName 
                if (vetoer.vetoInsert("", "", name, 0, 0)) {   //$NON-NLS-1$ //$NON-NLS-2$
                    // In quiet mode a vetoed name still yields false but shows nothing.
                    if (quiet == false) {
                        fileTextCtrl.setFocus();
                        setErrorMessage(vetoer.getVetoReason());
                    }
                    valid = false;  
                }
            }
        }
        return valid;
    }

    private void UpdatePreview()
    {
        // DO NOT ESCAPE CHARACTERS FOR THE PREVIEW!!!
        String tblName = null;
        
        // Uses the selected table's own name in the sample; any other selection shows the
        // placeholder TableName.
        if(facetSelection.getFirstElement().getClass().getName().contains(".Table")) { //$NON-NLS-1$
            tblName = ((ITable)facetSelection.getFirstElement()).getName();
        }
        else {
            tblName = "TableName";
        }
        
        // IN DICTIONARY takes precedence over USING; e.g. table Orders with it checked previews
        // CREATE TABLE "Orders" IN DICTIONARY USING 'Orders.mkd' (...). Names are shown raw,
        // without escaping.
        if(addInDictBtn.getSelection()) {
            textPreview.setText("CREATE TABLE " + "\"" + tblName + "\" IN DICTIONARY USING '" + tblName + ".mkd' (\n \"Column1Name\" INTEGER NOT NULL ,\n \"Column2Name\" CHAR(50) NOT NULL , ..." );         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        else if (addUsingBtn.getSelection()) {
            textPreview.setText("CREATE TABLE " + "\"" + tblName + "\" USING '" + tblName + ".mkd' (\n \"Column1Name\" INTEGER NOT NULL ,\n \"Column2Name\" CHAR(50) NOT NULL , ..." );         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        else {
            textPreview.setText("CREATE TABLE " + "\"" + tblName + "\"(\n \"Column1Name\" INTEGER NOT NULL ,\n \"Column2Name\" CHAR(50) NOT NULL , ..." );            //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }             
    // Writes the schema to the chosen file as a job and records when it has finished.
    class SchemaWriterThread implements IRunnableWithProgress {

        private final boolean useInDict;
        private final boolean useUsing;
        private final String  useEncoding;

        /**
         * Written by the job and read by the dialog, hence atomic.
         */
        private AtomicBoolean completed = new AtomicBoolean();
        /**
         * Set by the dialog only after it stops waiting; the job reads it once, after a successful
         * write.
         */
        private AtomicBoolean showToast = new AtomicBoolean();
        
        /**
         * @param inDictMode whether to write IN DICTIONARY statements
         * @param usingMode whether to write USING clauses
         * @param preferredEncoding encoding of the written file
         */
        public SchemaWriterThread(boolean inDictMode, boolean usingMode, String preferredEncoding) {
            super();
            useInDict = inDictMode;
            useUsing = usingMode;
            useEncoding = preferredEncoding;
        }
 
        public void run(IProgressMonitor monitor) 
        {
            try {
                // Appends the default extension to the dialog's own fileName field, so the dialog
                // sees the extended name too, e.g. report becomes report.sql.
                if (fileName != null && fileName.length() > 0 && !fileName.endsWith(".sql") && !fileName.endsWith(".txt")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    fileName += ".sql";      //$NON-NLS-1$
                
                File fileNm = new File(fileName);                    
                
                SQLSchemaWriter exportSchema = new SQLSchemaWriter(fileNm, useEncoding, useInDict, useUsing);
                // A false result means the writer reported failure; the message box is posted
                // through asyncExec so it opens on the UI thread.
                boolean ok = exportSchema.writeStmtsToFile(facetSelection, monitor);
                if(ok == false) {
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
                        public void run ()
                        {
                            MessageDialog.openInformation(getShell(), 
                                    Messages.ExportSQLSchemaDlg_Error_Title.get(),
                                    Messages.ExportSQLSchemaDlg_Error_Msg.get());
                        }
                    });
                }
                else {
                    // The success toast appears only if the job was not cancelled and the dialog
                    // had asked for it by the time writing ended.
                    if (monitor.isCanceled() == false && showToast.get()) {
                        ToastNotification.showToast(Messages.ExportSQLSchemaDlg_Success_Toast_Msg.get());                        
                    }
                }    
            }
            catch (IOException e) {
                // An I/O failure is shown to the user and logged, while a CoreException is only
                // logged.
                DBEditorsPlugin.getDefault().showDialogAndLog(e);
            } catch (CoreException e){
                DBEditorsPlugin.getDefault().log(e);
            }
            finally {
                // Set in finally so hasCompleted turns true after success, failure or any
                // exception, letting okPressed stop treating the export as pending.
                completed.set(true);
            }
        }

        /**
         * Returns whether the export has finished.
         */
        boolean hasCompleted ()
        {
            return completed.get();
        }
        
        /**
         * Will cause the UI to notify (and show up) a toast message on completion...
         * appropriate when not immediately or obviously acknowledged in the UI through
         * additional screens etc...
         */
        void showToastOnCompletion ()
        {
            showToast.set(true);
        }

    }
}
