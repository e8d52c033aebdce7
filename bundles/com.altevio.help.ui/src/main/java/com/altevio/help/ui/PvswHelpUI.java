/*
 * Routes Eclipse workbench help requests to a Swing JavaHelp viewer. The constructor resolves the
 * bundle's preferences.ini to a local URL and builds the viewer from it. The three display methods
 * post their work to the Swing event thread with invokeLater and show the viewer frame. Context
 * help either renders an HTML list of related topics or, for exactly one link, opens a topic ID or
 * resource. Hrefs under "/com.altevio" bundles are rewritten to the "%baseurl%" placeholder, which
 * the viewer later expands.
 */
package com.altevio.help.ui;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.ui.help.AbstractHelpUI;
import org.osgi.framework.Bundle;

/**
 * Externalized Help System for SWT Java code
 */
public class PvswHelpUI extends AbstractHelpUI {
    
	/**
	 * The Help Viewer object for this Help UI.
	 */
	PvswHelpViewer pvhv;
	String eb_url = null;
 
	/**
	 * Default constructor
	 */
	public PvswHelpUI() {


		Bundle bun = Platform.getBundle("com.altevio.help.ui"); 
		URL path = bun.getEntry("preferences.ini");
		URL lpath = null;
		
		try {
			// The viewer needs a file-style URL because it cuts directories out of the URL string
			// and opens the base URL as a File when it builds its helpset class path.
			lpath = Platform.asLocalURL(path);

		} catch (IOException ioe) {
			System.out.println("error converting help UI URL to local form");
		}
		String s1 = lpath.toString();

		// any preferences will be extracted from this URL
		pvhv = new PvswHelpViewer(lpath);		
	}

	public boolean isContextHelpDisplayed() {
		return false;
	}

	public void displayHelp() {
		// Swing runs on its own event thread: called from the workbench's thread, its GTK look
		// and feel deadlocks with SWT.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		pvhv.setTopicID("default_topic");
		pvhv.setVisiblePvsw(true);
		}});
	}
	
	public void displayHelpResource(final String url) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		pvhv.setVisiblePvsw(true);
		try {
			// An Eclipse href "/<bundle>/<path>" becomes a local file: URL of that bundle's entry.
			Path p = new Path(url);
			URL entry = null;
			if (url.startsWith("/")) {
				Bundle b = Platform.getBundle(p.segment(0));
				// If the bundle or its entry is missing, the method prints and returns, leaving
				// the frame shown with no page change.
				entry = b == null ? null : b.getEntry(p.removeFirstSegments(1).toString());
				if (entry == null) {
					System.out.println("url error");
					return;
				}
			}
			// Example: "/com.x/html/t.htm" resolves bundle "com.x", entry "html/t.htm", and
			// FileLocator returns a file: URL for it.
			URL actualurl = url.startsWith("/") ? FileLocator.toFileURL(entry) : new URL(url);
			HyperlinkEvent hle = new HyperlinkEvent(this, 
												HyperlinkEvent.EventType.ACTIVATED,
												actualurl,
												null
												);
			pvhv.hyperlinkUpdate(hle);
		}
		catch (IOException mue) {
			System.out.println("url error");
		}
		}});
	}

	public void displayContext(final IContext context, final int x, final int y) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
		
		eb_url = pvhv.getBaseURL();
		
		Object theChoices[] = null;
		
		Object selection = null;
		String desc = context.getText();
		IHelpResource[] links = context.getRelatedTopics();
		
		System.out.println("x,y = "+x+","+y);
		 
		String html = "<h2>Help Topics Found</h2>";
		html += "<p>"+desc+"</p>";
		html += "<ul>";
		String linkfile = null;
		String link = null;
		// Zero links also take this branch and produce an empty list, so links[0] is only read
		// when exactly one link exists.
		if (links.length != 1) {
			for (int i = 0; i < links.length; i++) {
				link = links[i].getHref();
				if (link.startsWith("/com.altevio")) {
					// Example: "/com.altevio.help.docs.x/html/t.htm" gives d
					// "com.altevio.help.docs.x" and q "html/t.htm". The link becomes
					// "file:/%baseurl%/com.altevio.help.docs.x/html/t.htm", which the viewer
					// later expands against its base URL.
					Path path = new Path(link);
					String d = path.toString();
					d = path.uptoSegment(1).toString();
					d = d.substring(1);
					String q = path.removeFirstSegments(1).toString();
					String relativePath = null;
					// Hrefs whose remainder starts with "?" are left unchanged.
					if (!q.startsWith("?")) {
						relativePath = "file:/%baseurl%/"+d+'/'+q;
						link = relativePath;
					}
				}
				html += "<li><a href='"+link+"'>"+links[i].getLabel()+"</a></li>";
			}
			html += "</ul>";
			System.out.println(html);
			pvhv.displayHtmlStream(html);
		}
		else {
			System.out.println("only 1 link: "+links[0].getHref());
			linkfile = links[0].getHref();
			// Example: "/com.altevio.docs/?intro" gives the topic ID "intro".
			int ind = linkfile.indexOf("?");
			if (ind >= 0) {
				linkfile = linkfile.substring(ind+1);
				pvhv.setTopicID(linkfile);
			}
			else {
				System.out.println("Note: only Topic Alias links supported as one-topic contexts.");
				if (!linkfile.startsWith("http")) {
					// "/com.altevio.docs/a.htm" becomes "file:/%baseurl%/com.altevio.docs/a.htm".
					// It no longer starts with "/", so displayHelpResource parses it with new URL.
					// Because that method queues its own runnable, the page loads after this one
					// finishes.
					linkfile = "file:/%baseurl%"+linkfile;
				}
				displayHelpResource(linkfile);
			}
			System.out.println("single linkfile (topic alias) was "+linkfile);
		}
		pvhv.setVisiblePvsw(true);
		}});
	}
    
}
