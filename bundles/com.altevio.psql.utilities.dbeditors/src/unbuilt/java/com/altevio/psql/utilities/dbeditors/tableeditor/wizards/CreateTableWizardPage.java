/*
 * Asks for the name of a new table, checks it against the chosen database's naming limits and its
 * existing tables and views, and stores the trimmed name in the wizard's model. createContent
 * builds the label and text field and starts the page incomplete. pageVisible then builds the
 * validator for whichever database the page's context model holds. checkComplete expects
 * pageVisible to have run first, because the validator is only assigned there. applyPage copies
 * the name into CreateTableWizardModel.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.wizards;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.util.DBIdentifierLimits;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.ui.validators.DBObjectNameValidator;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextModel;
import com.altevio.psql.utilities.ui.wizards.WizardPageValidateHandler;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.widgets.TextField;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateTableWizardPage
	extends WizardPageExt
{
    private Text 					tableNameTF;
    private BaseTextInputValidater 	tableNameValidater;

    /**
     * Constructor for CreateTableWizardPage.
     */
    public CreateTableWizardPage(String pageName)
    {
        super(pageName, Messages.NEW_TABLE_WIZARD_CREATE_PG_TITLE.get(),
                        Messages.NEW_TABLE_WIZARD_CREATE_PG_DESC.get(), null); 
    }
    
    public CreateTableWizardPage(String pageName, String title, String description, ImageDescriptor titleImage)
    {
        super(pageName, title, description, titleImage);
    }

	/**
	 * Load input fields into wizard model
	 */
	public void applyPage()
	{
		((CreateTableWizardModel)((WizardExt)getWizard()).getModel()).setTableName(tableNameTF.getText().trim());
	}	
	
	/**
  	 * Give appropriate respective controls focus on page visible   
  	 */
	public void pageVisible()
	{
		tableNameTF.setFocus();
		try
		{
			// The database is read when the page is shown rather than when it is built, so a
			// database picked on an earlier context page is used; the cast below requires an
			// IServerDatabase.
			IDatabase db = ((DatabaseContextModel)getModel()).getDatabase();
			// compare tablename against Tablenames and Views
			DBIdentifierLimits limits = ((IServerDatabase)db).getLimitsObj();
			// The maximum length and the invalid characters come from this database's limits
			// object, so they follow the server rather than fixed values.
			tableNameValidater = new DBObjectNameValidator(db.getEncoding(), tableNameTF, limits.getMaxLenLimit(5), limits.getInvalidCharStr(5) );
			((DBObjectNameValidator)tableNameValidater).excludeFacetStrings(db.getTables());
			((DBObjectNameValidator)tableNameValidater).excludeFacetStrings(db.getViews());
			// No reference to the handler is kept; linking this page to the validator is left to
			// its constructor.
			new WizardPageValidateHandler(this, tableNameValidater);
		}
		catch (Exception e)
		{
			// Any failure here, including a database that is not an IServerDatabase, is shown and
			// logged, and the validator keeps its earlier value.
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}		
	}
	
	/**
	 * Content for Add new Table page
	 */
	public void createContent(Composite aParent)
	{
		Composite composite = new Composite(aParent, SWT.NONE);
		GridLayout inner = new GridLayout();
		inner.verticalSpacing = 10;
		inner.numColumns = 2;
		composite.setLayout(inner);

		tableNameTF = createLabeledTF(composite, Messages.NEW_TABLE_WIZARD_CREATE_PG_NAME.get(), 30);
		// Starting incomplete keeps the page from finishing until checkComplete finds a valid
		// name.
		setPageComplete(false);
	}
	
	public void checkComplete()
	{
		setPageComplete( tableNameValidater.isValid());
	}
	
	/**
	 * Create a text field with a label aligned to its left
	 * @return the created text field
	 */
	private Text createLabeledTF(Composite aParent, String labelText, int fieldLength)
	{
		// The label fills the first of the two grid columns and the field, stretched horizontally,
		// fills the second.
		Label label = new Label(aParent, SWT.NONE);
		label.setText(labelText);
		Text text= new TextField(aParent, fieldLength);
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gridData);
		return text;
	}

}
