/*
 * Shows a server element's name, engine version and engine type as read-only labels, and offers a
 * combo of every charset the Java runtime supports for the server's encoding. createContents fills
 * the server and combo fields, and performOk later reads the combo back into setEncoding, so
 * saving depends on the contents having been built.
 */
package com.altevio.psql.utilities.ui.config.server;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.ServerTypeEnum;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class ServerInfoPropertyPage extends FieldEditorPropertyPage {
	private IServer server;
	private Combo serverEncodingCB;
	
	public ServerInfoPropertyPage() {
		super();
	}

	protected Control createContents(Composite parent) { 
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.serverInfoPropPage");
		// The page's element must be an IServer; any other element type makes the cast fail.
		this.server = (IServer) getElement();
		String name = server.getName();
		
		// A DBException from a server call here stops building the remaining controls, is shown in
		// a dialog and logged, and the partly filled page is still returned.
		try {
			Composite infoGrp = FieldEditorPropertyPage.createDefaultComposite(parent);
			infoGrp.setLayoutData(new GridData(GridData.FILL_BOTH));
	
			Label nameLbl = new Label(infoGrp, SWT.NONE);	
			nameLbl.setText(Messages.SERVERPROPS_INFO_NAME.get());
			
			Label nameValue = new Label(infoGrp, SWT.NONE);
			nameValue.setText(name);
			
			Label versionLbl = new Label(infoGrp, SWT.NONE);
			versionLbl.setText(Messages.SERVERPROPS_INFO_VERSION.get());
			
			Label versionValue = new Label(infoGrp, SWT.NONE);
			versionValue.setText(server.getEngineVersion());
			
			Label typeLbl = new Label(infoGrp, SWT.NONE);
			typeLbl.setText(Messages.SERVERPROPS_INFO_TYPE.get());
		
			Label typeValue = new Label(infoGrp, SWT.NONE);
			typeValue.setText(this.getServerTypeString(server.getEngineType())); 
	
			//Encoding
			Label encodingLbl = new Label(infoGrp, SWT.NONE);
			encodingLbl.setText(Messages.NEW_SERVER_WIZARD_CREATE_PG_ENCODING.get());
			Charset cSet = null;
			try {
				// Charset.forName also throws IllegalArgumentException when getEncoding returns
				// null, so a missing encoding is handled like an unknown one.
				cSet = Charset.forName(server.getEncoding());
			} catch (IllegalArgumentException e) {
				// encoding unknown to this runtime: the first combo entry stays selected
			}
			int i = 0;
			int select = 0;
			serverEncodingCB = new Combo(infoGrp, SWT.READ_ONLY);
			// availableCharsets iterates in sorted canonical-name order, and each entry adds its
			// display name. The index of the entry equal to the server's charset is kept so the
			// combo opens on it. For example, if it is the fourth entry, select becomes 3.
			Map availCharsets = Charset.availableCharsets();
			Iterator charNameIT = availCharsets.keySet().iterator();
			while (charNameIT.hasNext()) {
				String charName = (String) charNameIT.next();
				Charset charset = Charset.forName(charName);
				serverEncodingCB.add(charset.displayName());
				if (charset.equals(cSet)) {
					select = i;
				}
				i++;
			}
			serverEncodingCB.select(select);
		} catch (DBException e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		return parent;
	}

	/**
	 * Maps the engine type to its localized label; any other value, null included, falls through
	 * to the unknown-engine label.
	 */
	private String getServerTypeString(ServerTypeEnum engineType) {
		if (engineType == ServerTypeEnum.WINNT_ENGINE) {
			return Messages.SERVERPROPS_SERVER_ENGINE.get();
		} else if (engineType == ServerTypeEnum.UNIX_ENGINE) {
			return Messages.SERVERPROPS_UNIX_ENGINE.get();
		} else if (engineType == ServerTypeEnum.WIN32_CLIENT) {
			return Messages.SERVERPROPS_WIN32_CLIENT.get();
		} else if (engineType == ServerTypeEnum.CLIENT_CACHE) {
			return Messages.SERVERPROPS_CLIENT_CACHE.get();
		} else if (engineType == ServerTypeEnum.NETWARE_ENGINE) {
			return Messages.SERVERPROPS_NETWARE_ENGINE.get();
		} else {
			return Messages.SERVERPROPS_UNKNOWN_ENGINE.get();		
		}
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The combo is null if createContents never ran or a DBException stopped it before the
		// combo was made. Otherwise the selected display name is stored as the new encoding.
		if (serverEncodingCB != null) {
			String charSet = serverEncodingCB.getText();
			server.setEncoding(charSet);
		}
		return true;
	}

}
