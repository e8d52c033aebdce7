/*
 * Creates a new database on a server from values collected in a wizard model. A server given to a
 * constructor lets addPages skip the server-selection page, unless useContext is false. finish
 * passes every model setting to the server's createDatabase and keeps the result for callers to
 * read through getDatabase.
 */
package com.altevio.psql.utilities.ui.wizards.newdb;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.ServerContextPage;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateDBWizard extends WizardExt implements INewWizard
{
    /**
     * When false, the server-selection page is shown even if a server was supplied.
     */
    private boolean useContext;
    /**
     * Null until finish has run successfully.
     */
    private IServerDatabase database;
    
	public CreateDBWizard()
    {
        // Starts with no server, so addPages will include the server-selection page.
        this(null);
    }
	
	public CreateDBWizard(IServer server)
	{
	    // Defaults to using the supplied server as context.
	    this(server, true);
	}

	public CreateDBWizard(IServer server, boolean useContext)
	{
        super(Messages.NEW_DB_WIZARD_WINDOW_TITLE.get());

        this.useContext = useContext;
        // The model is created here, before addPages reads its server to choose the page list.
        CreateDBWizardModel model = new CreateDBWizardModel();
        model.setServer(server);
        setModel(model);
		setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_db.gif")); //$NON-NLS-1$
		setHelpContextId("com.altevio.psql.utilities.ui.newDBWizard");
	}


    public void finish() throws Exception
    {
        CreateDBWizardModel model = (CreateDBWizardModel)getModel();
        
        // The server taken from the model must be non-null by now, whether it came from a
        // constructor or from the server-selection page.
        database = model.getServer().createDatabase(model.getDatabaseName(), 
        		                                    model.getDatabasePath(), 
        		                                    model.getRIEnforced(), 
        		                                    model.getBound(), 
        		                                    model.getCreateDDF(), 
        		                                    model.getCreateDSN(), 
        		                                    model.getOpenMode(),
        		                                    model.isLongMetaData(),
        		                                    model.getDatabaseEncoding(),
        		                                    model.getConnectionEncoding(),
        		                                    model.getAutoTranslation());
    }
    
    public IServerDatabase getDatabase()
    {
        return database;
    }

	public void addPages()
	{
		List<WizardPageExt> pages = new ArrayList<WizardPageExt>();
		
		IServer server = ((CreateDBWizardModel)getModel()).getServer();
		// The server page comes first when it is needed, so the sequential controller shows it
		// before the create page.
		if (!useContext || server == null)
		    pages.add(new ServerContextPage("ServerContextPage")); //$NON-NLS-1$
		
		pages.add(new CreateDBWizardPage("CreatePage")); //$NON-NLS-1$
		SequentialPageController sequentialController = new SequentialPageController();
		
		for (int i = 0; i < pages.size(); i++)
		{
			WizardPageExt page = pages.get(i);
			addPage(page);
			sequentialController.addPage(page);
		}
		
		setController(sequentialController);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}
}
