package com.altevio.psql.utilities.ui.dialogs;

import com.altevio.psql.utilities.core.IAuthenticator;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.widgets.InputGrid;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Login handler dialog displays a login dialog.  
 * <p>
 * This dialog will be displayed anytime that an action must be taken on a database object
 * that requires authentication.
 */

public class LoginHandlerDialog extends TitleAreaDialog {
	
	private IAuthenticator auth;
	private Text userName;
	private Text password;
	private String userNameString;
	private String passwordString;

	/**
	 * Creates a new login handler dialog.
	 * 
	 * @param auth The authenticator that validates the entered credentials
	 */
	public LoginHandlerDialog(IAuthenticator auth) {
		// The parent shell comes from the active workbench window, which is null off the UI thread
		// or when no window is active, so construct this dialog on the UI thread.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.auth = auth;
	}

	/**
	 * Creates the main body area of the dialog.
	 * 
	 * @param parent The parent composite for this dialog
	 */
	protected Control createDialogArea(Composite parent) {
		final Image titleImage = DBNavigatorPlugin.getImageDescriptor("wizban/new_login.gif").createImage();
		setTitleImage(titleImage);
		parent.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					titleImage.dispose();
				}
			}
		);
		Composite parentComposite = (Composite)super.createDialogArea(parent);
		InputGrid loginGroup = new InputGrid(parentComposite, SWT.NONE);
		loginGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		userName = loginGroup.createText(Messages.LOGIN_DLG_USER_NAME.get(), 30);
		password = loginGroup.createPasswordText(Messages.LOGIN_DLG_PASSWORD.get(), 30, '*');

		// Any edit clears the error left by a failed attempt, so a stale message never sits over
		// new input.
		userName.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) { 
					setErrorMessage(null); 
				}		
			}		
		);
		
		password.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) { 
						setErrorMessage(null); 
					}		
				}		
			);
		
		setTitle(Messages.LOGIN_DLG_BANNER_TITLE.get());
		setMessage(Messages.LOGIN_DLG_BANNER_MSG.get());
		
		return parentComposite;
	}


	/**
	 * Creates the OK and Cancel buttons
	 * 
	 * @param parent The parent composite of the buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}


	/**
	 * Configures the shell of this dialog with a title naming the object to log in to.
	 * 
     * @param newShell The shell for this dialog.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title is the login title, a space, then the object name, e.g. "Login" plus
		// "DEMODATA" gives "Login DEMODATA".
		newShell.setText(new StringBuffer().append(Messages.LOGIN_DLG_TITLE.get())
		.append(' ')
		.append(auth.getObjectName())
		.toString() );
	}
	
	/**
	 * Validates the login information. If valid, we close the dialog.
	 */
	protected void okPressed() {
		
		// The dialog closes only when authenticate returns without throwing; every failure leaves
		// it open for another try.
		boolean authenticated = false;
		// The entries are copied into fields before authenticating so the getters still work after
		// the widgets are disposed on close.
		userNameString = userName.getText();
		passwordString = password.getText();
		
		try {
			auth.authenticate(new String [] {userNameString, passwordString });
			authenticated = true;
		} 
		//
		// error authenticating.  Tell user and ask for another
		// authentication reentry
		//
		catch (LoginException le) {
			// The login error is shown in the title area rather than a popup, and typing in either
			// field clears it.
			setErrorMessage (le.getLocalizedMessage() );
		}
		//
		// any other error is shown to the user in a dialog
		catch (Exception e) {
			// Other failures are reported in a separate dialog, and the login dialog stays open.
			DBNavigatorPlugin.getDefault().showDialog(e);
		}

		if (authenticated) {
			super.okPressed();
		}
	}

	/**
	 * Return the user name
	 * @return user name
	 */
	public String getUserName() {
		// Null until OK is pressed; after a rejected attempt followed by Cancel it still holds the
		// rejected entry, so check the return code first.
		return userNameString;
	}
	
	/**
	 * Return the password
	 * @return password
	 */
	public String getPassword() {
		return passwordString;
	}
}
