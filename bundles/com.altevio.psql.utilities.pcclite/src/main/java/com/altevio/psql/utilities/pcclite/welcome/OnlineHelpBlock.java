/*
 * Builds a title-bar welcome section with a single-column client holding one link. The link's
 * target URL comes from the pcclite messages and is opened with launchBrowser. launchBrowser is
 * static and package-visible, and GenBooksBlock also uses it to open a local file URL. No detail
 * pages or toolbar actions are registered.
 */
package com.altevio.psql.utilities.pcclite.welcome;

import com.altevio.core.util.OSUtils;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.Plugin;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class OnlineHelpBlock extends MasterDetailsBlock
{
    protected void createMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        FormToolkit fkit = managedForm.getToolkit();
        
        final Section section = fkit.createSection(parent, Section.TITLE_BAR);
        section.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setText(Messages.WELCOME_ONLINE_TITLE.get());
        section.marginWidth = 10;
        
        Composite client = fkit.createComposite(section, SWT.WRAP);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 35;
        layout.marginHeight = 2;
        
        client.setLayout(layout);
        client.setSize(100, 100);
        
        // Fully qualified to use the pcclite bundle's Messages instead of the imported ui bundle's
        // Messages.
        Hyperlink hyperlink = fkit.createHyperlink(client, com.altevio.psql.utilities.pcclite.Messages.WELCOME_ONLINE_KB.get(), SWT.NONE);
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                launchBrowser(com.altevio.psql.utilities.pcclite.Messages.WELCOME_LINK_KB.get());
            }
        });

        // The invisible field still takes a row in the grid, so it adds space below the link.
        Text spacer = fkit.createText(client, ""); 
        spacer.setVisible(false);  //dummy text label element  
        
        section.setClient(client);
        section.setExpanded(true);
        
        // Only one weight is given, matching setWeights' rule of one entry per sash child while
        // the master section is the sole child.
        sashForm.setWeights(new int[] { 50 });
    }

    /**
     * Returns true when Program.launch succeeds or when an external command was started. Only an
     * IOException from exec, which is logged, gives false. A started command's exit status is not
     * read. On systems that are neither Windows nor Linux no command is run and true is returned.
     */
    static boolean launchBrowser(String url)
    {
        // First, try the program associated with this URL
        if (Program.launch(url))
            return true;

        Runtime runtime = Runtime.getRuntime();
        try
        {
            // if not found then try external browser, depending on OS
            if ( OSUtils.isWindows() ) {
                // start hands the URL to the Windows command shell; exec returns without waiting
                // for it.
                runtime.exec(new String[] { "cmd.exe", "/C", "start", url });
            }

            if( OSUtils.isLinux() ) {
                String browser[] = { "epiphany", "firefox", "mozilla", "konqueror", 
                        "netscape","opera","links","lynx" };

                // the URL is passed as a positional parameter so the shell never interprets it
                StringBuffer cmd = new StringBuffer();
                // Joins the names into an or-chain, so each browser is tried only if the previous
                // one fails. For the first two names this gives: epiphany "$1"  || firefox "$1".
                for( int i = 0; i < browser.length; i++ )
                    cmd.append( ( i==0 ? "" : " || " ) ).append(browser[i]).append( " \"$1\" " );

                // The extra "sh" becomes $0 of the script, which makes url the value of $1.
                runtime.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });
            }
        }
        catch (IOException e)
        {
            Plugin.getDefault().log(e);
            return false;
        }

        return true;
    }

    protected void registerPages(DetailsPart detailsPart)
    {
    }

    protected void createToolBarActions(IManagedForm managedForm)
    {
        // not used
    }
}
