package com.altevio.utilities.guipaadm.pages;

import com.altevio.utilities.guipaadm.PhoneActivationWizard;
import com.altevio.utilities.notificationviewer.utils.FormHtmlBuilder;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardPageExt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * This class implements the welcome panel (that is, the first page of the wizard).
 * There is nothing remarkable or important about this panel except
 * for presenting the initial information of interest.
 *
 */
public class WelcomePage extends WizardPageExt {

	public WelcomePage() {
		super("WelcomePage", MessageCatalog.getMsg("WelcomePage.Title"), 
				             MessageCatalog.getMsg("WelcomePage.Desc"),
				             null);
		// Complete at once, so Next is enabled without any input.
		setPageComplete(true);
		
	}
		
	/*
	 * Creates the visual elements for this page.
	 */
	public void createContent(Composite parent) {
		FormText greetingTxt = new FormText(parent, SWT.NONE);		
		// 25 pixels wider than the shared hint, which gives 325.
		GridHelper.layoutFillHorizontal(greetingTxt, PhoneActivationWizard.HORIZONTAL_WIDTH_HINT + 25, 0);
		
		//-- We will use a simple builder for html-formatted text for the contents
		//   of the form text, then set the text with tag parsing enabled.
		FormHtmlBuilder sb = new FormHtmlBuilder();
		sb.addText(MessageCatalog.getMsg("WelcomePage.Text"));
		sb.end();
		// The builder output is parsed as tags, and URLs are not expanded into links.
		greetingTxt.setText(sb.toString(), true, false);
	}

	/*
	 * No-op routine.
	 */
	public void populate() {}

	/*
	 * Indicates that this page is the starting page, so there is no
	 * previous page.
	 * 
	 * @return always true.
	 */
	public boolean isStartPage() {
		// This page has no previous page to go back to.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.altevio.utilities.wizard.WizardPageExt#applyPage()
	 */
	@Override
	public void applyPage() {
	}
}
