package com.altevio.utilities.guipaadm.pages;

import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.utilities.guipaadm.PSResultException;
import com.altevio.utilities.guipaadm.PhoneActivationApp;
import com.altevio.utilities.guipaadm.PhoneActivationState;
import com.altevio.utilities.guipaadm.PhoneActivationSupport;
import com.altevio.utilities.guipaadm.PhoneActivationWizard;
import com.altevio.utilities.guipaadm.SegmentedTextEntry;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardPageExt;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class implementes a wizard page that is used in the scenario where
 * the product key was not able to be activated because online activation
 * is not possible.  It displays the product key and the computed authorization
 * code.  The user is required to perform an activation over the phone and is
 * provided with the opportunity to enter the activation code when it is obtained.
 *
 */
public class AuthCodePage extends WizardPageExt implements TextChangeListener {
	/**
	 * Both alphabets have 24 characters. The same language test that picks the Japanese one also
	 * decides the "JP" prefix in validationEventOccurred, so the two tests must stay in step.
	 */
	private final static String BASE24_ALPHABET = "2346789BCDFGHJKMPQRTVWXY";
	private final static String BASE24_ALPHABET_JP = "2345678ACDFGHJKMPQRTUWXY";

	private Text productKeyTxt;
	private Text authCodeTxt;
	private SegmentedTextEntry activationKeyEntry;
	
	/**
	 * Holds the license data decoded from the activation code. It is null whenever the current
	 * entry is invalid or could not be decoded.
	 */
	private String licenseKey;
	
	public AuthCodePage() {
		super("AuthCodePage", MessageCatalog.getMsg("AuthCodePage.Title"), 
				              MessageCatalog.getMsg("AuthCodePage.Desc"),
				              null);
		setPageComplete(false);
	}

	/*
	 * This page overrides the default next button label.
	 */
	@Override
	public String getNextButtonLabel() {
		return MessageCatalog.getMsg("AuthCodePage.NextLabel");
	}

	/**
	 * Creates the visual elements for this page.
	 */
	public void createContent(Composite parent) {

		// get the parent composite's layout and tweak it
	    GridLayout gl = (GridLayout)parent.getLayout();
	    gl.verticalSpacing = 7;

	    // create and setup the message label
	    Label messageLabel = new Label(parent, SWT.WRAP);
	    GridHelper.layoutFillHorizontal(messageLabel, PhoneActivationWizard.HORIZONTAL_WIDTH_HINT, 0);
	    messageLabel.setText(MessageCatalog.getMsg("AuthCodePage.Text"));
		
		// Order matters here. createProductKeyGroup registers the "textfont" entry that
		// createAuthCodeGroup then looks up in bold.
		createProductKeyGroup(parent);
		createAuthCodeGroup(parent);
		createActivationKeyGroup(parent);
		
		Label activation = new Label(parent, SWT.WRAP);
		GridHelper.layoutFillHorizontal(activation, -1, 0);
		activation.setText(MessageCatalog.getMsg("AuthCodePage.ActivateText"));
	}


	/*
	 * We handled the (possibly) vetoed event by simply displaying the reason 
	 * unless it has been cleared.
	 */
	public void vetoEventOccurred(VetoEvent event) {
		if (event.wasVetoed()) {
			setErrorMessage(event.getVetoReason());
		} else {
			setErrorMessage(null);
		}
	} 

	/**
	 * Hook method called by the validater. This method formulates an
	 * error message in the context of this page. If the event's valid
	 * state is false then this page is updated to indicate an error
	 * state. If the valid state of the event is true then the error
	 * message is cleared for this page.
	 * 
	 * This also has a side effect in that if the activation data
	 * cannot be decoded, it sets the page incomplete.
	 */
	public void validationEventOccurred(ValidationEvent event) {
		boolean pageStillValid = event.getValidState();

		if (pageStillValid == false) {
			//-- Show the reason why the entry is invalid.
			setErrorMessage(event.getInvalidReason());
		} else {
			//-- Clear the message area
			setErrorMessage(null);
		}
		
		// Cleared before decoding, so a value from an earlier entry is never kept after the text
		// changes.
		licenseKey = null;
		
		if (pageStillValid) {
			try {
				String akey = activationKeyEntry.getText();
				Locale jpLocale = new Locale("ja", "", "");
				//-- Simple check to see if the page is localized for japanese.
				if (Locale.getDefault().getLanguage().equals(jpLocale.getLanguage())) {
					akey = "JP" + akey;
				}
				licenseKey = PhoneActivationSupport.decodeActivationData(akey);
			} catch (PSResultException e) {
				// A decode failure overrides a valid event, so the page stays incomplete and Next
				// stays disabled.
				pageStillValid = false;
				setErrorMessage(MessageCatalog.getMsg("AuthCodePage.InvalidActKey"));
			}
		}
		
		//-- Finally, save the page validity for the container.
		setPageComplete(pageStillValid);
	}


	public void populate() {
		PhoneActivationState model = (PhoneActivationState)getModel();
		
		// Shows the key in groups of five characters, for example a 30-character key as six groups
		// joined by five hyphens.
		productKeyTxt.setText(hyphenate(model.getProductKey(), 5));
		
		// The field is empty on first display, so any incoming code also clears the entry then.
		if (!authCodeTxt.getText().equals(model.getAuthorizationCode())) {
			//-- We are using a new authorization code associated with a different product key from
			//   the previously entered value(s).
			activationKeyEntry.clear();
		}
		
		authCodeTxt.setText(model.getAuthorizationCode());		
		activationKeyEntry.grabFocus();
	}

	public void applyPage() {
		
		PageProcessor processor = new PageProcessor();
		
		try {
			// Forked and not cancelable. Exceptions are ignored here because the processor records
			// its failures as the model's error code.
			getContainer().run(true, false, processor);
		} catch (Exception ex) {
			// We don't handle this exception. The status is set on the model by the
			// processor.
		}
	}

	private void createProductKeyGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		group.setLayout(gl);
		GridHelper.layoutFillHorizontal(group, -1, 0);
		
		Label prodkeyLabel = new Label(group, SWT.NONE);
		GridHelper.layoutFillHorizontal(prodkeyLabel, PhoneActivationWizard.HORIZONTAL_WIDTH_HINT, 0);
		prodkeyLabel.setText(MessageCatalog.getMsg("AuthCodePage.ProductKeyHeading"));
		
		productKeyTxt = new Text(group, SWT.READ_ONLY | SWT.SINGLE);
		//-- Here we obtain the current font for the product key text area
		//   and use its data to create a bold font and register it in the
		//   font registry and then apply it to the product key text control.
		PhoneActivationApp.getFontRegistry().put("textfont", productKeyTxt.getFont().getFontData());
		// The bold font is derived from this control's default font data.
		productKeyTxt.setFont(PhoneActivationApp.getFontRegistry().getBold("textfont"));		
		productKeyTxt.setBackground(prodkeyLabel.getBackground());
		GridHelper.layoutFillHorizontal(productKeyTxt, -1, 20);
	}
	
	private void createAuthCodeGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		group.setLayout(gl);
		GridHelper.layoutFillHorizontal(group, -1, 0);
		
		Label authCodeLabel = new Label(group, SWT.NONE);
		GridHelper.layoutFillHorizontal(authCodeLabel, PhoneActivationWizard.HORIZONTAL_WIDTH_HINT, 0);
		authCodeLabel.setText(MessageCatalog.getMsg("AuthCodePage.AuthCodeHeading"));
		
		authCodeTxt = new Text(group, SWT.READ_ONLY | SWT.SINGLE);
		authCodeTxt.setFont(PhoneActivationApp.getFontRegistry().getBold("textfont"));		
		authCodeTxt.setBackground(authCodeLabel.getBackground());
		GridHelper.layoutFillHorizontal(authCodeTxt, -1, 20);
	}
	
	private void createActivationKeyGroup(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		// Adds two pixels to the layout's default vertical spacing.
		gl.verticalSpacing += 2;
		group.setLayout(gl);
		GridHelper.layoutFillHorizontal(group, -1, 0);
		
		Label actkeyLabel = new Label(group, SWT.NONE);
		actkeyLabel.setText(MessageCatalog.getMsg("AuthCodePage.ActivationKeyHeading"));

		boolean japaneseLocale = false;
		Locale jpLocale = new Locale("ja", "", "");
		
		//-- Simple check to see if the page is localized for japanese.
		if (Locale.getDefault().getLanguage().equals(jpLocale.getLanguage())) {
			japaneseLocale = true;
		}
		
		//-- Set the alphabet to use with the entry control.
		String alphabet = japaneseLocale == true ? BASE24_ALPHABET_JP : BASE24_ALPHABET;
		
		//-- Create the custom entry control for the activation key.
		activationKeyEntry = new SegmentedTextEntry(group, 6, 5, alphabet, japaneseLocale == true ? "JP" : null);

		GridHelper gh = new GridHelper(activationKeyEntry);
		gh.setHorizontalIndent(20);

		activationKeyEntry.addTextChangedListener(this);
	}
	
	/**
	 * Inserts a hyphen after every groupsize characters, never at the end. For example,
	 * "ABCDEFGHIJ" with 5 gives "ABCDE-FGHIJ", and "" gives "". original must not be null.
	 */
	private String hyphenate(String original, int groupsize) {
	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < original.length(); i++) {
	        sb.append(original.charAt(i));
	        int loc = i + 1;
	        if (loc < original.length() && loc % groupsize == 0) {
	            sb.append('-');
	        }
	    }
	    
	    return sb.toString();
	}
	
	/**
	 * This inner class provides a mechanism for running some long-running
	 * work in the context of a progress monitor. This task does not support
	 * cancellation. The container runs the processor on a separate (non-UI)
	 * thread, so any modification to the UI *within* this class must be
	 * avoided. The result is kept by updating the error code of the attached
	 * model.
	 *
	 */
	class PageProcessor implements IRunnableWithProgress {
		/*
		 * This is the main working body of this class. The
		 * public run method is called from the container.
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask(MessageCatalog.getMsg("AuthCodePage.ActivatingProductTaskLabel"), IProgressMonitor.UNKNOWN);

			PhoneActivationState model = (PhoneActivationState)getModel();
			
			try {
				// licenseKey was set on the UI thread by validationEventOccurred and is only read
				// here. Success leaves the model's error code unchanged; a failure stores the
				// status code.
				PhoneActivationSupport.pvAddLicenseEntry(model.getProductKey(), licenseKey);
			} catch (PSResultException e) {
				model.setErrorCode(e.getErrorCode());
			}
			
			monitor.done();
		}
	}
}
