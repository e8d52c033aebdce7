/*
 * Asks for a user name and password for the object the authenticator names, and checks them with
 * that authenticator when OK is pressed. The dialog closes only when the check succeeds.
 * createDialogArea builds the title image, the banner and the two text fields, and editing either
 * field clears the error message. okPressed copies the field texts into fields before
 * authenticating, so getUserName and getPassword still return the last submitted values after the
 * dialog closes and its widgets are disposed.
 */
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
 * Allows the user to enter a username and password.
 * 
 */

public class LoginHandlerDialog extends TitleAreaDialog {
	private Text password;

	private Text userName;

	private String passwordString;

	private String userNameString;

	/**
	 * Checks the credentials and supplies the object name shown in the window title and the
	 * banner.
	 */
	private IAuthenticator auth;

	public LoginHandlerDialog(IAuthenticator auth) {
		// The parent is the shell of the active workbench window, so the dialog must be
		// constructed while a workbench window is active.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.auth = auth;
	}

	protected Control createDialogArea(Composite parent) {
		// A new image is created each time the area is built and is disposed with the parent by
		// the listener below.
		final Image titleImage = DBNavigatorPlugin.getImageDescriptor("wizban/new_login.gif").createImage();
		setTitleImage(titleImage);
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleImage.dispose();
			}
		});
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		InputGrid mainComposite = new InputGrid(rootComposite, SWT.NONE);

		GridData gData = new GridData(GridData.FILL_BOTH);

		mainComposite.setLayoutData(gData);

		userName = mainComposite.createText(
				Messages.LOGIN_DLG_USER_NAME.get(), 30);

		// Each field accepts at most 128 characters.
		userName.setTextLimit(128);

		password = mainComposite.createPasswordText(
				Messages.LOGIN_DLG_PASSWORD.get(), 30, '*');

		password.setTextLimit(128);

		// An edit to either field clears the error left by a failed login, so it doesn't stay up
		// while the user retypes.
		userName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
			}
		});

		password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
			}
		});

		setTitle(Messages.LOGIN_DLG_BANNER_TITLE.get());
		setMessage(Messages.LOGIN_DLG_BANNER_MSG.get() + ": "
				+ (auth.getObjectName()));

		// The cursor starts in the user name field.
		userName.setFocus();

		return rootComposite;
	}

	/**
	 * Add the action buttons (OK and Cancel) for the button bar.
	 * 
	 * @param parent
	 *            the composite to contain the buttons
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Sets the dialogs title.
	 * 
	 * @param newShell
	 *            the shell containing to dialog
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(Messages.LOGIN_DLG_TITLE.get() + ' '
				+ (auth.getObjectName()));
	}

	protected void okPressed() {
		// The texts are read before authenticating because the widgets are disposed once the
		// dialog closes. These values stay even if the login then fails.
		userNameString = userName.getText();
		passwordString = password.getText();	
		
		boolean success = false;
		try {
			// The credentials go as a two-element array: user name first, then password.
			auth.authenticate(new String[] {userNameString, passwordString});
			success = true;
		} catch (LoginException le) {
			// A rejected login is shown in the title area, and the dialog stays open for another
			// try.
			setErrorMessage(le.getLocalizedMessage());
		}
		catch (Exception e) {
			// Any other failure is shown in a dialog and logged, and this dialog also stays open.
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
		
		if (success) {
			super.okPressed();
		}
		
	}

	/**
	 * Null until OK has been pressed. After a failed try followed by Cancel, this still holds the
	 * failed attempt's value.
	 */
	public String getUserName() {
		return userNameString;
	}

	public String getPassword() {
		return passwordString;
	}
}
