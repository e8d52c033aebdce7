package com.altevio.help.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.URL;

import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Test;

/** The standalone help viewer, started as its command line starts it, over the help set shipped in the bundle. */
public class PvswHelpViewerTest {

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}

	private static JHelp shownHelp() {
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
					&& ((JFrame) f).getContentPane().getComponent(0) instanceof JHelp) {
				return (JHelp) ((JFrame) f).getContentPane().getComponent(0);
			}
		}
		throw new AssertionError("no help window is shown");
	}

	@Test
	public void topicArgumentOpensItsPage() {
		PvswHelpViewer.main(new String[] { "pvswdocs.psqladvops" });

		JHelp help = shownHelp();
		assertEquals("pvswdocs.psqladvops", help.getModel().getCurrentID().id);
		assertTrue(help.getModel().getCurrentURL().toString().endsWith("/html/psqladvops.htm"));
		assertTrue(help.isNavigatorDisplayed());
	}

	@Test
	public void noArgumentOpensTheDefaultTopicOfThePreferences() {
		PvswHelpViewer.main(new String[0]);

		assertEquals("pvswdocs.welcome", shownHelp().getModel().getCurrentID().id);
	}

	@Test
	public void helpPresentationHidesTheNavigator() {
		PvswHelpViewer.main(new String[] { "pvswdocs.psqlsqlref", "help" });

		JHelp help = shownHelp();
		assertEquals("pvswdocs.psqlsqlref", help.getModel().getCurrentID().id);
		assertTrue(!help.isNavigatorDisplayed());
	}

	/** PvswHelpUI.displayHelpResource turns "/com.altevio.psql.doc/whnew/whatsnew.htm" into the file: URL of
	 *  that bundle entry (through OSGi) and hands it on as a link event; the viewer shows it. */
	@Test
	public void fileUrlOfADocPageIsShown() throws Exception {
		URL page = new File("../com.altevio.psql.doc/whnew/whatsnew.htm").getCanonicalFile().toURI().toURL();
		PvswHelpViewer viewer = new PvswHelpViewer("pvswdocs.welcome");
		viewer.hyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, page));

		assertEquals(page.toString(), shownHelp().getModel().getCurrentURL().toString());
	}
}
