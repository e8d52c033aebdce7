/*
 * Builds the first page of the schema export wizard and copies its choices into the wizard's
 * ExportSchemaWizardModel. createContent places a file output group on top and, below it, an
 * entities group and an options group side by side in two equal columns. The three group fields
 * are set only there, so applyPage and checkComplete rely on createContent having run first.
 * applyPage reads each group into the model and then asks the model's database helper for the
 * table names to dump. The page counts as complete once the file group reports itself complete.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.schema.model.ExportSchemaWizardModel;
import com.altevio.psql.utilities.dbeditors.schema.views.EntitiesSelectionGroup;
import com.altevio.psql.utilities.dbeditors.schema.views.ExportOptionsGroup;
import com.altevio.psql.utilities.dbeditors.schema.views.FileOutputSelectionGroup;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The first page of the Export wizard: the script file and its encoding, the database entities
 * to export besides the tables, and the options.
 */
public class ExportDefWizardPage extends WizardPageExt
{
	private FileOutputSelectionGroup fileSelectionGroup;
	private EntitiesSelectionGroup entitiesGroup;
	private ExportOptionsGroup optionsGroup;

	public ExportDefWizardPage(String name, String title, String description)
	{
		super(name, title, description, null);
	}

	/**
	 * Copies the choices into the model, with the names of the tables the export dumps.
	 */
	@Override
	public void applyPage()
	{
		ExportSchemaWizardModel model = (ExportSchemaWizardModel) getModel();
		model.setOutFile(fileSelectionGroup.getOutputFile());
		model.setFileEncoding(fileSelectionGroup.getEncoding());
		model.setInDict(optionsGroup.getInDict());
		model.setShowErrors(optionsGroup.getShowErrors());
		model.setShowWarnings(optionsGroup.getShowWarnings());
		model.setSelectedEntities(entitiesGroup.getEntitiesSelection());
		try
		{
			// The table names come from the database when the page is applied, not from any
			// selection on this page. If the lookup fails, the error is shown and logged, and the
			// setters above have already run, so the model keeps the page's other choices.
			model.setDumpTableNames(model.getDatabaseHelper().getTableNames());
		}
		catch (CoreException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
	}

	@Override
	public void createContent(Composite parent)
	{
		parent.setLayout(new GridLayout(1, false));

		fileSelectionGroup = new FileOutputSelectionGroup(parent, this);
		fileSelectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite groups = new Composite(parent, SWT.NONE);
		groups.setLayout(new GridLayout(2, true));
		groups.setLayoutData(new GridData(GridData.FILL_BOTH));
		entitiesGroup = new EntitiesSelectionGroup(groups);
		entitiesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		optionsGroup = new ExportOptionsGroup(groups, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The page starts complete; checkComplete later makes completeness follow the file group.
		setPageComplete(true);
	}

	@Override
	public void checkComplete()
	{
		setPageComplete(fileSelectionGroup.isComplete());
	}
}
