/*
 * Wizard page that chooses the file the exported XML is written to. pageVisible proposes a default
 * path built from the database's first data-file directory and the table name. The text field and
 * Browse button let the user change that path, and canFlipToNextPage rechecks it after each key
 * release and each browse. applyPage stores the path in the shared model that finish writes to.
 * Moving forward through getNextPage is refused when the directory check fails or when the user
 * declines to overwrite an existing file.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.exportbtrieve;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.util.FileUtility;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.widgets.MessageArea;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class TargetFilePage extends WizardPageExt
{
	MessageArea m_message;
	Label m_fileLabel;
	Text m_fileText;
	Button m_fileButton;

	/**
	 * Static, so the directory last picked in the file dialog is shared by every instance and
	 * offered again the next time any of them browses.
	 */
	static String m_currentPath = "";

	/**
	 * Creates a TargetFilePage instance.
	 */
	public TargetFilePage( String name, String title, String description )
	{
		super ( name, title, description, null );
	}


	public void createContent( Composite parent )
	{
		m_message = new MessageArea(parent);

		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.heightHint = 15;
		gData.widthHint = 300;
		m_message.setLayoutData(gData);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_fileLabel = new Label(composite, SWT.LEFT);
		m_fileLabel.setText(Messages.File);

		m_fileText = new Text(composite, SWT.LEFT);
		m_fileText.setText("");
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		textData.heightHint = 20;
		textData.widthHint = 100;
		m_fileText.setLayoutData(textData);

		m_fileButton = new Button(composite, SWT.PUSH);
		m_fileButton.setText(Messages.Browse);

		super.setPageComplete(false);

		//Browse button for selecting the target file
		m_fileButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent evt){}

			public void widgetSelected(SelectionEvent evt)
			{
				String newTarget = getFilePath("Output File");

				// A null result means the dialog was cancelled, leaving the field and page state
				// unchanged.
				if ( newTarget != null )
				{
					m_fileText.setText(newTarget);
					m_message.setMessage("");
					if (canFlipToNextPage()) {
						setPageComplete(true);
					} else {
						setPageComplete(false);
					}
				}
			}
		});

		// Key presses clear the message and key releases revalidate, so the message shown refers
		// to the text after the edit.
		m_fileText.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent event)
			{
				if (canFlipToNextPage()) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}

			public void keyPressed(KeyEvent event)
			{
				m_message.setMessage("");
			}
		});

	}

	public String getFilePath(String baseName)
	{
		FileDialog fileDialog = new FileDialog(getShell());
		fileDialog.setText( baseName );

		fileDialog.setFilterPath(m_currentPath);

		String openedFile = fileDialog.open();
		if (openedFile != null)
		{
			m_currentPath = fileDialog.getFilterPath();
		}

		return openedFile;
	}

	/**
	 * Validation with side effects: on failure it moves focus to the text field and shows the
	 * error in the message area, so callers need not report anything themselves.
	 */
	public boolean canFlipToNextPage()
	{
		String targetFile = m_fileText.getText();

		if ( targetFile == null || targetFile.equals( "" ) )
		{
			m_fileText.setFocus();
			m_message.setErrorMessage(Messages.Wizard_TargetFileError);

			return false;
		}

		//Verify that the file name is valid
		String chars = "/:*?\"<>|";
		// Only the last path segment is checked; for "out/a?b.xml" getName yields "a?b.xml", which
		// contains '?' and is rejected.
		File file = new File( targetFile );
		String name = file.getName();

		CharListVetoer vetoer = new CharListVetoer(chars);
		// The whole name is offered as an insertion into empty text; true means it was rejected,
		// and the vetoer supplies the reason shown.
		if (vetoer.vetoInsert("" , "" , name , 0 , 0))
		{
			m_fileText.setFocus();
			m_message.setErrorMessage(vetoer.getVetoReason());

			return false;
		}
  
		return true;
	}
  
	public void applyPage()
	{
		String targetFile = m_fileText.getText();
		ExportBtrieveXMLWizardModel model = (ExportBtrieveXMLWizardModel) ((WizardExt) getWizard()).getModel();

		m_message.setMessage("");

		// The path is stored exactly as typed, and finish writes to this string.
		model.setTargetFile(targetFile);
	}

	public void pageVisible()
	{
		m_fileText.setFocus();
		ExportBtrieveXMLWizardModel model = (ExportBtrieveXMLWizardModel) ((WizardExt) getWizard()).getModel();
		
		//
		//	Get DataFileDirectories
		//
		String[] dirs;
		try
		{
			// A failure here, including missing metadata, is reported and treated as having no
			// data directories, so the page still opens.
			dirs = model.getMetaData().getDatabase().getDataFileDirectories();
		}
		catch ( RuntimeException e )
		{
			DDFBuilderPlugin.getDefault().showDialogAndLog(e); 
			dirs = new String[0];
		}
		//
		//	Determine default target file name
		//
		String targetFile = model.getTargetFile();

		//	Default target file name not exists
		if ( targetFile == null || targetFile.length() == 0 )
		{
			// A path already in the model is kept, so revisiting the page shows the earlier
			// choice. Otherwise, with directory C:\data and table Orders on Windows, the default
			// becomes C:\data\Orders.xml, and with no directories it is just Orders.xml.
			String dirPrefix = ( dirs != null && dirs.length > 0 ) ? dirs[0] + File.separatorChar : "";
			targetFile = ( model.getMetaData() == null ) ? "" : dirPrefix + model.getMetaData().getTableName() + ".xml";
		}
		m_fileText.setText( targetFile );

		//Default target exists should be ok to fwd
		super.setPageComplete(targetFile.length() > 0);
	}

	public boolean overwriteFile()
	{
		String targetFile = m_fileText.getText();

		//Check to see if we are overwriting file (question)
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Only an existing file triggers the question; answering no keeps the user on this page
		// with focus in the field.
		boolean overWrite = FileUtility.fileExists( targetFile );

		if (overWrite)
		{
			boolean okay = MessageDialog.openQuestion(shell, Messages.Wizard_TargetFilePageDesc, Messages.Wizard_TargetFileOverwrite);

			if (!okay)
			{
				m_fileText.setFocus();
				return false;
			}
		}

		return true;
	}
  
	public IWizardPage getNextPage()
	{
		//Check the target directory
		if (!FileUtility.directoryExists(m_fileText.getText()))
		{
			// Returning null keeps the wizard on this page; the directory check is given the full
			// text of the field.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.Wizard_TargetFilePageDesc, Messages.Wizard_InvalidDirError);
			return null;
		}

		// The overwrite question is asked when leaving this page, so declining blocks navigation
		// instead of failing later at finish.
		if (overwriteFile())
		{
			return super.getNextPage();
		}

		//User declined to overwrite the existing file
		return null;
	}
}
