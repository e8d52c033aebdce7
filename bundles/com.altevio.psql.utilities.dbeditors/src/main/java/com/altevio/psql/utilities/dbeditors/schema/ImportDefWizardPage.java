/*
 * First page of the import wizard, which collects the input file and whether errors and warnings
 * are shown. applyPage copies the choices into ImportSchemaWizardModel. Completion follows the
 * file group through checkComplete, and the group receives this page when it is created.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.dbeditors.schema.model.ImportSchemaWizardModel;
import com.altevio.psql.utilities.dbeditors.schema.views.FileInputSelectionGroup;
import com.altevio.psql.utilities.dbeditors.schema.views.ImportOptionsGroup;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The first page of the Import wizard. It is used to specify the 
 * source file of the statements to import into the database.
 * 
 */
public class ImportDefWizardPage extends WizardPageExt
{
  private FileInputSelectionGroup fileSelectionGroup;
  private ImportOptionsGroup optionsGroup;

  public ImportDefWizardPage(String name, String title, String description)
  {
    super(name, title, description, null);
  }


  @Override
  public void applyPage()
  {
    ImportSchemaWizardModel model = (ImportSchemaWizardModel) getModel();
    model.setInFile(fileSelectionGroup.getInputFile());
    model.setShowErrors(optionsGroup.getShowErrors());
    model.setShowWarnings(optionsGroup.getShowWarnings());
  }

  @Override
  public void pageVisible()
  {
  }

  @Override
  public void createContent(Composite parent)
  {
    // The layout is set on the given parent itself, so both groups are direct children of it.
    parent.setLayout(new GridLayout(1, false));
    
    fileSelectionGroup = new FileInputSelectionGroup( parent, this );
    GridData unitGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
    unitGroupGridData.verticalAlignment = SWT.TOP;
    fileSelectionGroup.setLayoutData(unitGroupGridData);
    
    optionsGroup = new ImportOptionsGroup(parent, SWT.NONE );
    unitGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
    unitGroupGridData.verticalAlignment = SWT.TOP;
    optionsGroup.setLayoutData(unitGroupGridData);

    // Starts complete before any file is chosen; only checkComplete recomputes this from the file
    // group.
    setPageComplete(true);
  }

  @Override
  public void checkComplete()
  {
    // The page's completion depends only on the file group; the options never block it.
    setPageComplete(fileSelectionGroup.isComplete());
  }
}
