/*
 * Collects the path of an XML definition file, either typed in or picked in a file dialog filtered
 * to *.xml. On apply, it parses that path into a FileSpec and stores the spec and its XML in the
 * wizard model. Completion is recomputed after each key release and each browse, using only a
 * non-empty check. The file's existence is tested in getNextPage, which shows an error and stays
 * on the page when the file is missing. The last browsed folder is kept in a static field, so
 * later instances open the dialog there.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveParser;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.util.FileUtility;
import com.altevio.ui.widgets.MessageArea;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** The page for choosing the source XML file */
public class SourceFilePage extends WizardPageExt
{
	MessageArea m_message;
	Label m_fileLabel;
	Text m_fileText;
	Button m_fileButton;
	/**
	 * Static, so it is shared by every instance of this page; it starts empty and changes only
	 * when the dialog returns a selection.
	 */
	static String m_currentPath = ""; //$NON-NLS-1$

	public SourceFilePage(String pageName, String title, String description)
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
		// Three columns place the label, the text field and the Browse button on one row.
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

		m_fileButton = new Button(co, SWT.PUSH);
		m_fileButton.setText(Messages.Browse);
		m_fileButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String s =
					getFilePath(Messages.ImportWizard_ImportFile);
				// A cancelled dialog returns null and leaves the typed text alone, but completion
				// is still recomputed below.
				if (s != null)
					m_fileText.setText(s);

				// The message is cleared first, so canFlipToNextPage can show a fresh error if the
				// field is still empty.
				m_message.setMessage(""); //$NON-NLS-1$
				if (canFlipToNextPage())
					setPageComplete(true);
				else
					setPageComplete(false);
			}
			public void widgetDefaultSelected(SelectionEvent e)
			{}
		});

		m_fileText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
				// Clears the message as the key goes down; keyReleased re-validates once the text
				// reflects the keystroke.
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

	/**
	 * Returns the chosen path, or null on cancel; the dialog's folder is remembered only when a
	 * file was chosen.
	 */
	public String getFilePath(String title)
	{
		FileDialog fileDialog = new FileDialog(getShell());
		fileDialog.setText(title);
		fileDialog.setFilterExtensions(new String[]{"*.xml"}); //$NON-NLS-1$
		fileDialog.setFilterPath(m_currentPath);
		String selection = fileDialog.open();
		if (selection != null)
		{
			m_currentPath = fileDialog.getFilterPath();
		}
		return selection;
	}

	/**
	 * Not a pure query: on empty text it moves focus to the field and shows an error. Text made
	 * only of spaces passes, because only the empty string is rejected.
	 */
	public boolean canFlipToNextPage()
	{
		String path = m_fileText.getText();
		if (path == null || path.equals("")) //$NON-NLS-1$
		{
			m_fileText.setFocus();
			m_message.setErrorMessage(Messages.Wizard_SrcFileError);
			return false;
		}

		return true;
	}

	/**
	 * Stores the raw typed path and then parses that same path once, so the spec and its XML
	 * always come from one parse.
	 */
	public void applyPage()
	{
		String path = m_fileText.getText();
		ImportBtrieveXMLWizardModel model =
			(ImportBtrieveXMLWizardModel)((WizardExt)getWizard()).getModel();
		m_message.setMessage(""); //$NON-NLS-1$
		model.setSourceFile(path);
		//parse the file & apply filespec & xml to the model.
		BtrieveParser parser = new BtrieveParser(path);
		FileSpec fs = parser.getFileSpec();
		model.setFileSpec(fs);
		model.setXML(fs.toXML());
	}

	public void pageVisible()
	{
		m_fileText.setFocus();
	}

	/**
	 * Existence is checked here rather than in canFlipToNextPage, so Next stays enabled for a
	 * missing file. Returning null keeps the wizard on this page after the error dialog.
	 */
	public IWizardPage getNextPage()
	{
		if (!FileUtility.fileExists(m_fileText.getText()))
		{
			m_fileText.setFocus();
			MessageDialog.openError(
				PlatformUI
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getShell(),
				Messages.Wizard_SrcFilePageDesc,
				Messages.ImportDataWizard_InvalidFileError);
			return null;
		}
		return super.getNextPage();
	}

}
