/*
 * Property page that shows read-only facts about a server: its name, engine version and engine
 * type, each as a caption label followed by a value label. createContents casts the page element
 * to a server, reads those values and builds the labels. getServerTypeString maps the engine type
 * to a localized message. performDefaults does nothing and performOk always returns true, so the
 * page keeps no edits.
 */
package com.altevio.psql.utilities.ui.config.server;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Definitions for a Server Info property field editor preference page
 */
public class ServerInfoPropertyPage extends FieldEditorPropertyPage {

	/**
	 * Cached from the page element each time createContents runs.
	 */
	private IServer server;

	protected Control createContents(Composite parent) {
		// Binds the page to its help context id so the help key opens the matching topic.
		PlatformUI.getWorkbench().getHelpSystem().
			setHelp(parent, "com.altevio.psql.utilities.ui.serverInfoPropPage");
		// The cast expects the page to be registered only for server elements.
		server = (IServer)getElement();
		String name = server.getName();
		Composite composite;
		try {
			// The value labels sit next to their captions in the order name, version, type.
			composite = createDefaultComposite(parent);
			GridData data = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(data);
			new Label(composite, SWT.NONE).setText(Messages.SERVERPROPS_INFO_NAME.get());
			new Label(composite, SWT.NONE).setText(name);
			new Label(composite, SWT.NONE).setText(Messages.SERVERPROPS_INFO_VERSION.get());
			new Label(composite, SWT.NONE).setText(server.getEngineVersion());
			new Label(composite, SWT.NONE).setText(Messages.SERVERPROPS_INFO_TYPE.get());
			new Label(composite, SWT.NONE).setText(getServerTypeString(server.getEngineType()));
			performDefaults();
		} catch (DBException e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			return null;
		}
		return composite;
	}
	/**
	 * Returns a string representation of the server type
	 * 
	 * @param serverType	the server type
	 * @return	a string representation of the server type
	 */
	private String getServerTypeString(ServerTypeEnum serverType){
		// Compares the enum constants by identity; five types have their own message.
		if(serverType == ServerTypeEnum.WINNT_ENGINE)
			return Messages.SERVERPROPS_SERVER_ENGINE.get();
		else if(serverType == ServerTypeEnum.UNIX_ENGINE)
			return Messages.SERVERPROPS_UNIX_ENGINE.get();
		else if(serverType == ServerTypeEnum.WIN32_CLIENT)
			return Messages.SERVERPROPS_WIN32_CLIENT.get();
		else if(serverType == ServerTypeEnum.CLIENT_CACHE)
			return Messages.SERVERPROPS_CLIENT_CACHE.get();
		else if(serverType == ServerTypeEnum.NETWARE_ENGINE)
			return Messages.SERVERPROPS_NETWARE_ENGINE.get();
		// Any other constant, and null, falls through to the unknown-engine message.
		return Messages.SERVERPROPS_UNKNOWN_ENGINE.get();
	}

	/**
	 * Nothing to reset, because the page shows only read-only labels.
	 */
	public void performDefaults() {
	}

	/**
	 * Always accepts, since no value on the page can be edited.
	 */
	public boolean performOk() {
		return true;
	}
}
