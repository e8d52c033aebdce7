package com.altevio.psql.utilities.ui.welcome;

import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.help.HelpContexts;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Represents the <i>General Books</i> section of the PSQL Welcome page. This
 * consists of hyperlinks to Online Help topics. The release notes hyperlink
 * will be disabled if documentation is not available.
 */
public class GenBooksBlock
	extends MasterDetailsBlock
{
	//
	//instance data
	//

	/*Master part*/

	/**
	 * Toolkit
	 */
	protected FormToolkit fkit;

	/**
	 * Client area
	 */
	protected Composite client;

	/**
	 * Layout
	 */
	protected GridLayout layout;

	/**
	 * Title text
	 */
	protected Section section;

	//
	//overridden MasterDetailsBlock methods
	//

	/**
	 * Called before <code>createMasterPart</code>. All initialization
	 * logic that is required to correctly generate the master part 
	 * will happen here. 
	 */
	protected void preCreateMasterPart(IManagedForm m, Composite parent)
	{
		// createMasterPart and postCreateMasterPart rely on the fields set here, so this must run
		// first.
		fkit = m.getToolkit();

		//section
		section = fkit.createSection(parent, ExpandableComposite.TWISTIE);

		//section title
		section.setText(Messages.WELCOME_PRODUCT_GEN_TITLE.get());
		section.marginWidth = 45;
		section.marginHeight = 0;

		//client
		client = fkit.createComposite(section, SWT.WRAP);

		//default layout
		layout = new GridLayout();
		// Children fill two columns in creation order. Row 1 is the release notes link and a
		// spacer. The 4 topic links take 2 rows, and the trailing spacers add a third row.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);
	}

	/**
	 * Creates the hyperlinks of this section.
	 */
	protected void createMasterPart(final IManagedForm m, Composite parent)
	{
		//intialize some stuff needed for this method
		preCreateMasterPart(m, parent);

		//load images
		Image topicImage =
			ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/toc_closed.gif");

		// pageImage marks the file link and topicImage marks the help-topic links.
		Image pageImage =
			ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif");

		//spacer
		Text text = null;

		ImageHyperlink hyperlink;

		//release notes
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_GEN_RELEASE_NOTES.get());
		hyperlink.setImage(pageImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				// No separator is added before "docs", so the install directory must end with one
				// for this path to resolve.
				OnlineHelpBlock.launchBrowser("file://" +ProductManager.getInstallDir() +"docs/readme.htm");
			}
		});
		
		//if documentation is not available simply disable the link
		if (Plugin.areDocsAvailable() == false)
		{
			// Only this file link depends on installed docs. The help-topic links stay enabled.
			hyperlink.setEnabled(false);
			hyperlink.setUnderlined(false);
		}

		//spacer
		text = fkit.createText(client, "");
		// The hidden text still takes a cell, so "What's New" starts row 2 in the left column.
		text.setVisible(false);

		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_WHATS_NEW.get());
		hyperlink.setImage(topicImage);

		//whats new
		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_WHATS_NEW);
			}
		});

		//getting started
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_GET_START.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_GETTING_STARTED);
			}
		});

		//usr guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_USR_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_USERS_GUIDE);
			}
		});

		//status codes
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_STAT_CODE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_STATUS_CODES);
			}
		});

		//spacer
		text = fkit.createText(client, "");
		// With 4 topic links the last row is already full, so these two spacers add one empty row.
		text.setVisible(false);

		//spacer
		text = fkit.createText(client, "");
		text.setVisible(false);

		//finish includes final intialization tasks
		postCreateMasterPart();
	}

	/**
	 * Called after <code>createMasterPart</code>. Attaches the client
	 * to the section and expands it.
	 */
	protected void postCreateMasterPart()
	{
		//set client
		section.setClient(client);

		//expand the master section
		section.setExpanded(true);

		// This runs while the section is the sash's only child. SWT throws if the weights array
		// length does not match the child count.
		sashForm.setWeights(new int[] {
			50
		});
	}

	/**
	 * We do not need this clas to perform as a master-detail block,
	 * so this method does nothing.
	 */
	protected void registerPages(DetailsPart detailsPart)
	{
	}

	/**
	 * We do not need toolbars, so this does nothing.
	 */
	protected void createToolBarActions(IManagedForm managedForm)
	{
	}
}
