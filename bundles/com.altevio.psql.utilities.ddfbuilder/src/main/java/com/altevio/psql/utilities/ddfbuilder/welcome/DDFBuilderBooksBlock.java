/*
 * Builds the help-books block of the DDF Builder welcome page. It is a titleless section holding a
 * one-column composite with two image hyperlinks that open help pages, followed by an invisible
 * text field used as a spacer. createMasterPart must call preCreateMasterPart first, because that
 * step sets fkit, section and client, which the links need. postCreateMasterPart must run last,
 * because it attaches the client to the section and expands it. No detail pages or toolbar actions
 * are added.
 */
package com.altevio.psql.utilities.ddfbuilder.welcome;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ui.welcome.ProductHelpBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class DDFBuilderBooksBlock extends MasterDetailsBlock {
 
	protected FormToolkit fkit;
	protected Composite client;
	protected GridLayout layout;
	protected Section section;
	    
	protected void preCreateMasterPart(IManagedForm managedForm, Composite parent) {
		
		fkit = managedForm.getToolkit();

		section = fkit.createSection(parent, ExpandableComposite.NO_TITLE);
		
		// A 45-pixel side margin indents the links, and there is no vertical margin.
		section.marginWidth = 45;
		section.marginHeight = 0;
	
		client = fkit.createComposite(section, SWT.WRAP);
		// With zero margins and one column, the links stack directly beneath each other.
		layout = new GridLayout();
		layout.numColumns = 1;
		
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);
	}	    

    @Override
    protected void createMasterPart(IManagedForm managedForm, Composite parent) {
    	
    	preCreateMasterPart(managedForm, parent);
		
		// One topic image, loaded from the Eclipse help UI bundle, is shared by both links.
		final Image imgTopic = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif");
    	
		//Getting Started
		final ImageHyperlink gettingStartedLink = fkit.createImageHyperlink(client, SWT.NONE);
    	gettingStartedLink.setText(Messages.DDFBuilderProductHelpBlock_Getting_Started);
    	gettingStartedLink.setImage(imgTopic);
    	gettingStartedLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The path names a help page inside the documentation plug-in, which the workbench
				// help system opens.
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/ddfbuilder/ddfbuilder.htm");
			}
		});
	
		//Tutorials
		final ImageHyperlink toursLink = fkit.createImageHyperlink(client, SWT.NONE);
		toursLink.setText(Messages.DDFBuilderProductHelpBlock_Tutorials);
		toursLink.setImage(imgTopic);
		toursLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/ddfbuilder/ddfbuilder_tutorials.htm");
			}
		});
		
		//hidden spacer
		fkit.createText(client, "").setVisible(false);
		
		postCreateMasterPart();
    }
    
	protected void postCreateMasterPart(){
		// The section shows nothing until the client is set as its content.
		section.setClient(client);
		section.setExpanded(true);

		sashForm.setWeights(new int[] {50});
	}
	
	@Override
    protected void registerPages(DetailsPart detailsPart) {
		// This block has no detail pages.
		return;
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
	}

}
