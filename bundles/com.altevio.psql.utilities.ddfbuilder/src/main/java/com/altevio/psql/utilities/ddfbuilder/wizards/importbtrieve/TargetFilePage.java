/*
 * Collects the name of the Btrieve file to create and stores it in the wizard model on apply. The
 * page starts incomplete and is re-validated on each key release. The name must be non-empty and
 * must pass a character-list vetoer whose list includes both path separators and the colon.
 * getNextPage refuses to move on when a file of that name already exists under the model's target
 * data path, and shows an error dialog instead.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** The page for naming the target Btrieve file */
public class TargetFilePage extends WizardPageExt
{
	MessageArea m_message;
	Label m_fileLabel;
	Text m_fileText;
	/**
	 * Static folder memory for getFilePath's dialog; it is shared by all instances and updated
	 * only on a non-null selection.
	 */
	static String m_currentPath = ""; //$NON-NLS-1$

	public TargetFilePage(String pageName, String title, String description)
	{
		super(pageName, title, description, null);
	}

	public void createContent(Composite top)
	{
		m_message = new MessageArea(top);
		GridData gd0 = new GridData(GridData.FILL_HORIZONTAL);
		gd0.heightHint = 15;
		gd0.widthHint = 300;
		m_message.setLayoutData(gd0);

		Composite co = new Composite(top, SWT.NONE);
		co.setLayout(new GridLayout(3, false));
		co.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_fileLabel = new Label(co, SWT.LEFT);
		m_fileLabel.setText(Messages.File);

		m_fileText = new Text(co, SWT.LEFT);
		m_fileText.setText(""); //$NON-NLS-1$
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 20;
		data.widthHint = 100;
		m_fileText.setLayoutData(data);

		// Starts incomplete, so Next is disabled until a key release validates a name.
		super.setPageComplete(false);

		m_fileText.addKeyListener(
			new KeyListener()
			{
				// Clears any old error on key down, so keyReleased reports only the current state.
				public void keyPressed(KeyEvent e)
				{
					m_message.setMessage(""); //$NON-NLS-1$
				}

				public void keyReleased(KeyEvent e)
				{
					if (canFlipToNextPage())
						setPageComplete(true);
					else
						setPageComplete(false);
				}
			});
	}

	public String getFilePath(String title)
	{
		FileDialog fileDialog = new FileDialog(getShell());
		fileDialog.setText(title);
		fileDialog.setFilterPath(m_currentPath);
		String selection = fileDialog.open();
		if (selection != null)
		{
			m_currentPath = fileDialog.getFilterPath();
		}
		return selection;
	}

	public boolean canFlipToNextPage()
	{
		String path = m_fileText.getText();
		if (path == null || path.equals("")) //$NON-NLS-1$
		{
			m_fileText.setFocus();
			m_message.setErrorMessage(Messages.Wizard_TargetFileError);
			return false;
		}

		// The name is offered to the vetoer as text inserted into an empty string at position 0;
		// when it is refused, the vetoer's reason becomes the error message.
		CharListVetoer v = new CharListVetoer("\\/:*?\"<>|"); //$NON-NLS-1$
		if (v.vetoInsert("", "", path, 0, 0)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			m_fileText.setFocus();
			m_message.setErrorMessage(v.getVetoReason());
			return false;
		}
		return true;
	}

	/**
	 * Stores the name as typed; it is joined to the data path only in finish and in overwriteFile.
	 */
	public void applyPage()
	{
		String path = m_fileText.getText();
		ImportBtrieveXMLWizardModel model =
			(ImportBtrieveXMLWizardModel)((WizardExt)getWizard()).getModel();
		m_message.setMessage(""); //$NON-NLS-1$
		model.setTargetFile(path);
	}

	public void pageVisible()
	{
		m_fileText.setFocus();
	}

	/**
	 * Returns true when no file exists at data path + separator + name. For example, data path
	 * /data and name a.mkd check /data/a.mkd. On a clash it focuses the field, shows an error
	 * dialog and returns false.
	 */
	public boolean overwriteFile()
	{
		String path = m_fileText.getText();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		ImportBtrieveXMLWizardModel model =
				(ImportBtrieveXMLWizardModel)((WizardExt)getWizard()).getModel();
		// Depends on init having set the target data path; with no data path set, this line throws
		// NullPointerException.
		String tmp = model.getTargetDataPath().getName()+File.separatorChar+path;
		File file = new File(tmp);
		if (file != null && file.exists())
		{
			m_fileText.setFocus();
			MessageDialog.openError(
				shell,
				Messages.Wizard_TargetFilePageDesc,
				Messages.ImportBtrvWizard_FileExistsError);
			return false;
		}
		return true;
	}
	
	public IWizardPage getNextPage()
	{
		// A null next page keeps the wizard here after the error dialog from overwriteFile.
		if (overwriteFile()) {
			return super.getNextPage();
		} else {
			//don't go anyplace
			return null;
		}
	}

}
