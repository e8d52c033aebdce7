/*
 * Builds a collapsible welcome-page section holding one link that opens a help context through the
 * workbench help system. preCreateMasterPart creates the section and a two-column client and
 * stores them in the fields. createMasterPart fills the client, and postCreateMasterPart attaches
 * it to the section. The three must run in that order, because post reads the section and client
 * that pre sets. No detail pages and no toolbar actions are added.
 */
package com.altevio.psql.utilities.pcclite.welcome;

import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class AdvBooksBlock extends MasterDetailsBlock
{
    protected FormToolkit fkit;
    protected Section section;
    protected GridLayout layout;
    protected Composite client;
    
    protected void preCreateMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        fkit = managedForm.getToolkit();
        
        // TWISTIE lets the user collapse the section; postCreateMasterPart opens it at first.
        section = fkit.createSection(parent, Section.TWISTIE);
        section.setText(Messages.WELCOME_PRODUCT_ADV_TITLE.get());
        section.marginWidth = 45;
        section.marginHeight = 0;
        
        client = fkit.createComposite(section, SWT.WRAP);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        
        client.setLayout(layout);
    }
    
    protected void createMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        preCreateMasterPart(managedForm, parent);
        Image adv_guideImg  = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/toc_closed.gif");
        Image adv_winddImg  = null;
        
        final ImageHyperlink hyperlink_adv_guide = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_adv_guide.setText(Messages.WELCOME_PRODUCT_ADV_GUIDE.get());
        hyperlink_adv_guide.setImage(adv_guideImg);
        hyperlink_adv_guide.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                // displayHelp takes a context id here rather than a resource path.
                PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.altevio.psql.utilities.btrieve.psqladvops");
            }
        });
        
        // Hidden text fields still take GridLayout cells, because setVisible(false) alone does not
        // exclude a control. In two columns the link and this field fill the first row, and the
        // second field starts a row of its own.
        Text text = fkit.createText(client, "");
        text.setVisible(false);    
        
        text = fkit.createText(client, "");
        text.setVisible(false);    
        
        postCreateMasterPart();
    }
 
    protected void postCreateMasterPart()
    {
        section.setClient(client);
        section.setExpanded(true);
        
        // SashForm.setWeights needs exactly one weight per child of the sash, so this single entry
        // fits only while the master section is its only child.
        sashForm.setWeights(new int[] { 50 });
    }
    
    protected void registerPages(DetailsPart detailsPart)
    {
    }

    protected void createToolBarActions(IManagedForm managedForm)
    {
        // not used
    }
}
