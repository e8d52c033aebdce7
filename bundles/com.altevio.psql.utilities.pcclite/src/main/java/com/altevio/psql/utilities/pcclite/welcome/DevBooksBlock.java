/*
 * Builds a collapsible welcome-page section with one link that opens a document page in the
 * workbench help system. The toolkit, section and two-column client are created in
 * preCreateMasterPart and kept in fields. createMasterPart adds the link and two hidden spacer
 * fields, then postCreateMasterPart sets the client on the section and expands it. That pre, fill,
 * post order is required, since post uses fields that only pre assigns.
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

public class DevBooksBlock extends MasterDetailsBlock
{
    protected FormToolkit fkit;
    protected Section section;
    protected GridLayout layout;
    protected Composite client;
    
    protected void preCreateMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        fkit = managedForm.getToolkit();
        
        // TWISTIE makes the section collapsible by the user; setExpanded(true) later shows it
        // open.
        section = fkit.createSection(parent, Section.TWISTIE);
        section.setText(Messages.WELCOME_PRODUCT_DEV_TITLE.get());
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
        Image tocImg    = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/toc_closed.gif");
        Image topicImg  = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif");
        
        final ImageHyperlink hyperlink_release_notes = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink_release_notes.setText(Messages.WELCOME_PRODUCT_INST_TKIT.get());
        hyperlink_release_notes.setImage(tocImg);
        hyperlink_release_notes.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                // displayHelpResource takes a path of the form /plugin id/relative page, unlike
                // the context id given to displayHelp.
                PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.altevio.psql.doc/insttk/embed.htm");
            }
        });
        
        // Both invisible fields still occupy grid cells: the first fills the link's row, and the
        // second sits alone on the next row.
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
        
        // One weight is given because setWeights needs one entry per sash child, and the master
        // section is the only child at this point.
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
