/*
 * Builds the first page of the data export wizard: a target file field with a browse button, an
 * editable SQL query prefilled with SELECT * FROM and the selected table's name, a delimiter
 * combo, an output encoding combo and a header-row checkbox. createContent needs the wizard model
 * to already hold a table, because both the page title and the default query read its name. Edits
 * to the file or SQL text call isPageComplete, which validates both and sets or clears the page
 * error message. applyPage copies the widget values and the delim field into the ImpExpWizardModel
 * for the wizard to use.
 */
package com.altevio.psql.utilities.ui.wizards.exportdata;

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
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

/**
 * Export Data Wizard - Page 1.
 */

public class ExportPage extends WizardPageExt {

	private StyledText sqlTextCtrl;
	private Text fileCtrl;

	/**
	 * Delimiter given to the model. The combo's selection listener keeps it in step, and it starts
	 * as the comma that matches the combo's initial text.
	 */
	private char delim = ',';
	private Combo delimComboCtrl;
	private Button columnNameCtrl;
	private Combo serverEncodingCB;
	/**
	 * Charsets in the same order as the encoding combo items, so a combo index maps directly to an
	 * entry here.
	 */
	private List <Charset> csList;
	
	// static - saved from usage to usage
	private static String currentPath = "";

	public ExportPage(String pageName, String title, String description) {
		super(pageName, title, description, null);
	}

	@Override
	public void applyPage() {
		ImpExpWizardModel model = (ImpExpWizardModel) getModel();
		model.setSqlExportStr(sqlTextCtrl.getText());
		model.setFile(fileCtrl.getText());
		// The delim field is stored rather than the combo text, so only a selection made through
		// the combo's list changes the delimiter.
		model.setDelim(delim);
		model.setIsFirstRowHeader(columnNameCtrl.getSelection());
		// The charset is looked up by the combo's selected index. This works because
		// addEncodingControl fills csList and the combo in one loop, in the same order. The model
		// receives the charset's canonical name.
		model.setEncoding((csList.get(serverEncodingCB.getSelectionIndex()).name()));
	}

	@Override
	public void createContent(Composite parent) {

		String dlgTitle = getTitle();
		// Appends the table name: a title T and a table orders give T - orders.
		dlgTitle += " - "+((ImpExpWizardModel) getModel()).getTable().getName();
		setTitle(dlgTitle);
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		// One column with zero margins, so the sections added below stack top to bottom in call
		// order.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);

		// createDelimComp also places the encoding combo beside the delimiter combo.
		createFileBrowseComp(composite);
		createSelectSQLComp(composite);
		createDelimComp(composite);
		createColumnOption(composite);
	}

	// create the SQL select statement portion
	private void createSelectSQLComp(Composite composite) {
		Composite selectComp = new Composite(composite, SWT.NONE);
		selectComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		selectComp.setLayout(gridLayout);

		Label qSelectLabel = new Label(selectComp, SWT.NONE);
		qSelectLabel.setText(Messages.EXP_WIZARD_SQL_LABEL.get());
		
		sqlTextCtrl = new StyledText(selectComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Sets the starting height to 100 pixels; FILL_BOTH still lets the editor grow with the
		// page.
		gridData.heightHint = 100;
		String sqlStatement = "SELECT * FROM ";
		String tableName = ((ImpExpWizardModel) getModel()).getTable().getName();
		sqlStatement += tableName;
		sqlTextCtrl.setText(sqlStatement);
		sqlTextCtrl.setLayoutData(gridData);
		
		// Each edit reruns full validation, so Finish availability tracks both the query and the
		// file name.
		sqlTextCtrl.addModifyListener(new ModifyListener(){		
			public void modifyText(ModifyEvent e) {
				setPageComplete ( isPageComplete() );	
			}
		});
	}
	
	// create the File selection portion
	private void createFileBrowseComp(Composite composite) {
		Composite fileBrowseComp = new Composite(composite, SWT.NONE);
		fileBrowseComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		fileBrowseComp.setLayout(gridLayout);
		Label fNameLabel = new Label(fileBrowseComp, SWT.LEFT);
		fNameLabel.setText(Messages.EI_WIZARD_FILE_LABEL.get());
		fileCtrl = new Text(fileBrowseComp, SWT.BORDER | SWT.LEFT);
		// Starts empty, so isPageComplete fails until a file is entered or browsed.
		fileCtrl.setText("");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		fileCtrl.setLayoutData(gridData);
		Button fileButton = new Button(fileBrowseComp, SWT.PUSH);
		fileButton.setText(Messages.EI_WIZARD_BROWSE_LABEL.get());

		fileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String filePath = getFilePath(Messages.EXP_WIZARD_FILE_TARGET.get());
				// A null path means the dialog was cancelled, and the field keeps its old text.
				if( filePath == null)
					return;
				fileCtrl.setText(filePath);
				setMessage("");
				// Only the file name is rechecked here; the SQL text is checked when it is edited.
				if( isValidFileName())
					setPageComplete(true);
				else
					setPageComplete(false);

			}
		});

		fileCtrl.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Clears any info message as typing starts. keyReleased validates afterwards, once
				// the typed character is in the field.
				setMessage("");
			}

			@Override
			public void keyReleased(KeyEvent e) {			
				setPageComplete( isPageComplete());
			}
		});
	}
	
	// create the delimiter selection portion
	private void createDelimComp(Composite composite){
		Composite delimComp = new Composite(composite, SWT.NONE);
		delimComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two equal-width columns: the delimiter on the left, and the encoding control added at
		// the end of this method on the right.
		GridLayout gl = new GridLayout(2, true);
		gl.marginWidth = 0;
		delimComp.setLayout(gl);
		Composite delComp = new Composite(delimComp, SWT.NONE);
		delComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		delComp.setLayout(new GridLayout(2, false));
		Label delimLabel = new Label(delComp, SWT.LEFT);
		delimLabel.setText(Messages.EI_WIZARD_DELIMIT_LABEL.get());
		delimComboCtrl = new Combo(delComp, SWT.LEFT);
		// add the items
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_1.get());
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_2.get());
		delimComboCtrl.add(Messages.EI_WIZARD_DELIMIT_3.get());

		delimComboCtrl.setText(Messages.EI_WIZARD_DELIMIT_1.get() );

		delimComboCtrl.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if( e.getSource() == delimComboCtrl){
					// The index follows the order the items were added: 0 gives a comma, 1 a tab
					// and 2 a colon. Any other index leaves delim unchanged.
					int selIdx = delimComboCtrl.getSelectionIndex();
					if( selIdx == 0)
						delim = ',';
					else if ( selIdx == 1) 
						delim = '\t';
					else if ( selIdx == 2) 

						delim = ':';
				}
			}
		});
		addEncodingControl(delimComp);
	}
	
	// add the output encoding control
	private void addEncodingControl(Composite composite){

		Composite ctlComp = new Composite(composite, SWT.NONE);
		ctlComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ctlComp.setLayout(new GridLayout(2, false));
		new Label(ctlComp,SWT.NONE).setText(Messages.EI_WIZARD_ENCODING_LABEL.get());

		// Read-only, so a selection can only be one of the listed charsets.
		serverEncodingCB = new Combo(ctlComp,SWT.READ_ONLY );

		// add the values of encoding from available charsets
		Map<String,Charset> curMap = Charset.availableCharsets();
		csList = new ArrayList<Charset>();
		csList.addAll(curMap.values());
		for(Charset chset : csList)
			serverEncodingCB.add(chset.displayName());

		// An OutputStreamWriter created without a charset uses the platform default, so its
		// encoding name gives the local encoding.
		Charset cs = 
			Charset.forName((new OutputStreamWriter(new ByteArrayOutputStream())).getEncoding());
		// default value of combo is local encoding 
		int idx = csList.indexOf(cs);
		serverEncodingCB.select(idx);
	}
	
	private void createColumnOption(Composite composite) {
		Composite columnOptionComp = new Composite(composite, SWT.NONE);
		columnOptionComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		columnOptionComp.setLayout(gridLayout);

		// Unchecked by default, so no header row is requested unless the user ticks it.
		columnNameCtrl = new Button(columnOptionComp, SWT.CHECK);
		columnNameCtrl.setText(Messages.EXP_WIZARD_ROWHEADER_LABEL.get());

	}
	
	public boolean isValidSqlStmt(){
		// Case and surrounding whitespace are ignored: "  SELECT * FROM t" passes. The keyword
		// must be followed by a space, so "select" followed by a newline fails.
		if(!sqlTextCtrl.getText().toLowerCase().trim().startsWith("select "))
		{
			setErrorMessage(Messages.EXP_WIZARD_QUERY_ERROR.get());
			return false;
		}
		return true;
	}
	
	private boolean isValidFileName() {
		String filePath = fileCtrl.getText();
		if (filePath == null || filePath.equals("")) {
			// Focus is pulled to the file field only when the SQL editor does not have it, so
			// typing in the query is not interrupted.
			if (!sqlTextCtrl.isFocusControl())
				fileCtrl.setFocus();
			setErrorMessage(Messages.EXP_WIZARD_FILE_TARGET.get());
			return false;
		}

		String filter = "/:*?\"<>|";
		String fileName = "";
		// Only the last path segment is checked: with a / separator, /tmp/out.csv gives out.csv. A
		// path without a separator is checked whole.
		int index = filePath.lastIndexOf(File.separator);
		if (index >= 0)
			fileName = filePath.substring(index + 1);
		else
			fileName = filePath;

		CharListVetoer vetoer = new CharListVetoer(filter);
		// The file name is offered to the vetoer as one insert of characters drawn from the filter
		// list. A veto makes its reason the page error.
		if (vetoer.vetoInsert("", "", fileName, 0, 0)) {
			if (!sqlTextCtrl.isFocusControl())
				fileCtrl.setFocus();
			setErrorMessage(vetoer.getVetoReason());
			return false;
		}

		return true;
	}

	public String getFilePath(String title) {
		FileDialog dlg = new FileDialog(getShell());
		dlg.setText(title);
		// Opens in the folder last chosen by any ExportPage, because currentPath is static.
		dlg.setFilterPath(currentPath);
		String newFileName = dlg.open();
		// currentPath is updated only when a file was chosen, so a cancelled dialog keeps the
		// previous folder.
		if (newFileName != null)
				currentPath = dlg.getFilterPath();
		return newFileName; 
	}

	public boolean isPageComplete() {
		boolean pageCompleted;
		//Check: File location. 
		pageCompleted = isValidFileName();
		// SQL text entered
		pageCompleted = pageCompleted && isValidSqlStmt();
		// The error is cleared only when both checks pass; otherwise the failing check's message
		// stays.
		if (pageCompleted) 
			setErrorMessage(null);
		return pageCompleted;
	}
}
