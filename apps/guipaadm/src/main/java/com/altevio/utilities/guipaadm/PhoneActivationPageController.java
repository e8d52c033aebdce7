package com.altevio.utilities.guipaadm;

import com.altevio.utilities.guipaadm.pages.AuthCodePage;
import com.altevio.utilities.guipaadm.pages.ProductKeyPage;
import com.altevio.utilities.guipaadm.pages.SummaryPage;
import com.altevio.utilities.guipaadm.pages.WelcomePage;
import com.altevio.utilities.wizard.IPageController;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This class decides the order of the wizard's pages from the shared state: after the product key
 * page comes the authorization code page when the key has to be activated over the phone,
 * otherwise (activated online, or failed) the summary page.
 *
 */
public class PhoneActivationPageController implements IPageController {

	private PhoneActivationState model;
	// Handed over by PhoneActivationWizard.setContainer when the wizard is placed in its dialog.
	private IWizardContainer container;

	private WelcomePage welcomePage = new WelcomePage();
	private ProductKeyPage productKeyPage = new ProductKeyPage();
	private AuthCodePage authCodePage = new AuthCodePage();
	private SummaryPage summaryPage = new SummaryPage();

	public PhoneActivationPageController(PhoneActivationState model) {
		this.model = model;
	}

	public void setContainer(IWizardContainer container) {
		this.container = container;
	}

	public int getPageCount() {
		return getPages().length;
	}

	public IWizardPage[] getPages() {
		return new IWizardPage[] { welcomePage, productKeyPage, authCodePage, summaryPage };
	}

	public IWizardPage getStartingPage() {
		return welcomePage;
	}

	public IWizardPage nextPage(IWizardPage page) {
		if (page == welcomePage) {
			return productKeyPage;
		}
		if (page == productKeyPage) {
			// The key has been applied when Next is pressed, so the state tells the route.
			if (!model.hasError() && !model.isActivatedOnline()) {
				return authCodePage;
			}
			return summaryPage;
		}
		if (page == authCodePage) {
			return summaryPage;
		}
		return null;
	}

	/**
	 * Used only when the dialog has not recorded the page the user came from.
	 */
	public IWizardPage previousPage(IWizardPage page) {
		if (page == summaryPage) {
			// The page that led here: the authorization code page on the phone route.
			return model.getAuthorizationCode() != null ? authCodePage : productKeyPage;
		}
		if (page == authCodePage) {
			return productKeyPage;
		}
		if (page == productKeyPage) {
			return welcomePage;
		}
		return null;
	}
}
