package com.altevio.utilities.guipaadm.pages;

import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.utilities.guipaadm.PSResultException;
import com.altevio.utilities.guipaadm.PhoneActivationState;
import com.altevio.utilities.guipaadm.PhoneActivationSupport;
import com.altevio.utilities.guipaadm.PhoneActivationWizard;
import com.altevio.utilities.guipaadm.SegmentedTextEntry;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardPageExt;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class implements a wizard page where the user enters the product key associated with the
 * product that must be installed.  This module validates and saves the
 * entry. It calls to the native method to determine if the product key is installable.
 * If the method fails, the page is made incomplete until the user performs some action.
 *
 */
public class ProductKeyPage extends WizardPageExt implements TextChangeListener {
	/**
	 * Passed as the alphabet of the product key entry control.
	 */
	private final static String BASE36_ALPHABET = "ABCDEFGHIJKLMPQRSTUVWXYZ123456789";
	
	private SegmentedTextEntry productKeyEntry;
	
	public ProductKeyPage() {
		super("ProductKeyPage", MessageCatalog.getMsg("ProductKeyPage.Title"), 
				                MessageCatalog.getMsg("ProductKeyPage.Desc"),
				                null);
		setPageComplete(false);
	}

	/**
	 * Creates the visual elements for this page.
	 */
	public void createContent(Composite parent) {
		
		// Get the parent composite's layout and tweak it.
		GridLayout gl = (GridLayout)parent.getLayout();
		gl.verticalSpacing = 20;
		
		// Create and setup the message label.
		Label messageLabel = new Label(parent, SWT.WRAP);
		GridHelper.layoutFillHorizontal(messageLabel, PhoneActivationWizard.HORIZONTAL_WIDTH_HINT, 0);
		messageLabel.setText(MessageCatalog.getMsg("ProductKeyPage.Text"));

		//-- We need to introduce another composite here because of the custom layout behavior of 
		//   the wizard page (known as a 'viewform').
		Composite inner = new Composite(parent, SWT.NONE);
		GridLayout innerlayout = new GridLayout();
		innerlayout.marginHeight = 0;
		innerlayout.marginWidth = 0;
		innerlayout.verticalSpacing = 7;
		innerlayout.horizontalSpacing = 0;
		innerlayout.numColumns = 1;
		inner.setLayout(innerlayout);
		
		Label entryLabel = new Label(inner, SWT.NONE);
		entryLabel.setText(MessageCatalog.getMsg("ProductKeyPage.EntryLabel"));
		
		//-- Create the custom entry control for the product key.
		productKeyEntry = new SegmentedTextEntry(inner, 6, 5, BASE36_ALPHABET);
		
		//-- Here we indent the entry control to make it appear it as a level
		//   beneath the label for UI design purposes.
		GridHelper gh = new GridHelper(productKeyEntry);
		gh.setHorizontalIndent(20);
		
		//-- Listen for modifications to the text characteristics of the entry control
		//   thereby triggering a subsequent process of revalidating the page.
		productKeyEntry.addTextChangedListener(this);
	}
	
	/**
	 * Set the initial focus to the text entry control.
	 */
	public void populate() {
		productKeyEntry.grabFocus();
	}
	
	/**
	 * Execute all calculations required in processing of the product key.
	 */
	public void applyPage() {
		// The key text is read here, on the UI thread, because the worker thread must not touch
		// widgets.
		PageProcessor processor = new PageProcessor(productKeyEntry.getText());
		
		try {
			// Forked and not cancelable. Any exception is ignored because the processor records
			// its outcome in the model.
			getContainer().run(true, false, processor);
		} catch (Exception ex) {
			// We don't handle this exception. The status is set on the model by the
			// processor.
		}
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
	
	/*
	 * This is a hook method called by the validater. This method formulates an
	 * error message in the context of this page. If the event's valid
	 * state is false then this page is updated to indicate an error
	 * state. If the valid state of the event is true then the error
	 * message is cleared for this page.
	 */
	public void validationEventOccurred(ValidationEvent event) {
		boolean pageStillValid = event.getValidState();
		if (pageStillValid == false) {
			//-- Show the reason why the entry is invalid.
			setErrorMessage(event.getInvalidReason());
			
		} else {
			try {
				// If this throws, pageStillValid keeps the event's value (true), so the page can
				// still complete. The stored code is reset to 0 when the page is applied.
				pageStillValid = PhoneActivationSupport.isValidProductKey(productKeyEntry.getText());
			} catch (PSResultException e) {
				// Keep the status code in the model; the page itself stays usable.
				int errorCode = e.getErrorCode();
				
				((PhoneActivationState)getModel()).setErrorCode(errorCode);
			}
			
			if (!pageStillValid) {
				//-- Update the error message area.
				String msg;
				msg = MessageCatalog.getMsg("ProductKeyPage.InvalidProductKeyMsg");
				setErrorMessage(msg);
			}
			else {
				// Clear the error message.
				setErrorMessage(null);
			}
		}
		
		// Next is enabled when the entry's own check passes, unless the native check returned
		// false.
		setPageComplete(pageStillValid);
	}
	
	/**
	 * Returns 0 on success, otherwise the status code carried by the exception.
	 */
	private int attemptOnlineActivation(String productKey) {
		
		int errorcode = 0;
		
		//-- Attempt activation using network.
		try {
			PhoneActivationSupport.pvAddLicense(productKey);
		} catch (PSResultException e) {
			errorcode = e.getErrorCode();
		}
		
		return errorcode;
	}
	
	/**
	 * This inner class provides a mechanism for running some long-running
	 * work in the context of a progress monitor. This task does not support
	 * cancellation. The container runs the processor on a separate (non-UI)
	 * thread, so any modification to the UI *within* this class must be
	 * avoided. The results are kept by updating the state of the attached
	 * model.
	 *
	 */
	class PageProcessor implements IRunnableWithProgress {
		private String productKey;		// An input value, cannot modify on worker thread.
		
		/*
		 * @param keyData a String containing the product key data to be used 
		 * 		as input to calculations
		 */
		PageProcessor(String keyData) {
			productKey = keyData;
		}
		
		/*
		 * This is the main working body of this class. The
		 * public run method is called from the container.
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask(MessageCatalog.getMsg("ProductKeyPage.ProductKeyTaskLabel"), IProgressMonitor.UNKNOWN);
			
			PhoneActivationState model = (PhoneActivationState)getModel();
			
			//-- Reset the status left by any previous attempt.
			model.setErrorCode(0);
			// Stored before any check, so the summary page can still decode the key when
			// installation checks fail.
			model.setProductKey(productKey);
			
			int errorcode = 0;
			
			//-- Query to see if the product key is installable given the current environment.
			try {
				// A nonzero code, whether returned or thrown, stops processing before any
				// activation attempt.
				errorcode = PhoneActivationSupport.checkApplyProductKey(productKey);
			} catch (PSResultException e) {
				errorcode = e.getErrorCode();
			}
			
			if (errorcode != 0) {
				model.setErrorCode(errorcode);
				monitor.done();
				return;
			}
			
			monitor.setTaskName(MessageCatalog.getMsg("ProductKeyPage.OnlineActivationTaskLabel"));
			
			//-- First, try to activate without requiring phone call.
			errorcode = attemptOnlineActivation(productKey);
			
			// There are three outcomes. 0 means activated online. 7239 alone leads to phone
			// activation with an authorization code. Any other code is reported as a failure.
			if (errorcode == 0) {
				
				model.setActivatedOnline(true);
					
			} else if (errorcode == 7239) {
				
				//-- Online activation is not possible, so fall back to phone activation.
				model.setActivatedOnline(false);
				
				//-- Compute the authorization code and store in the model state.
				try {
					// On failure the error code is set and the authorization code keeps its
					// earlier value. Otherwise the error code stays 0.
					model.setAuthorizationCode(PhoneActivationSupport.computeAuthorizationCode(productKey));
				} catch (PSResultException e) {
					model.setErrorCode(e.getErrorCode());
				}
				
			} else {
				
				//-- Setup for an error condition.
				model.setErrorCode(errorcode);
			}	
			
			monitor.done();
		}
	}
}
