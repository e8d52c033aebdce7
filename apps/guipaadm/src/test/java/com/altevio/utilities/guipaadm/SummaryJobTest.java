/*
 * Runs the wizard from its welcome page and types the full product key, which the licence service
 * refuses. It then goes on to the summary page and checks that the shared PhoneActivationState
 * keeps the key and the status, with no online activation and no authorization code. It also
 * checks that the status text and details report the failure, and that Back and Next move between
 * the key page and the summary before Finish closes the dialog, which lets runApp return.
 */
package com.altevio.utilities.guipaadm;

import static com.altevio.utilities.guipaadm.WizardTestSupport.*;
import static org.junit.Assert.*;

import com.altevio.utilities.guipaadm.pages.ProductKeyPage;
import com.altevio.utilities.guipaadm.pages.SummaryPage;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.Test;

/**
 * Job: go on from a refused key to the summary page, which reports the failure.
 */
public class SummaryJobTest {

	@Test(timeout = 120000)
	public void refusedKeyEndsOnTheFailureSummary() throws Throwable {
		runApp(dialog -> {
			press(dialog, IDialogConstants.NEXT_LABEL);
			// Entering all 30 characters of the shared KEY completes the key page and asks the
			// service, so Next is enabled for the following press.
			enter(segments(dialog.getCurrentPage().getControl()), ProductKeyJobTest.KEY);
			press(dialog, IDialogConstants.NEXT_LABEL);

			assertTrue(dialog.getCurrentPage() instanceof SummaryPage);
			SummaryPage page = (SummaryPage) dialog.getCurrentPage();
			PhoneActivationState model = (PhoneActivationState) page.getModel();
			assertEquals(ProductKeyJobTest.KEY, model.getProductKey());
			assertEquals(7001, model.getErrorCode());
			assertFalse(model.isActivatedOnline());
			assertNull(model.getAuthorizationCode());

			Text status = find(page.getControl(), Text.class).get(0);
			assertEquals(MessageCatalog.getMsg("SummaryPage.FailureMsg"), status.getText());
			String details;
			try {
				// FormText has no plain-text getter, so shownText reads it through reflection. The
				// lambda is a Consumer and cannot throw a checked exception, so a reflection
				// failure is wrapped; runApp then rethrows it.
				details = shownText(find(page.getControl(), FormText.class).get(0));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			assertTrue(details, details.contains("Status 7001"));
			assertTrue(details, details.endsWith(MessageCatalog.getMsg("ErrorMsg.InvalidProductKey")));

			// After a failure the user may go back or cancel; Finish ends the wizard.
			assertFalse(button(dialog, IDialogConstants.NEXT_LABEL).isEnabled());
			assertTrue(button(dialog, IDialogConstants.CANCEL_LABEL).isEnabled());
			press(dialog, IDialogConstants.BACK_LABEL);
			assertTrue(dialog.getCurrentPage() instanceof ProductKeyPage);
			// Going back and forward again must land on the summary once more, where Finish must
			// still be enabled.
			press(dialog, IDialogConstants.NEXT_LABEL);
			assertTrue(dialog.getCurrentPage() instanceof SummaryPage);
			press(dialog, IDialogConstants.FINISH_LABEL);
		});
	}
}
