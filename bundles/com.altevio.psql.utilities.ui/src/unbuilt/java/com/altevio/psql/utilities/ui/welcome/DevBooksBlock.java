/*
 * Builds a welcome-page block with one collapsible section of twelve links, each opening a help
 * context through the workbench help system. MasterDetailsBlock calls createMasterPart, which
 * first runs preCreateMasterPart to create the section and its two-column client, then adds the
 * links and two hidden filler texts, and ends with postCreateMasterPart, which attaches the client
 * and sets the sash weights. The protected fields pass the toolkit, section, client and layout
 * between those steps, so the pre step must come first. No details pages or toolbar actions are
 * registered.
 */
package com.altevio.psql.utilities.ui.welcome;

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

/**
 * Intro page products block.
 */
public class DevBooksBlock extends MasterDetailsBlock
{
    /**
     * Filled in by preCreateMasterPart; createMasterPart and postCreateMasterPart read them and
     * would fail on null if that step had not run.
     */
    protected FormToolkit fkit;
    protected Composite client;
    protected GridLayout layout;
    protected Section section;

    protected void preCreateMasterPart(IManagedForm managedForm, Composite parent)
    {
        fkit = managedForm.getToolkit();
        // Section.TWISTIE gives the section a toggle that collapses and expands the client built
        // below.
        section = fkit.createSection(parent, Section.TWISTIE);
        section.setText(Messages.WELCOME_PRODUCT_DEV_TITLE.get());
        // A margin width of 45 indents the client inside the section, while a margin height of 0
        // adds no vertical padding.
        section.marginWidth = 45;
        section.marginHeight = 0;
        // The client's parent must be the section, because Section.setClient expects its client to
        // be a child of that section.
        client = fkit.createComposite(section, SWT.WRAP);
        layout = new GridLayout();
        // Two columns, filled in creation order: the twelve links take rows 1 to 6, and the two
        // fillers take row 7.
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        client.setLayout(layout);
    }

    protected void createMasterPart(final IManagedForm managedForm, Composite parent)
    {
        preCreateMasterPart(managedForm, parent);

        // Only this image is kept, and it is shared by all twelve links.
        Image page = ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/toc_closed.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif"); //$NON-NLS-1$ //$NON-NLS-2$

        // Each link follows one pattern: label text from Messages, the shared image, and a
        // listener that shows a fixed help context when the link is activated.
        ImageHyperlink ih = fkit.createImageHyperlink(client, SWT.NONE);
        ih.setText(Messages.WELCOME_PRODUCT_ACX_GUIDE.get());
        ih.setImage(page);
        // The listener reaches the workbench help system only on activation, so no help is loaded
        // while the page is being built.
        ih.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkactivex"); //$NON-NLS-1$
            }
        });

        // ih2 takes the second cell of row 1, completing the first row beside ih.
        ImageHyperlink ih2 = fkit.createImageHyperlink(client, SWT.NONE);
        ih2.setText(Messages.WELCOME_PRODUCT_BTR_GUIDE.get());
        ih2.setImage(page);
        ih2.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkbtrvapi"); //$NON-NLS-1$
            }
        });

        // ih3 starts row 2, and ih4 below completes that row.
        ImageHyperlink ih3 = fkit.createImageHyperlink(client, SWT.NONE);
        ih3.setText(Messages.WELCOME_PRODUCT_ADO_GUIDE.get());
        ih3.setImage(page);
        ih3.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkadonet"); //$NON-NLS-1$
            }
        });

        ImageHyperlink ih4 = fkit.createImageHyperlink(client, SWT.NONE);
        ih4.setText(Messages.WELCOME_PRODUCT_DTI_GUIDE.get());
        ih4.setImage(page);
        ih4.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkdti"); //$NON-NLS-1$
            }
        });
        // ih5 and ih6 fill row 3.
        ImageHyperlink ih5 = fkit.createImageHyperlink(client, SWT.NONE);
        ih5.setText(Messages.WELCOME_PRODUCT_DTO_GUIDE.get());
        ih5.setImage(page);
        ih5.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkdto"); //$NON-NLS-1$

            }
        });

        ImageHyperlink ih6 = fkit.createImageHyperlink(client, SWT.NONE);
        ih6.setText(Messages.WELCOME_PRODUCT_JCL_GUIDE.get());
        ih6.setImage(page);
        ih6.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkjcl"); //$NON-NLS-1$
            }
        });

        // ih7 and ih8 fill row 4.
        ImageHyperlink ih7 = fkit.createImageHyperlink(client, SWT.NONE);
        ih7.setText(Messages.WELCOME_PRODUCT_JDB_GUIDE.get());
        ih7.setImage(page);
        ih7.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkjdbc"); //$NON-NLS-1$
            }
        });

        ImageHyperlink ih8 = fkit.createImageHyperlink(client, SWT.NONE);
        ih8.setText(Messages.WELCOME_PRODUCT_ODBC_GUIDE.get());
        ih8.setImage(page);
        ih8.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psqlodbcgde"); //$NON-NLS-1$
            }
        });

        // ih9 and ih10 fill row 5.
        ImageHyperlink ih9 = fkit.createImageHyperlink(client, SWT.NONE);
        ih9.setText(Messages.WELCOME_PRODUCT_PDC_GUIDE.get());
        ih9.setImage(page);
        ih9.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkpdac"); //$NON-NLS-1$
            }
        });

        ImageHyperlink ih10 = fkit.createImageHyperlink(client, SWT.NONE);
        ih10.setText(Messages.WELCOME_PRODUCT_OLE_GUIDE.get());
        ih10.setImage(page);
        ih10.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkoledb"); //$NON-NLS-1$
            }
        });

        // ih11 and ih12 fill row 6, the last full row of links.
        ImageHyperlink ih11 = fkit.createImageHyperlink(client, SWT.NONE);
        ih11.setText(Messages.WELCOME_PRODUCT_INST_TKIT.get());
        ih11.setImage(page);
        ih11.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psqlinsttk"); //$NON-NLS-1$
            }
        });

        ImageHyperlink ih12 = fkit.createImageHyperlink(client, SWT.NONE);
        ih12.setText(Messages.WELCOME_PRODUCT_PRO_GUIDE.get());
        ih12.setImage(page);
        ih12.addHyperlinkListener(new HyperlinkAdapter()
        {
            public void linkActivated(final HyperlinkEvent e)
            {
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelp("com.altevio.psql.utilities.ui.psdkproggde"); //$NON-NLS-1$
            }
        });

        // Invisible fillers completing the two-column grid
        final Text t = fkit.createText(client, ""); //$NON-NLS-1$
        // Hidden controls keep their grid cells, so t and t2 make up row 7 and take space below
        // the links.
        t.setVisible(false);
        final Text t2 = fkit.createText(client, ""); //$NON-NLS-1$
        t2.setVisible(false);

        postCreateMasterPart();
    }

    /**
     * Handle block and section.
     */
    protected void postCreateMasterPart()
    {
        // Runs after all fourteen children exist, so the section attaches a client that is already
        // complete and then opens it expanded.
        section.setClient(client);
        section.setExpanded(true);
        // SashForm rejects a weights array whose length differs from its current child count, so
        // this single weight depends on the sash form's children at this point in the build.
        sashForm.setWeights(new int[] { 50 });
    }

    /**
     * Left empty, so the details part gets no pages.
     */
    protected void registerPages(DetailsPart detailsPart)
    {
    }

    /**
     * Left empty, so the form gets no toolbar actions from this block.
     */
    protected void createToolBarActions(IManagedForm managedForm)
    {
    }
}
