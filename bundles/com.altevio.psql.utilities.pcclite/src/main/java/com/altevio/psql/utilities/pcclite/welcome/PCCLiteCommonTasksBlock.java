/*
 * Fills the common-tasks section from CommonTasksBlock with links for this product. Uses the
 * inherited fkit and client, which preCreateMasterPart sets and postCreateMasterPart attaches. Two
 * links open a property dialog on a single selected object, one runs a workbench action found by
 * id, and one launches the monitor. The local-engine link is added only when a local server exists
 * while the page is being built.
 */
package com.altevio.psql.utilities.pcclite.welcome;

import com.altevio.core.products.IComponent;
import com.altevio.core.products.ProductManager;
import com.altevio.open.eclipse.dynamicproperties.DynamicPropertyDialogAction;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.actions.ToolsLaunchMonitorAction;
import com.altevio.psql.utilities.ui.welcome.CommonTasksBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class PCCLiteCommonTasksBlock extends CommonTasksBlock
{
    protected void createMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        // Must run first, since fkit and client used below are only assigned here.
        preCreateMasterPart(managedForm, parent);
        Image srvImg = ProductHelpBlock.loadImage("com.altevio.psql.utilities.ui", "icons/etool16/newserv.gif");
        Image cltImg = ProductHelpBlock.loadImage("com.altevio.psql.utilities.ui", "icons/obj16/client_element.gif");

        Image monImg = ProductHelpBlock.loadImage("com.altevio.psql.utilities.ui", "icons/monitor_16x16.png");
        
        ImageHyperlink hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink.setText(Messages.WELCOME_COMMON_CONFIG_ROUTER.get());
        hyperlink.setImage(cltImg);
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() 
        {
            public void linkActivated(HyperlinkEvent e)
            {
                // Each click looks up the client component again and wraps its model in a
                // one-object selection for the dialog. The action is disposed right after run
                // returns, so every click uses a fresh action.
                IComponent comp = ProductManager.getProduct("com.altevio.psql", "9.0.0").getComponent("client");
                CustomSelectionProvider csp = new CustomSelectionProvider(comp.getModel());
                DynamicPropertyDialogAction action = new DynamicPropertyDialogAction(parent.getShell(), csp);
                action.run();
                action.dispose();
            }
        });
        
        hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink.setText(Messages.WELCOME_COMMON_NEW_SERVER.get());
        hyperlink.setImage(srvImg);
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e)
            {
                // getActionById returns null when the action is not registered or cannot be
                // created. run receives null in place of an IAction.
                IActionDelegate delegate = getActionById("com.altevio.psql.utilities.ui.NewActionSet", "com.altevio.psql.utilities.ui.addServerAction");
                delegate.run(null);
            }
        });
        
        try
        {
            // Any exception while checking for a local server is shown and logged, and the rest of
            // the links are still built. The check happens once, when the page is created.
            if (ServerManager.getManager().getLocalServer(true) != null)
            {
                hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
                hyperlink.setText(Messages.WELCOME_COMMON_CONFIG_LOCALENG.get());
                hyperlink.setImage(cltImg);
                hyperlink.addHyperlinkListener(new HyperlinkAdapter() 
                {
                    public void linkActivated(HyperlinkEvent e)
                    {
                        try
                        {
                            // The local server is fetched again at click time rather than reused
                            // from the check made when the page was built.
                            CustomSelectionProvider csp = new CustomSelectionProvider(
                            ServerManager.getManager().getLocalServer(true));
                            DynamicPropertyDialogAction action = new DynamicPropertyDialogAction(parent.getShell(), csp);
                            action.run();
                            action.dispose();
                        }
                        catch ( Exception err )
                        {
                            DBNavigatorPlugin.getDefault().showDialogAndLog(err);
                        }
                    }
                });
            }
        }
        catch ( Exception err )
        {
            DBNavigatorPlugin.getDefault().showDialogAndLog(err);
        }
        
        // Links fill the two-column grid in order. With a local server the rows are router | new
        // server and local engine | monitor; without one, the monitor link sits alone on the
        // second row.
        hyperlink = fkit.createImageHyperlink(client, SWT.NONE);
        hyperlink.setText(Messages.WELCOME_COMMON_LAUNCH_MONITOR.get());
        hyperlink.setImage(monImg);
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() 
        {
            public void linkActivated(HyperlinkEvent e)
            {
                ToolsLaunchMonitorAction tlm = new ToolsLaunchMonitorAction();
                tlm.run();
            }
        });
        
        // Must run last so the section receives the filled client.
        postCreateMasterPart();
    }
}
