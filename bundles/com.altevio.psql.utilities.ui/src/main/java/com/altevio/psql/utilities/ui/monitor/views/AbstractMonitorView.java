package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A view of the monitor window: tables of the engine the window's page shows (its input; the local
 * engine when the page has none), a message area above them for what goes wrong when the engine
 * is read, and a refresh button.
 */
public abstract class AbstractMonitorView extends ViewPart implements IMessageHandler
{
    private CLabel messageArea;
    private AbstractMonitorTableViewer[] viewers = new AbstractMonitorTableViewer[0];

    public void createPartControl(Composite parent)
    {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        messageArea = new CLabel(parent, SWT.NONE);
        messageArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        show(null, null);
        Composite body = new Composite(parent, SWT.NONE);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewers = createViewers(body);

        Action refresh = new Action(com.altevio.ui.Messages.LABEL_REFRESH.get(),
            DBNavigatorPlugin.getImageDescriptor("refresh.gif")) //$NON-NLS-1$
        {
            public void run()
            {
                refresh();
            }
        };
        getViewSite().getActionBars().getToolBarManager().add(refresh);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());

        try
        {
            setModels(getServer().getDtiConnection());
            refresh();
        }
        catch (CoreException e)
        {
            showError(e);
        }
        catch (DTIException e)
        {
            showError(e);
        }
    }

    /**
     * Creates the tables of the view in the parent.
     */
    protected abstract AbstractMonitorTableViewer[] createViewers(Composite parent);

    /**
     * Gives the tables the DTI objects of the engine they read.
     */
    protected abstract void setModels(Connection connection) throws DTIException;

    protected abstract String getHelpContextId();

    /**
     * Reads every table anew from the engine.
     */
    public void refresh()
    {
        for (int i = 0; i < viewers.length; i++)
            viewers[i].reload();
    }

    public void setFocus()
    {
        if (viewers.length > 0)
            viewers[0].getTable().setFocus();
    }

    /**
     * The text of the message area.
     */
    public String getMessage()
    {
        return messageArea.getText();
    }

    private IServer getServer() throws CoreException
    {
        IAdaptable input = getSite().getPage().getInput();
        IServer server = input instanceof IServer ? (IServer) input : ServerManager.getManager().getLocalServer(false);
        if (server == null)
            throw new DBException(com.altevio.psql.utilities.core.Messages.ERR_ENGINE_NOT_FOUND.get());
        return server;
    }

    public void showVetoResult(boolean vetoed, String reason)
    {
        show(vetoed ? reason : null, ISharedImages.IMG_OBJS_WARN_TSK);
    }

    public void showValidationResult(boolean valid, String reason)
    {
        show(valid ? null : reason, ISharedImages.IMG_OBJS_ERROR_TSK);
    }

    public void showInfoMessage(String message)
    {
        show(message, ISharedImages.IMG_OBJS_INFO_TSK);
    }

    public void showError(String title, Exception e)
    {
        show(title + ": " + e.getMessage(), ISharedImages.IMG_OBJS_ERROR_TSK); //$NON-NLS-1$
    }

    public void showError(Exception e)
    {
        show(e.getMessage(), ISharedImages.IMG_OBJS_ERROR_TSK);
    }

    /**
     * The message area shows only while there is a message (and no longer once the view is closed).
     */
    private void show(String message, String image)
    {
        if (messageArea.isDisposed())
            return;
        Image icon = message == null ? null : PlatformUI.getWorkbench().getSharedImages().getImage(image);
        messageArea.setText(message == null ? "" : message); //$NON-NLS-1$
        messageArea.setImage(icon);
        messageArea.setVisible(message != null);
        ((GridData) messageArea.getLayoutData()).exclude = message == null;
        messageArea.getParent().layout();
    }
}
