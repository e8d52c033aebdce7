/*
 * Gathers the settings for importing a delimited text file into the table held by the shared
 * ImpExpWizardModel: the source file, the field delimiter, the character encoding and whether the
 * first row is a header. createContent builds the controls, and applyPage later copies their
 * values into the model. The browse button and key listeners re-evaluate page completion as the
 * path changes. isPageComplete and isValidFileName both check that the path is not empty and that
 * its final name part holds none of the listed characters.
 */
package com.altevio.psql.utilities.ui.wizards.importdata;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.ImpExpWizardModel;
import com.altevio.ui.validaters.veto.CharListVetoer;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportPage extends WizardPageExt {
	private Text fileCtrl;
	private Combo delimComboCtrl;
	private Button isFirstRowHeaderCtrl;
	/**
	 * Starts as a comma to match the first delimiter entry shown by default, and changes only
	 * through the combo's selection listener.
	 */
	private char delim = ',';
	private Combo serverEncodingCB;
	/**
	 * Built in the same order as the encoding combo's items, so a combo index is also an index
	 * into this list.
	 */
	private List<Charset> csList;

	/**
	 * Static, so the folder of the last accepted browse carries over to every later instance of
	 * this page.
	 */
	private static String currentPath = "";

	/**
	 * Class constructor
	 */
	public ImportPage(String name, String title, String description) {
		super(name, title, description, null);
	}

	/**
	 * @see com.altevio.ui.wizard.WizardPageExt#applyPage()
	 */
	@Override
	public void applyPage() {
		// Reads the widgets directly, so it only works after createContent has built them.
		ImpExpWizardModel expModel = (ImpExpWizardModel)getModel();
		expModel.setFile(fileCtrl.getText());
		expModel.setDelim(delim);
		expModel.setIsFirstRowHeader(isFirstRowHeaderCtrl.getSelection());
		// Stores the charset's canonical name, which may differ from the display name shown in the
		// combo.
		expModel.setEncoding(csList.get(serverEncodingCB.getSelectionIndex()).name());
	}

	@Override
	public void createContent(Composite parent) {
		String title = getTitle();
		ImpExpWizardModel model = (ImpExpWizardModel)getModel();
		// Needs the model's table to be set beforehand, because its name is appended to the page
		// title.
		setTitle(title + " - " + model.getTable().getName());

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		contents.setLayout(layout);

		createFileBrowseComp(contents);
		createDelimComp(contents);
		createColumnOption(contents);
	}

	private void createFileBrowseComp(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.EI_WIZARD_FILE_LABEL.get());

		fileCtrl = new Text(composite, SWT.LEFT | SWT.BORDER);
		fileCtrl.setText("");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fileCtrl.setLayoutData(gd);

		Button fileButton = new Button(composite, SWT.PUSH);
		fileButton.setText(Messages.EI_WIZARD_BROWSE_LABEL.get());
		fileButton.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog was cancelled, so the field and page state stay
				// as they were.
				String filename = getFilePath(Messages.IMP_WIZARD_FILE_SOURCE.get());
				if (filename == null)
					return;
				
				fileCtrl.setText(filename);
				setMessage("");
				if (isValidFileName()) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}
		});
		
		fileCtrl.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				setMessage("");
			}

			public void keyReleased(KeyEvent e) {
				// Completion is recomputed after every key release, so typing or deleting
				// characters can toggle the Next and Finish state at once.
				if (canFlipToNextPage()) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}
		});
	}
	
	private void createDelimComp(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Composite exportFileTypeGroup = new Composite(composite, SWT.NONE);
		exportFileTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout gl = new GridLayout(2, false);
		exportFileTypeGroup.setLayout(gl);

		Label delimLabel = new Label(exportFileTypeGroup, SWT.LEFT);
		delimLabel.setText(Messages.EI_WIZARD_DELIMIT_LABEL.get());

		delimComboCtrl = new Combo(exportFileTypeGroup, SWT.LEFT);
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_1.get());
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_2.get());
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_3.get());
		delimComboCtrl.setText(Messages.EI_WIZARD_DELIMIT_1.get());
		delimComboCtrl.addSelectionListener(new SelectionAdapter( ) {
			@Override
            public void widgetSelected(SelectionEvent e) {
				// Only a selection event changes the delimiter; the index maps in order to comma,
				// tab and colon, so choosing the second entry sets delim to a tab.
				if (e.getSource() == delimComboCtrl) {
					int idx = delimComboCtrl.getSelectionIndex();
					if(idx == 0) {
						delim = ',';
					} else if(idx == 1) {
						delim = '\t';
					} else if(idx == 2){
						delim = ':';
					}
				}
			}
		});
		
		addEncodingControl(composite);
	}
	
	private void addEncodingControl(Composite parent) {
		Composite encodingComp = new Composite(parent, SWT.NONE);
		encodingComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		encodingComp.setLayout(new GridLayout(2, false));
		
		Label encodingLabel = new Label(encodingComp, SWT.NONE);
		encodingLabel.setText(Messages.EI_WIZARD_ENCODING_LABEL.get());
		
		// default encoding
		serverEncodingCB = new Combo(encodingComp, SWT.READ_ONLY);
		
		// The returned map is sorted by canonical charset name, so the combo lists encodings in
		// that order.
		Map<String, Charset> map = Charset.availableCharsets();
		csList = new ArrayList<Charset>();
		csList.addAll(map.values());

		for(Charset cs : csList) {
			serverEncodingCB.add(cs.displayName());
		}
		
		// An OutputStreamWriter built without a charset uses the platform default encoding; asking
		// for its name is how the default is found.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(out);
		// getEncoding may return a historical name, so it is resolved through Charset.forName to
		// compare with the list entries.
		Charset cs = Charset.forName(osw.getEncoding());
		
		// Preselects the platform default encoding in the combo.
		int selIndex = csList.indexOf(cs);
		serverEncodingCB.select(selIndex);
	}

	private void createColumnOption(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		isFirstRowHeaderCtrl = new Button(composite, SWT.CHECK);
		isFirstRowHeaderCtrl.setText(Messages.IMP_WIZARD_ROWHEADER_LABEL.get());
	}
	
	/**
	 * Sets focus and an error message as side effects, but unlike isPageComplete it never clears
	 * an earlier error.
	 */
	private boolean isValidFileName() {
		String fname = fileCtrl.getText();
		if ((fname == null) || (fname.equals(""))) {
			fileCtrl.setFocus();
			setErrorMessage(Messages.IMP_WIZARD_FILE_SOURCE.get());
			return false;
		}
		
		String bad_chars = "/:*?\"<>|";
		String actual_file = "";
		
		// Only the part after the last platform separator is checked; on Windows "C:\data\in.csv"
		// leaves "in.csv", which passes even though the full path contains a colon.
		int slash = fname.lastIndexOf(File.separator);
		if (slash >= 0)
			actual_file = fname.substring(slash + 1);
		else
			actual_file = fname;
		
		CharListVetoer vetoer = new CharListVetoer(bad_chars);
		// A true result means the name contains a listed character; the vetoer's reason becomes
		// the page error.
		if (vetoer.vetoInsert("", "", actual_file, 0, 0)) {
			fileCtrl.setFocus();
			setErrorMessage(vetoer.getVetoReason());
			return false;
		}
		
		return true;
	}
	
	public String getFilePath(String title) {
		FileDialog fdlg = new FileDialog(getShell());
		fdlg.setText(title);
		fdlg.setFilterPath(currentPath);
		String filename = fdlg.open();
		if (filename != null) {
			// The folder is remembered only when a file was chosen.
			currentPath = fdlg.getFilterPath();
		}
		
		return filename;
	}

	/**
	 * @see com.altevio.ui.wizard.WizardPageExt#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Called for completion checks, so each empty or rejected path also moves focus to the
		// file field and shows an error.
		String fname = fileCtrl.getText();
		if ((fname == null) || (fname.equals(""))) {
			fileCtrl.setFocus();
			setErrorMessage(Messages.IMP_WIZARD_FILE_SOURCE.get());
			return false;
		}
		
		String bad_chars = "/:*?\"<>|";
		String actual_file = "";
		
		int slash = fname.lastIndexOf(File.separator);
		if (slash >= 0)
			actual_file = fname.substring(slash + 1);
		else
			actual_file = fname;
		
		CharListVetoer vetoer = new CharListVetoer(bad_chars);
		if (vetoer.vetoInsert("", "", actual_file, 0, 0)) {
			fileCtrl.setFocus();
			setErrorMessage(vetoer.getVetoReason());
			return false;
		}
		
		// Clears any error left by an earlier failed check once the name passes.
		setErrorMessage(null);
		return true;
	}

}
