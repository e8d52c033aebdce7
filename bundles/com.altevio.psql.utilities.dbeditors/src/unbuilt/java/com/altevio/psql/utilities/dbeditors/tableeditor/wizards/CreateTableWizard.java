package com.altevio.psql.utilities.dbeditors.tableeditor.wizards;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditor;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextPage;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateTableWizard
	extends WizardExt implements INewWizard
{
    private ITable m_table;
    private boolean useContext;
    
    /**
     * Constructor for CreateTableWizard.
     */
    public CreateTableWizard() 
    {
    	// With no database and useContext false, the database context page is always shown.
    	this (null /* no server */, false /* don't use the current context */);
    }

    /**
     * Constructor for CreateTableWizard (overload).
     */
    public CreateTableWizard(IServerDatabase database, boolean useContext) 
    {
        super(Messages.NEW_TABLE_WIZARD_WINDOW_TITLE.get());
        
        // set this flag so we'll use the database from the model IF there is one
        
        this.useContext = useContext;
        
    	CreateTableWizardModel model = new CreateTableWizardModel();
    	model.setDatabase(database);

        setDefaultPageImageDescriptor(DBEditorsPlugin.getWizImageDescriptor("table_element.gif"));  //$NON-NLS-1$
        setModel(model);
        setHelpContextId("com.altevio.psql.utilities.ui.newTableWizard"); //$NON-NLS-1$
    }   
    
   public void finish() throws Exception
   {
		// A wait cursor is shown while the table is created. The finally block restores the
		// default cursor and disposes this one even when creation or opening the editor throws.
		Cursor currentCursor = new Cursor(null, SWT.CURSOR_WAIT);
		Display.getCurrent().getActiveShell().setCursor(currentCursor);
	   try
	   {
		   CreateTableWizardModel wizardModel = (CreateTableWizardModel)getModel();
		   IDatabase db = wizardModel.getDatabase();
		   // m_table is assigned only if createTable returns. An exception propagates to the
		   // caller after the cursor is reset.
		   m_table = db.createTable(wizardModel.getTableName());
		   
		   // now open the view/editor
		   TableEditorModel model = new TableEditorModel(m_table.getTableModel());
		   // Marks the editor model as holding a new table.
		   model.setIsNewTable(true);
		   model.setDatabase(db);
		   DBEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
			   .getActivePage().openEditor(model, TableEditor.EDITOR_ID);
	   }
	   finally
	   {
		   Display.getCurrent().getActiveShell().setCursor(null);
		   currentCursor.dispose();
	   }
   }
   
   /**
    * Null until finish has created a table.
    */
   public ITable getTable()
   {
	   return m_table;
   }
   
   public void addPages()
   {
	   List<WizardPageExt> pages = new ArrayList<WizardPageExt>();

      // get the database from the wizard model
      IDatabase db = ((CreateTableWizardModel)getModel()).getDatabase();

      // if we are NOT to use the current context, or there is no connected database,
      // add the DatabaseContextPage prompting for it
      
      if (!useContext || db == null || !db.isConnected())
      {
    	  // The context page is added first, so it comes before the create page. A null db passes
    	  // through the cast unchanged.
    	  pages.add(new DatabaseContextPage("DatabaseContextPage", 	//$NON-NLS-1$
    			  Messages.NEW_TABLE_WIZARD_CREATE_PG_TYPE.get(),
    			  false,
    			  (IServerDatabase)db));     
      }
      
	   // create our wizard pages            
      pages.add(new CreateTableWizardPage("CreatePage"));	//$NON-NLS-1$
      
 	   // now use helper class to control which page displays   
	   SequentialPageController pageController = new SequentialPageController();
      // Pages go to the wizard and to the controller in the same order, and that order is the
      // display sequence.
      for (int i=0; i<pages.size(); i++)
      {
    	  WizardPageExt page = (WizardPageExt)pages.get(i);
 		  addPage(page);
 		  pageController.addPage(page);
      }
 	  setController(pageController);   
   }

	@Override
	public void init( IWorkbench workbench, IStructuredSelection selection )
	{
	}

}
