/*
 * Builds the collapsible general documentation section of the welcome page. The fields are set up
 * by preCreateMasterPart, filled with links here, and the client is attached in
 * postCreateMasterPart, so post must not run before pre. The release-notes link opens a local file
 * through OnlineHelpBlock.launchBrowser. The other four links open pages through the workbench
 * help system. Hidden text fields act as grid spacers that decide which links share a row.
 */
package com.altevio.psql.utilities.pcclite.welcome;

import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.Plugin;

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

public class GenBooksBlock extends MasterDetailsBlock
{
    protected FormToolkit fkit;
    protected Section section;
    protected GridLayout layout;
    protected Composite client;
    
    protected void preCreateMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        fkit = managedForm.getToolkit();
        
        // TWISTIE allows collapsing; the section is opened in postCreateMasterPart.
        section = fkit.createSection(parent, Section.TWISTIE);
        section.setText(Messages.WELCOME_PRODUCT_GEN_TITLE.get());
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
        Image tocImg  = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/toc_closed.gif");
        Image topicImg  = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif");
        
        final ImageHyperlink hyperlink_release_notes = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_release_notes.setText(Messages.WELCOME_PRODUCT_GEN_RELEASE_NOTES.get());
        hyperlink_release_notes.setImage(topicImg);
        hyperlink_release_notes.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                OnlineHelpBlock.launchBrowser("file://" + ProductManager.getInstallDir() + "docs/readme_btrieve.htm");
            }
        });
        // When docs are unavailable the link stays visible but is disabled and drawn without an
        // underline.
        if (!Plugin.areDocsAvailable()) {
            hyperlink_release_notes.setEnabled(false);
            hyperlink_release_notes.setUnderlined(false);
        }

        // This invisible field still takes the second grid cell, so the release-notes link sits
        // alone on row one. Then what's new and getting started share row two, user guide and
        // status codes share row three, and the last hidden field fills row four.
        Text text = fkit.createText(client, "");
        text.setVisible(false);    
        
        final ImageHyperlink hyperlink_whatsnew = fkit.createImageHyperlink(client, SWT.NONE);
        // Fully qualified because the imported Messages class is the ui bundle's, while these two
        // keys come from the pcclite bundle's Messages.
        hyperlink_whatsnew.setText(com.altevio.psql.utilities.pcclite.Messages.WELCOME_PRODUCT_WHATS_NEW.get());
        hyperlink_whatsnew.setImage(tocImg);
        hyperlink_whatsnew.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/whnew/whatsnew.htm");
            }
        });

        final ImageHyperlink hyperlink_getstart = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_getstart.setText(com.altevio.psql.utilities.pcclite.Messages.WELCOME_PRODUCT_GET_START.get());
        hyperlink_getstart.setImage(tocImg);
        hyperlink_getstart.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/getstart/installprep.htm");
            }
        });

        final ImageHyperlink hyperlink_usrguide = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_usrguide.setText(Messages.WELCOME_PRODUCT_USR_GUIDE.get());
        hyperlink_usrguide.setImage(tocImg);
        hyperlink_usrguide.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/uguide/intro.htm");
            }
        });

        final ImageHyperlink hyperlink_statcode = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_statcode.setText(Messages.WELCOME_PRODUCT_STAT_CODE.get());
        hyperlink_statcode.setImage(tocImg);
        hyperlink_statcode.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/codes/1statcod.htm");
            }
        });

        text = fkit.createText(client, "");
        text.setVisible(false);    
        
        postCreateMasterPart();
    }
    
    protected void postCreateMasterPart()
    {
        section.setClient(client);
        section.setExpanded(true);
        
        // setWeights requires one weight per sash child; the single entry matches the master
        // section being the only child when this runs.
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
