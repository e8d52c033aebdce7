/*
 * Starts the application and checks the window title, that the first page is the welcome page with
 * the catalog title, and that its greeting shows the catalog text. The dialog is then cancelled so
 * PhoneActivationApp.main returns.
 */
package com.altevio.utilities.guipaadm;

import static com.altevio.utilities.guipaadm.WizardTestSupport.*;
import static org.junit.Assert.*;

import com.altevio.utilities.guipaadm.pages.WelcomePage;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.Test;

/**
 * Job: start the wizard; it opens on the welcome page.
 */
public class WelcomeJobTest {

	@Test(timeout = 120000)
	public void startOpensTheWelcomePage() throws Throwable {
		runApp(dialog -> {
			assertEquals(MessageCatalog.getMsg("WizardWindowTitle"), dialog.getShell().getText());
			assertTrue(dialog.getCurrentPage() instanceof WelcomePage);
			assertEquals(MessageCatalog.getMsg("WelcomePage.Title"), dialog.getCurrentPage().getTitle());

			FormText greeting = find(dialog.getCurrentPage().getControl(), FormText.class).get(0);
			try {
				// The catalog text holds markup, so each tag becomes a space and runs of white
				// space are collapsed, matching what shownText returns; for example "<p>Hi</p>"
				// becomes " Hi " and then "Hi".
				assertEquals(collapse(MessageCatalog.getMsg("WelcomePage.Text").replaceAll("<[^>]+>", " ")),
						shownText(greeting));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}

			// The start page has no Back and no Finish.
			assertFalse(button(dialog, IDialogConstants.BACK_LABEL).isEnabled());
			assertTrue(button(dialog, IDialogConstants.NEXT_LABEL).isEnabled());
			assertFalse(button(dialog, IDialogConstants.FINISH_LABEL).isEnabled());

			press(dialog, IDialogConstants.CANCEL_LABEL);
		});
	}
}
