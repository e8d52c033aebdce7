/*
 * Wizard that registers a new server. addPages installs one CreateServerWizardPage under a
 * SequentialPageController, together with a fresh CreateServerWizardModel. The page fills that
 * model, and finish reads the name and encoding from it and adds the server through the shared
 * ServerManager. finish then looks the server up again by name so getServer can hand it back.
 */
package com.altevio.psql.utilities.ui.wizards.newserver;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateServerWizard extends WizardExt implements INewWizard
{
	private IServer server;

	public CreateServerWizard()
	{
		super(Messages.NEW_SERVER_WIZARD_WINDOW_TITLE.get());
		this.setDefaultPageImageDescriptor(DBNavigatorPlugin.getImageDescriptor("wizban/new_server.gif")); //$NON-NLS-1$

		this.setHelpContextId("com.altevio.psql.utilities.ui.newServerWizard");
	}

	@Override
	public void finish() throws Exception
	{
		CreateServerWizardModel model = (CreateServerWizardModel)getModel();
		ServerManager.getManager().addServer(model.getServerName(), model.getServerEncoding());
		// The stored server comes from a lookup by the name just added rather than from addServer,
		// so it is whatever the manager holds under that name.
		server = ServerManager.getManager().getServer(model.getServerName());
	}

	/**
	 * The server the wizard added; null before it finished.
	 */
	public IServer getServer()
	{
		return server;
	}

	@Override
	public void addPages()
	{
		CreateServerWizardPage page1 = new CreateServerWizardPage("CreatePage");
		SequentialPageController controller = new SequentialPageController();
		this.addPage(page1);
		controller.addPage(page1);
		this.setController(controller);
		// The page's applyPage casts the wizard model to CreateServerWizardModel, so the model set
		// here must be of that type.
		this.setModel(new CreateServerWizardModel());
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}
}
