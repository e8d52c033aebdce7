/*
 * Login handler that shows a LoginHandlerDialog for the given authenticator on the UI thread
 * through syncExec, blocking the caller until the dialog closes, and reports true unless the
 * dialog was cancelled.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.core.IAuthenticator;
import com.altevio.psql.utilities.core.ILoginHandler;
import com.altevio.psql.utilities.ui.dialogs.LoginHandlerDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class LoginHandler implements ILoginHandler {

	public boolean login(final IAuthenticator auth) {
		// A one-element array lets the anonymous Runnable hand its result back to this method.
		final boolean[] canceled = new boolean[1];
		try {
			Runnable run = new Runnable(){
				
				public void run() {
					LoginHandlerDialog dlg = new LoginHandlerDialog(auth);
					// Any close code other than CANCEL counts as going ahead with the login.
					canceled[0] = dlg.open() == Window.CANCEL;
				}//
			};
			Display.getDefault().syncExec(run);
		}catch(Exception e){
			e.printStackTrace();
		}
		return !canceled[0];
	}

}
