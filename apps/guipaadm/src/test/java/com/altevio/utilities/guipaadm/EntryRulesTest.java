/*
 * Opens a real PhoneActivationWizard in a WizardDialogExt before each test and closes it after.
 * Each test brings a page forward with showPage, types into its segment fields through the
 * WizardTestSupport helpers, and then checks the field text, the page's error message, page
 * completion, the Next button and the model. One Display serves the whole class.
 */
package com.altevio.utilities.guipaadm;

import static com.altevio.utilities.guipaadm.WizardTestSupport.*;
import static org.junit.Assert.*;

import com.altevio.utilities.guipaadm.pages.AuthCodePage;
import com.altevio.utilities.guipaadm.pages.ProductKeyPage;
import com.altevio.utilities.guipaadm.pages.SummaryPage;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardDialogExt;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The entry rules of the product key and activation code fields, on the wizard's own pages.
 */
public class EntryRulesTest {

	private static Display display;
	private PhoneActivationWizard wizard;
	private WizardDialogExt dialog;

	@BeforeClass
	public static void startDisplay() {
		// The pages choose their alphabets by the default language.
		Locale.setDefault(Locale.ENGLISH);
		// The assertions compare against catalog messages, so the catalog must be loaded before
		// any page reads from it.
		MessageCatalog.init("com.altevio.utilities.guipaadm.resources.Messages");
		display = new Display();
	}

	@AfterClass
	public static void stopDisplay() {
		display.dispose();
	}

	@Before
	public void openWizard() {
		wizard = new PhoneActivationWizard();
		dialog = new WizardDialogExt(null, wizard, null, null, null);
		// Lets open() return at once, so the test drives the dialog instead of waiting in its
		// event loop.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	@After
	public void closeWizard() {
		dialog.close();
	}

	private IWizardPage page(Class<?> type) {
		for (IWizardPage p : wizard.getPages()) {
			if (type.isInstance(p)) {
				return p;
			}
		}
		// Fails with the requested class as the message when the wizard has no such page.
		throw new AssertionError(type);
	}

	@Test
	public void keyFieldTakesOnlyKeyCharactersInUpperCase() {
		ProductKeyPage page = (ProductKeyPage) page(ProductKeyPage.class);
		dialog.showPage(page);
		Text segment = segments(page.getControl())[0];

		// Each refused character leaves the segment empty and shows the invalid-character message
		// naming that character as the page's error.
		for (String refused : new String[] { "N", "O", "0", "-", " " }) {
			segment.setText(refused);
			assertEquals(refused, "", segment.getText());
			assertEquals(MessageCatalog.getMsg("SegmentedTextEntry.InvalidChar", refused), page.getErrorMessage());
		}
		// Lower case is accepted and turned to upper case, and a valid entry clears the earlier
		// error.
		segment.setText("a9");
		assertEquals("A9", segment.getText());
		assertNull(page.getErrorMessage());
		segment.setText("ABCDEF");
		assertEquals("a segment holds five characters", "ABCDE", segment.getText());
	}

	@Test
	public void keyGoesToTheServiceOnlyWhenEverySegmentIsFull() {
		ProductKeyPage page = (ProductKeyPage) page(ProductKeyPage.class);
		dialog.showPage(page);
		PhoneActivationState model = (PhoneActivationState) wizard.getModel();
		Text[] segments = segments(page.getControl());

		// One character short of six full segments, the page is incomplete and the error code is
		// still 0.
		enter(segments, ProductKeyJobTest.KEY.substring(0, 29));
		assertFalse(page.isPageComplete());
		assertEquals(0, model.getErrorCode());

		// Filling the last segment completes the key, after which the model holds 7001 and the
		// page counts as complete.
		segments[5].setText("34567");
		assertEquals(7001, model.getErrorCode());
		assertTrue(page.isPageComplete());

		// Cutting a segment to three characters makes the page incomplete again and disables Next.
		segments[2].setText("LMP");
		assertFalse(page.isPageComplete());
		assertFalse(button(dialog, IDialogConstants.NEXT_LABEL).isEnabled());
	}

	/**
	 * The activation code page as the product key page leaves it on the phone route: the key
	 * and the authorization code are in the model.
	 */
	@Test
	public void activationCodeTakesItsAlphabetAndEveryCodeIsRefused() {
		PhoneActivationState model = (PhoneActivationState) wizard.getModel();
		model.setProductKey(ProductKeyJobTest.KEY);
		model.setAuthorizationCode("AUTHCODE1");
		AuthCodePage page = (AuthCodePage) page(AuthCodePage.class);
		dialog.showPage(page);

		assertEquals("ABCDE-FGHJK-LMPQR-STUVW-XYZ12-34567", find(page.getControl(), Text.class).get(0).getText());
		// Next carries the page's own label.
		button(dialog, MessageCatalog.getMsg("AuthCodePage.NextLabel"));

		Text[] segments = segments(page.getControl());
		// These characters are outside the activation code's alphabet and leave the segment empty.
		for (String refused : new String[] { "A", "5", "O", "1" }) {
			segments[0].setText(refused);
			assertEquals(refused, "", segments[0].getText());
		}
		segments[0].setText("b2");
		assertEquals("B2", segments[0].getText());

		// Thirty characters from the alphabet fill every segment, yet the code is refused with the
		// invalid-key message and Next stays disabled.
		enter(segments, "234678".repeat(5));
		assertEquals(MessageCatalog.getMsg("AuthCodePage.InvalidActKey"), page.getErrorMessage());
		assertFalse(page.isPageComplete());
		assertFalse(button(dialog, MessageCatalog.getMsg("AuthCodePage.NextLabel")).isEnabled());
	}

	@Test
	public void activationEntryIsClearedOnlyForANewAuthorizationCode() {
		PhoneActivationState model = (PhoneActivationState) wizard.getModel();
		model.setProductKey(ProductKeyJobTest.KEY);
		model.setAuthorizationCode("AUTHCODE1");
		AuthCodePage page = (AuthCodePage) page(AuthCodePage.class);
		IWizardPage summary = page(SummaryPage.class);
		model.setErrorCode(7001);
		dialog.showPage(page);
		Text[] segments = segments(page.getControl());
		segments[0].setText("BCD");

		// Leaving the page and coming back with the same authorization code keeps what was typed.
		dialog.showPage(summary);
		dialog.showPage(page);
		assertEquals("BCD", segments[0].getText());

		// A new authorization code empties the segments the next time the page is shown.
		model.setAuthorizationCode("AUTHCODE2");
		dialog.showPage(summary);
		dialog.showPage(page);
		assertEquals("", segments[0].getText());
	}
}
