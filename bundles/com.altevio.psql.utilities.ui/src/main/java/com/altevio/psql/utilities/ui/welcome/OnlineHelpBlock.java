/*
 * Builds the online-help part of a welcome page: a titled form section holding one column of image
 * hyperlinks, each of which hands a fixed web address to the program the system associates with it
 * when clicked. All content comes from the master part; the toolbar and details-page hooks are
 * left empty, so no details pages are ever registered. launchBrowser exposes the same launch call
 * to other code and reports whether a program could be started.
 */
package com.altevio.psql.utilities.ui.welcome;

import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Body for Getting Started/Online Help page of Welcome Page. 
 */
public class OnlineHelpBlock extends MasterDetailsBlock {

	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
        final FormToolkit toolkit = managedForm.getToolkit();	
        Section section = toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR);
		section.setText(Messages.WELCOME_ONLINE_TITLE.get()); //$NON-NLS-1$
		// Padding around the section's content, inside the title bar frame.
		section.marginWidth = 10;
		section.marginHeight = 5;
		
		Composite client = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		client.setLayout(layout);
		
		client.setSize(100, 100);
		
		// One icon image is loaded once and shared by all three links below.
		Image img = ProductHelpBlock.loadImage("org.eclipse.ui", "icons/full/etool16/help_contents.gif");
		ImageHyperlink link = toolkit.createImageHyperlink(client, SWT.NULL);
		link.setText(Messages.WELCOME_ONLINE_MANUALS.get());
		link.setImage(img);
		
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Called on the UI thread when the link is activated; the boolean returned by
				// launch is not checked here.
				Program.launch("http://www.vendor.example/support/technical/online_manuals.asp"); //$NON-NLS-1$
			}
		});

		// Reusing the variable only moves the reference; the earlier link stays in the client
		// composite, so the links appear top to bottom in creation order.
		link = toolkit.createImageHyperlink(client, SWT.NULL);
		link.setText(Messages.WELCOME_ONLINE_KB.get());
		link.setImage(img);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Program.launch("http://support.vendor.example/eSupport/esupport/consumer/esupport.asp?"); //$NON-NLS-1$
			}
		});
		
	    link = toolkit.createImageHyperlink(client, SWT.NULL);
	    link.setText(Messages.WELCOME_ONLINE_DEV_CENTER.get());
	    link.setImage(img);
	    link.addHyperlinkListener(new HyperlinkAdapter() {
	    	public void linkActivated(HyperlinkEvent e) {
	    		Program.launch("http://www.vendor.example/developerzone/"); //$NON-NLS-1$
	    	}
	    });

        // The composite becomes the section's body, which lets the section lay it out under its
        // title bar.
        section.setClient(client);
        // sashForm is inherited from MasterDetailsBlock; it gets a single weight here.
        sashForm.setWeights(new int[]{50});
	}
	
	protected void createToolBarActions(IManagedForm managedForm) {
	}
	
	protected void registerPages(DetailsPart detailsPart) {
	}

	/**
	 * Opens url in the program the system associates with it; false when none could be started.
	 */
	public static boolean launchBrowser(String url) {
		return Program.launch(url);
	}
}
