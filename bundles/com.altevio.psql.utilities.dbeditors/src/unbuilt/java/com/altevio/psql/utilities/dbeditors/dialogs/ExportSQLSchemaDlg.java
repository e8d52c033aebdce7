/*
 * Dialog that asks for a target file and two check options, then writes SQL statements for the
 * selected items through SQLSchemaWriter inside a progress dialog. Text typed or chosen through
 * Browse updates the fileName field, and a modify listener enables OK only when the path passes
 * basic checks. okPressed then validates again, appending ".sql" when neither known extension is
 * present and asking before an existing file is overwritten. It then closes the dialog and runs
 * SchemaWriterThread on a forked, cancelable progress operation. okButton is taken from the button
 * bar in createButtonsForButtonBar and toggled by the modify listener.
 */
package com.altevio.psql.utilities.dbeditors.dialogs;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.SQLSchemaWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportSQLSchemaDlg extends TitleAreaDialog
{
	private String fileName;
	private Text fileTextCtrl;
	private Button okButton;
	private IStructuredSelection facetSelection;
	private Button addInDictBtn;
	private Button addUsingBtn;
	/**
	 * ext1 is the default extension appended when a name has neither extension; both serve as
	 * Browse filters.
	 */
	String ext1 = ".sql"; //$NON-NLS-1$
	String ext2 = ".txt"; //$NON-NLS-1$
	
	public ExportSQLSchemaDlg(Shell parentShell, IStructuredSelection facetSelection)
	{
		super(parentShell);
		this.facetSelection = facetSelection;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		GridData compositeData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		composite.setLayoutData(compositeData);
		composite.setFont(parent.getFont());
		
		String prefix = Messages.ExportSQLSchemaDlg_Export.get() + " "; //$NON-NLS-1$
		getShell().setText(prefix + Messages.ExportSQLSchemaDlg_Title.get());
		setTitle(Messages.ExportSQLSchemaDlg_Title.get());
		setMessage(Messages.ExportSQLSchemaDlg_Msg.get());
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.ExportSQLSchemaDlg_FileName_Label.get());
		
		fileTextCtrl = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fileTextCtrl.setLayoutData(gridData);
		// Keeps fileName in step with the text and toggles okButton, which
		// createButtonsForButtonBar must already have assigned.
		fileTextCtrl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fileName = fileTextCtrl.getText();
				okButton.setEnabled(isValidFile(fileName));
			}
			
			// Rejects names ending in a backslash. With no parent path, any name that is not an
			// existing directory passes ("out.sql" is accepted). With a parent, that parent must
			// be an existing directory and the name must not be one. The error message is set or
			// cleared on each call.
			private boolean isValidFile(String filename) {
				Boolean isOK = false;
				File f = new File(filename);
				
				
				String parentPath = f.getParent();
				File parentFolder = null;
				
				if (parentPath != null) {
					parentFolder = new File(parentPath);
				}
				 
				if (!filename.endsWith("\\")) { //$NON-NLS-1$
					if (parentFolder == null) {
						isOK = (f.isDirectory() ? false : true);
					}
					else if (parentFolder.isDirectory() && !f.isDirectory()) {
						isOK = true;
					}
				}
				
				if (!isOK) {
					setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
				}
				else {
					setErrorMessage(null);
				}
				return isOK;
			}
		});
		
		final Button browse = new Button(composite, SWT.NONE);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(composite.getShell(), SWT.SAVE);
				fd.setText(Messages.ExportSQLSchemaDlg_FileDlg_Title.get());
				String[] filterExt = {"*" + ext1, "*" + ext2}; //$NON-NLS-1$ //$NON-NLS-2$
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				// FileDialog returns null on cancel; the text changes only for a real choice, and
				// that change fires the modify listener.
				if (selected != null && selected.length() > 0) {
					fileTextCtrl.setText(selected);
				}
			}
		});
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		browse.setLayoutData(gridData);
		browse.setText(Messages.ExportSQLSchemaDlg_Browse_Label.get());
		
		addInDictBtn = new Button(composite, SWT.CHECK);
		addInDictBtn.setText(Messages.ExportSQLSchemaDlg_InDict_Text.get());
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		addInDictBtn.setLayoutData(gridData);
		
		addUsingBtn = new Button(composite, SWT.CHECK);
		addUsingBtn.setText(Messages.ExportSQLSchemaDlg_Using_Text.get());
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		addUsingBtn.setLayoutData(gridData);
		
		// Checking the in-dictionary option forces the using option on and locks it; unchecking
		// clears and unlocks it.
		addInDictBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (addInDictBtn.getSelection()) {
					addUsingBtn.setSelection(true);
					addUsingBtn.setEnabled(false);
				}
				else {
					addUsingBtn.setSelection(false);
					addUsingBtn.setEnabled(true);
				}
			}
		});
		
		return composite;
	}

	@Override
	protected void okPressed() {
		setReturnCode(OK);
		// Validation may ask whether to overwrite; declining returns false and the dialog stays
		// open.
		if (isValidFile()) {
			try {
				// Checkbox states are read before close(), since the dialog's widgets are not used
				// after closing.
				SchemaWriterThread r = new SchemaWriterThread(addInDictBtn.getSelection(), addUsingBtn.getSelection());
				ProgressMonitorDialog d = new ProgressMonitorDialog(getShell());
				close();
				// Runs forked and cancelable; a false success flag gives an information dialog, an
				// exception thrown by the runnable gives an error dialog, and cancellation is
				// ignored.
				d.run(true, true, r);
				if (!r.isSuccessRun()) {
					MessageDialog.openInformation(getShell(), 
							Messages.ExportSQLSchemaDlg_Error_Title.get(),
							Messages.ExportSQLSchemaDlg_Error_Msg.get());
				}
			}
			catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), 
						Messages.ExportSQLSchemaDlg_Error_Title.get(),
						Messages.ExportSQLSchemaDlg_Error_Msg.get());
			}
			catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		okButton = getButton(OK);
	}

	/**
	 * Checks if the file that entered by user is valid 
	 * @return true if valid, false invalid
	 */
	private boolean isValidFile() {
		// An empty or unset name fails. The extension rule matches the one in SchemaWriterThread,
		// so the existence check looks at the file that will be written; "schema" is checked as
		// "schema.sql".
		if (fileName == null || fileName.length() == 0) {
			setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
			return false;
		}
		
		String target = fileName;
		if (!target.endsWith(ext1) && !target.endsWith(ext2)) {
			target += ext1;
		}
		File f = new File(target);
		// For an existing path, the user's overwrite confirmation decides the result.
		if (f.exists()) {
			return MessageDialog.openConfirm(getShell(), 
					Messages.ExportSQLSchemaDlg_Error_FileExits.get(),
					Messages.ExportSQLSchemaDlg_Error_FileExits_Msg.get());
		}
		else if (f.isDirectory()){
			setErrorMessage(Messages.ExportSQLSchemaDlg_Error_InvalidFileName.get());
			return false;
		}
		else {
			return true;
		}
	}
	
	class SchemaWriterThread implements IRunnableWithProgress
	{
		/**
		 * Starts true and is replaced by the result of writeStmtsToFile when that call returns.
		 */
		private boolean successRun = true;
		private final boolean useInDict;
		private final boolean useUsing;
		
		public SchemaWriterThread(boolean useInDict, boolean useUsing) {
			this.useInDict = useInDict;
			this.useUsing = useUsing;
		}
		
		@Override
		public void run(IProgressMonitor monitor)
		{
			try
			{
				// Appends ".sql" to the shared fileName field with the same rule used in the
				// check, from the thread the progress dialog forks.
				if (!fileName.endsWith(ext1) && !fileName.endsWith(ext2))
				{
					fileName += ext1;
				}
				
				File f = new File(fileName);
				SQLSchemaWriter writer = new SQLSchemaWriter(f, useInDict, useUsing);
				successRun = writer.writeStmtsToFile(facetSelection, monitor);
			}
			catch (IOException ex)
			{
				// IOException is shown and logged, while CoreException below is only logged.
				DBEditorsPlugin.getDefault().showDialogAndLog(ex);
			} 
			catch (CoreException e) {
				DBEditorsPlugin.getDefault().log(e);
			}
		}
		
		public boolean isSuccessRun() {
			return successRun;
		}
	}
}
