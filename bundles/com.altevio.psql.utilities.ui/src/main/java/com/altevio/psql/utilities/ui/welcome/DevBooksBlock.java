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
 * Represents the <i>Developer Books</i> section of the PSQL Welcome page. This
 * consists of hyperlinks to Online Help topics. The release notes hyperlink
 * will be disabled if documentation is not available.
 */
public class DevBooksBlock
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
		// createMasterPart and postCreateMasterPart use the fields set here, so this must run
		// before either of them touches them.
		fkit = m.getToolkit();

		//section
		section = fkit.createSection(parent, ExpandableComposite.TWISTIE);

		//section title
		section.setText(Messages.WELCOME_PRODUCT_DEV_TITLE.get());
		section.marginWidth = 45;
		section.marginHeight = 0;

		//client
		client = fkit.createComposite(section, SWT.WRAP);

		//default layout
		layout = new GridLayout();
		// Children fill the two columns left to right in the order they are created. Row 1 is the
		// release notes link and a spacer. The 12 guide links take 6 rows, and the two trailing
		// spacers add one more row. Adding or removing a single link changes this pairing.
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

		// pageImage marks the file link and topicImage marks the help-topic links. Both images are
		// loaded from the org.eclipse.help.ui bundle.
		Image pageImage =
			ProductHelpBlock.loadImage("org.eclipse.help.ui", "icons/obj16/topic.gif");

		//spacer
		Text text = null;

		// One variable is reused for every link. Each listener names its own context constant
		// rather than the variable, so reassigning it does not affect earlier links.
		ImageHyperlink hyperlink;

		//pdsdk docs
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_DEV_RELEASE_NOTES.get());
		hyperlink.setImage(pageImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				// No separator is added before "docs", so this path is valid only if getInstallDir
				// returns a directory that ends with one.
				OnlineHelpBlock.launchBrowser("file://" +ProductManager.getInstallDir() +"docs/readsdk.htm");
			}
		});

		//if documentation is not available simply disable the link
		if (Plugin.areDocsAvailable() == false)
		{
			// Only the release notes link depends on installed docs. The help-topic links below
			// stay enabled. Removing the underline stops the disabled link from looking clickable.
			hyperlink.setEnabled(false);
			hyperlink.setUnderlined(false);
		}

		//spacer
		text = fkit.createText(client, "");
		// An invisible control still takes a grid cell, so this spacer finishes row 1 and each
		// guide pair starts on a new row.
		text.setVisible(false);

		// The "activex guide" note below refers to this link. Its listener is added after the
		// label and image are set.
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_ACX_GUIDE.get());
		hyperlink.setImage(topicImage);

		//activex guide
		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_ACTIVEX_GUIDE);
			}
		});

		//btrieve guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_BTR_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_BTRIEVE_GUIDE);
			}
		});

		//ado.net guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_ADO_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_ADONET_GUIDE);
			}
		});

		//dti guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_DTI_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_DTI_GUIDE);
			}
		});

		//dto guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_DTO_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_DTO_GUIDE);
			}
		});

		//jcl guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_JCL_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_JCL_GUIDE);
			}
		});

		//jdbc guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_JDB_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_JDBC_GUIDE);
			}
		});

		//ole guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_OLE_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_OLEDB_GUIDE);
			}
		});

		//pdac guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_PDC_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_PDAC_GUIDE);
			}
		});

		//programmer guide
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_PRO_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(
					HelpContexts.CTX_PROGRAMMERS_GUIDE);
			}
		});

		//tutorial
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_TUT_GUIDE.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_TUTORIALS);
			}
		});

		//install toolkit
		hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
		hyperlink.setText(Messages.WELCOME_PRODUCT_INST_TKIT.get());
		hyperlink.setImage(topicImage);

		hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(HelpContexts.CTX_INSTALL_TOOLKIT);
			}
		});

		//spacer
		text = fkit.createText(client, "");
		// With 12 guide links the last row is already full, so these two spacers form one empty
		// row at the bottom.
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

		// This runs inside createMasterPart, when the section is the sash's only child. SWT throws
		// if the weights array length differs from the number of children at the time of the call.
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
