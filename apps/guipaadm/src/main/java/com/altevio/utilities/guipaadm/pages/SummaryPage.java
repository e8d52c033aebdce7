package com.altevio.utilities.guipaadm.pages;

import com.altevio.utilities.guipaadm.PSResultException;
import com.altevio.utilities.guipaadm.PhoneActivationApp;
import com.altevio.utilities.guipaadm.PhoneActivationState;
import com.altevio.utilities.guipaadm.PhoneActivationSupport;
import com.altevio.utilities.guipaadm.ProductKeyInfo;
import com.altevio.utilities.notificationviewer.utils.FormHtmlBuilder;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardPageExt;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * This class implements the summary panel (that is, the last page of the wizard)
 * that is displayed following an unsuccessful or successful result
 * at the end of the wizard.
 *
 */
public class SummaryPage extends WizardPageExt {

	private Text completionStatus;
	private FormText summaryTxt;

	public SummaryPage() {
		super("SummaryPage", MessageCatalog.getMsg("SummaryPage.Title"), 
				             MessageCatalog.getMsg("SummaryPage.Desc"),
				             null);
		
		// Complete from the start, so Finish is available as soon as the page is shown.
		setPageComplete(true);
	}
	
	/**
	 * Creates the visual elements for this page.
	 */
	public void createContent(Composite parent) {
		
		//-- Both the status text field and the summary form text are contained
		//   in a parent composite
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		content.setLayout(gl);
		GridHelper.layoutFillBoth(content, 0, 0, 0, 0);
		
		Composite infoComp = new Composite(content, SWT.NONE);
		gl = new GridLayout();
		gl.marginTop = 10;
		infoComp.setLayout(gl);
		GridHelper.layoutFillHorizontal(infoComp, -1, 0);
		
		//-- Create and setup the completion status text.
		completionStatus = new Text(infoComp, SWT.READ_ONLY);
		completionStatus.setFont(PhoneActivationApp.getFontRegistry().get(JFaceResources.BANNER_FONT));
		completionStatus.setForeground(PhoneActivationApp.getColorRegistry().get("wizardBlue"));
		GridHelper.layoutFillHorizontal(completionStatus, -1, 0);
	
		//-- Create the section serving as a container for the details label and the
		//   html-formatted summary.
		Composite sectionClient = new Composite(content, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 1;
		sectionClient.setLayout(gl);
		GridHelper.layoutFillBoth(sectionClient, -1, -1, 0, 0);
		
		Label detailsLabel = new Label(sectionClient, SWT.NONE);
		detailsLabel.setText(MessageCatalog.getMsg("SummaryPage.Details"));
		completionStatus.setBackground(detailsLabel.getBackground());
		
		//-- Create the form text holding the summary.
		summaryTxt = new FormText(sectionClient, SWT.BORDER);
		GridHelper.layoutFillBoth(summaryTxt, 200, 0, 0, 0);
	}

	/*
	 * Updates the page with the text message containing the result of the 
	 * last action. 
	 */
	public void populate() {
		PhoneActivationState model = (PhoneActivationState)getModel();
		FormHtmlBuilder sb = new FormHtmlBuilder();

		//-- If the model holds an error code, then we have a non-success condition.
		if (model.hasError()) {
			// Any nonzero code set by an earlier page takes this branch. The native description is
			// shown first, then the localized summary, then key details if they decode.
			completionStatus.setText(MessageCatalog.getMsg("SummaryPage.FailureMsg"));
			
			//-- Show the description of the status code.
			sb.addParagraph(PhoneActivationSupport.getErrorString(model.getErrorCode()));
			
			sb.addParagraph(getSummaryMessage(model.getErrorCode()));
			
			//-- if the product key version is beyond version 1 it has more information
			//   that we can display in the summary page to the user.
			try {
				// This may be the very key that failed. A decode failure just leaves this part
				// out, and only key versions above 1 add the extra details.
				ProductKeyInfo pinfo = PhoneActivationSupport.decodeProductKey(model.getProductKey());
				
				if (pinfo.getKeyVersion() > 1) {
					sb.addParagraph(formatProductKeyInfo(pinfo));
				}
			} catch (PSResultException e) {
				//-- Not much to do here, just skip this step of the summary message.
			}
			
			sb.end();
			// Tags are parsed, and URLs are not turned into links.
			summaryTxt.setText(sb.toString(), true, false);
		} else {
			completionStatus.setText(MessageCatalog.getMsg("SummaryPage.SuccessMsg"));
			
			//-- Let the user know if this activation was performed via the network.
			if (model.isActivatedOnline()) {
				sb.addText(MessageCatalog.getMsg("SummaryPage.OnlineSuccessDetails"));
			} else {
				sb.addText(MessageCatalog.getMsg("SummaryPage.SuccessDetails"));
			}
			
			sb.end();
			summaryTxt.setText(sb.toString(), true, false);
		}
		
	}

	/*
	 * Indicates if there were any non-success conditions for which additional
	 * details may be presented.
	 * 
	 * @return true if the product key was not valid, activation failed, etc.
	 */
	public boolean canCancel() {
		// Cancel is offered only when the model holds a nonzero error code.
		PhoneActivationState model = (PhoneActivationState)getModel();
		return model.hasError();
	}

	/*
	 * Determines if the Back button may be used. Going back is only
	 * allowed when a non-success condition was reported.
	 * 
	 * @return true if an error occurred, else false.
	 */
	public boolean allowBack() {
		// Going back after a successful result is blocked.
		PhoneActivationState model = (PhoneActivationState)getModel();
		return model.hasError();
	}
		
	/* (non-Javadoc)
	 * @see com.altevio.utilities.wizard.WizardPageExt#isFinishPage()
	 */
	public boolean isFinishPage() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.altevio.utilities.wizard.WizardPageExt#applyPage()
	 */
	public void applyPage() {
		//-- No operation. 
	}
	
	/*
	 * This method centralizes the choice of the text displayed on the
	 * summary page for the specific kinds of status errors that the user can encounter.
	 */
	private String getSummaryMessage(int errorcode) {
		String msgkey = null;
		String msg = null;
		
		//-- Errors while loading the licensing components.
		if (errorcode >= 7150
		&&  errorcode <= 7158) {
			
			// These codes also fall inside the 7001–7199 range below, so this test must come
			// first.
			msg = MessageCatalog.getMsg("ErrorMsg.ELSLoadError");
			
		//-- Any other product key error will get the invalid product key message.
		} else if (errorcode > 7000 && errorcode < 7200) {	
			
			msg = MessageCatalog.getMsg("ErrorMsg.InvalidProductKey");
		
		//-- General case based on correspondence between error codes
		//   and localized messages
		} else {
		
			// Builds keys such as "ErrorMsg.7239" for any other code. The default message is used
			// when the catalog returns null for that key.
			msgkey = "ErrorMsg." + errorcode;
			
			msg = MessageCatalog.getMsg(msgkey);
			
			// There may be a class of error codes for which the number does
			// not match up to the message. But for the default we use a general
			// catchall:
			if (msg == null) {
				msg = MessageCatalog.getMsg("ErrorMsg.Default");
			}
		}
		
		return msg;	
	}
	
	/*
	 * This helper method returns a message based on the decoded information from
	 * the product key.
	 * 
	 * @return the message used as part of the final summary status message.
	 */
	private String formatProductKeyInfo(ProductKeyInfo pinfo) {
		// The argument order must match the placeholders of the "SummaryPage.ProductInfo" message.
		return MessageCatalog.getMsg("SummaryPage.ProductInfo",
				  					 new Object[] { pinfo.getProductStr(),
												    pinfo.getOSPlatformStr(),
												    pinfo.getLictypeStr(),
												    pinfo.getOemid(),
												    pinfo.getUsercount() } );
	}

}
