package com.altevio.psql.utilities.ui.wizards.newuser;

import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.wizards.DatabaseContextPage;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a user in a secured database that is passed in or picked on a page, in the group
 * chosen on the create page (none: no group).
 */
public class CreateUserWizard extends WizardExt implements INewWizard
{
    private boolean useContext;

    /**
     * If useContext is false, the database selection page is shown even when a database is given.
     */
    public CreateUserWizard(IServerDatabase database, boolean useContext)
    {
        super(Messages.NEW_USER_WIZARD_WINDOW_TITLE.get());
        this.useContext = useContext;
        CreateUserWizardModel model = new CreateUserWizardModel();
        model.setDatabase(database);
        setModel(model);
        setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_login.gif")); //$NON-NLS-1$
        setHelpContextId("com.altevio.psql.utilities.ui.newUserWizard"); //$NON-NLS-1$
    }

    public void addPages()
    {
        SequentialPageController controller = new SequentialPageController();
        if (!useContext || ((CreateUserWizardModel) getModel()).getDatabase() == null)
        {
            DatabaseContextPage contextPage = new DatabaseContextPage("DatabaseContextPage", //$NON-NLS-1$
                    Messages.NEW_USER_WIZARD_TYPE.get(), true);
            addPage(contextPage);
            controller.addPage(contextPage);
        }
        CreateUserWizardPage createPage = new CreateUserWizardPage("CreatePage"); //$NON-NLS-1$
        addPage(createPage);
        controller.addPage(createPage);
        setController(controller);
    }

    /**
     * The "none" entry of the group list, or no group, creates the user outside any group.
     */
    public void finish() throws Exception
    {
        CreateUserWizardModel model = (CreateUserWizardModel) getModel();
        String group = model.getGroupName();
        if (group != null && (group.trim().length() == 0 || group.equals(Messages.NEW_USER_WIZARD_GROUPNONE.get())))
            group = null;
        model.getDatabase().createUser(model.getUserName(), model.getPassword(), group);
    }

    /**
     * Nothing to do here: the database comes only from the constructor.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }
}
