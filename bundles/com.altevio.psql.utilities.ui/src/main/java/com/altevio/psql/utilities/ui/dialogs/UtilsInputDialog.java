package com.altevio.psql.utilities.ui.dialogs;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.validaters.ITextInputValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UtilsInputDialog extends TitleAreaDialog implements
		TextChangeListener {

	private Text textCtrl;

	/**
	 * The value returned. This is set when the user enters a string and presses
	 * the <code>OK</code> button.
	 */
	private String elementName;

	/**
	 * The dialog's title. This is the name of the dialog that appears in the
	 * outer layer header of the popup dialog.
	 */
	private String dialogTitle;

	/**
	 * The title shown in the banner area of the dialog.
	 */
	private String title;

	/**
	 * The message: is the string at the bottom of the banner area the
	 * describes the format of the expected text box input.
	 */
	private String message;

	/**
	 * The prompt: is the string that appears to the left of the text input ex:
	 * Name:
	 */
	private String prompt;

	private ITextInputValidater validator = null;

	private Button okButton;

	private FieldModifyListener modifyListener = new FieldModifyListener();

	private class FieldModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if (textCtrl.getText().length() > 0) {
				getButton(OK).setEnabled(true);
			} else {
				getButton(OK).setEnabled(false);
			}
		}
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title
	 * @param title
	 *            the banner title
	 * @param message
	 *            the banner message
	 * @param prompt
	 *            the label shown left of the text field
	 */
	public UtilsInputDialog(Shell parentShell, String dialogTitle,
			String title, String message, String prompt) {

		super(parentShell);

		this.dialogTitle = dialogTitle;
		this.title = title;
		this.message = message;
		this.prompt = prompt;
	}

	/**
	 * Creates and returns the contents of the content area of the dialog (above
	 * the icons).
	 * 
	 * @param parent
	 *            the parent composite to contain the contents of the dialog
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite parentComposite = new Composite(composite, SWT.NONE);

		parentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		parentComposite.setLayout(new FormLayout());

		Label fieldLabel = new Label(parentComposite, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 50);
		formData.left = new FormAttachment(0, 40);
		fieldLabel.setLayoutData(formData);
		fieldLabel.setText(prompt);

		textCtrl = new Text(parentComposite, SWT.BORDER);

		if (this.modifyListener != null) {
			textCtrl.addModifyListener(this.modifyListener);
		}

		formData = new FormData();
		formData.top = new FormAttachment(fieldLabel, -3, SWT.TOP);
		formData.left = new FormAttachment(fieldLabel, 10, SWT.RIGHT);
		formData.right = new FormAttachment(100, -20);

		textCtrl.setLayoutData(formData);

		// must set the text field after the fieldModifyListener
		// otherwise the Ok button will not be enabled via the
		// modifyListener.
		if (this.validator != null) {
			this.validator.setTextField(textCtrl);
		}

		setTitle("   " + title);
		setMessage("   " + message);
		return composite;
	}

	/*
	 * @see Dialog.createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		okButton.setEnabled(false);

		// set field value after *all* buttons have been created so
		// that the OK button reflects the state of the text field
		// when opening the dialog.
		setValue(elementName);
	}

	/**
	 * Returns the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		return new Point(470, 280);
	}

	/**
	 * Sets the dialogs title.
	 * 
	 * @param shell
	 *            the shell containing to dialog
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(this.dialogTitle);
	}

	protected void okPressed() {
		try {
			elementName = textCtrl.getText();
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.DIALOGS_ERROR_PATH
					.get(), Messages.DIALOGS_ERROR_ADDPATH.get());
			return;
		}

		super.okPressed();
	}

	/**
	 * Returns the value entered into the dialog.
	 * 
	 * @return the input value
	 */
	public String getValue() {
		return elementName;
	}

	/**
	 * Set the initial input value for the dialog. This doesn't get used until
	 * the method <code>createDialogArea</code> has been called.
	 * 
	 * @param value
	 *            the initial input value
	 */
	public void setValue(String value) {
		elementName = value;

		// if the textCtrl has not been created yet
		// simply return.
		if (textCtrl == null) {
			return;
		}

		if (elementName != null) {
			textCtrl.setText(elementName);
			textCtrl.setSelection(0, elementName.length());
		}
	}

	public void setModifyListener(FieldModifyListener modifyListener) {
		this.modifyListener = modifyListener;
	}

	/**
	 * Sets the <code>ITextInputValidater</code> object used to provide
	 * validation checks on the text field. It must be set before the dialog
	 * area is created.
	 * 
	 * @param validator
	 *            An instance of the <code>ITextInputValidater</code> interface.
	 * @throws AssertionError
	 *             If assertions are enabled and the <code>validator</code>
	 *             parameter is <code>null</code>.
	 */
	public void setValidator(ITextInputValidater validator) {
		assert validator != null;
		this.validator = validator;
		this.validator.addTextChangedListener(this);
	}

	/*
	 * @see TextChangeListener.vetoEventOccurred (VetoEvent)
	 */
	public void vetoEventOccurred(VetoEvent e) {
		setMessage(e.getVetoReason(), IMessageProvider.ERROR);
	}

	/*
	 * @see TextChangeListener.validationEventOccurred (ValidationEvent)
	 */
	public void validationEventOccurred(ValidationEvent e) {
		okButton.setEnabled(e.getValidState());
		setMessage(e.getInvalidReason(), IMessageProvider.ERROR);
	}

}
