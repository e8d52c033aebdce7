package com.altevio.utilities.guipaadm;

import static com.altevio.utilities.guipaadm.WizardTestSupport.*;
import static org.junit.Assert.*;

import com.altevio.utilities.guipaadm.pages.ProductKeyPage;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Job: enter a product key. A badly formed key is rejected by the page; a well-formed one goes to
 * the licence service, which refuses it.
 */
public class ProductKeyJobTest {

	static final String KEY = "ABCDEFGHJKLMPQRSTUVWXYZ123456789".substring(0, 30);

	@Test(timeout = 120000)
	public void badKeyIsRejectedAndWellFormedKeyRefused() throws Throwable {
		runApp(dialog -> {
			press(dialog, IDialogConstants.NEXT_LABEL);
			ProductKeyPage page = (ProductKeyPage) dialog.getCurrentPage();
			PhoneActivationState model = (PhoneActivationState) page.getModel();
			Text[] segments = segments(page.getControl());
			assertEquals(6, segments.length);

			// Badly formed: a zero is not a key character, and the key is not complete.
			segments[0].setText("AB0DE");
			assertEquals("", segments[0].getText());
			assertEquals(MessageCatalog.getMsg("SegmentedTextEntry.InvalidChar", "0"), page.getErrorMessage());
			enter(segments, KEY.substring(0, 29));
			assertFalse(page.isPageComplete());
			assertFalse(button(dialog, IDialogConstants.NEXT_LABEL).isEnabled());
			assertEquals("the service is not asked for an incomplete key", 0, model.getErrorCode());

			// Well formed: the service is asked and refuses with its status, which is kept for
			// the summary.
			enter(segments, KEY);
			assertEquals(7001, model.getErrorCode());
			assertNull(page.getErrorMessage());
			assertTrue(button(dialog, IDialogConstants.NEXT_LABEL).isEnabled());

			press(dialog, IDialogConstants.CANCEL_LABEL);
		});
	}
}
