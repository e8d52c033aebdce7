/*
 * Wizard page offering an editable combo of all server names from the server manager. The page
 * counts as complete only while the combo text exactly matches a listed name, and applyPage writes
 * the matching server into the page's ServerContextModel. The servers array and the combo items
 * are filled in the same loop, so a combo index picks the server at that same index.
 */
package com.altevio.psql.utilities.ui.wizards;

import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServerContextPage extends WizardPageExt {
	/**
	 * Same order as the combo items: item i names servers[i].
	 */
	private IServer[] servers;
	private Combo serverCombo;
	
	public ServerContextPage(String pageName) {
		super(pageName);
		setTitle(Messages.SERVER_CONTEXT_PG_TITLE.get());
		setDescription(Messages.SERVER_CONTEXT_PG_DESC.get());
	}
	
	public void applyPage() {
		// The selection index is -1 after the user types instead of picking, so the typed text is
		// looked up exactly. Typing the second entry's name yields 1 and servers[1]; text that
		// matches no item leaves the model unchanged.
		int index = serverCombo.getSelectionIndex();
		if (index < 0)
			index = serverCombo.indexOf(serverCombo.getText());
		if (index >= 0)
			((ServerContextModel)getModel()).setServer(servers[index]);
	}

	public void createContent(Composite parent){
		Composite entry = new Composite(parent, SWT.NONE);
		entry.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	   	GridLayout layout = new GridLayout();
	   	layout.numColumns = 2;
	   	entry.setLayout(layout);

	   	// Server name field
	   	try {
	   		// If reading the servers fails, the error is logged and the page stays incomplete.
	   		serverCombo = createServerCombo(entry, Messages.SERVER_CONTEXT_PG_SERVER.get());
	   		// The page is complete only while the combo text names a listed server.
	   		serverCombo.addModifyListener(new ModifyListener() {
	   			public void modifyText(ModifyEvent e) {
	   				setPageComplete(serverCombo.indexOf(serverCombo.getText()) >= 0);
	   			}
	   		});
	   		// Initial state after select(0): complete when at least one server exists, since its
	   		// name is then shown, incomplete when the list is empty.
	   		setPageComplete(serverCombo.indexOf(serverCombo.getText()) >= 0);
	   	}
	   	catch (CoreException e){
	   		DBNavigatorPlugin.getDefault().log(e);
	   		setPageComplete(false);
	   	}
	}
	   	
	private Combo createServerCombo(Composite parent, String name) throws CoreException {
		Label label;
		Combo serverCombo;

		// Name
		label = new Label(parent, SWT.NONE);
	   	label.setText(name);
	   	// SWT.NONE leaves the combo editable, which is why its text can differ from every item.
	   	serverCombo = new Combo(parent, SWT.NONE);
	   	// Fills the field that applyPage indexes into.
	   	servers = ServerManager.getManager().getAllServers();
		for (int i=0;i<servers.length;i++)
			serverCombo.add(servers[i].getName());
		serverCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Preselects the first server; SWT ignores an out-of-range index, so an empty list leaves
		// the text blank.
		serverCombo.select(0);
		return serverCombo;
	}
	
}
