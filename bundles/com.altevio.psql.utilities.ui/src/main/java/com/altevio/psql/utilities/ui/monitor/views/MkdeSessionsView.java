/*
 * Gives AbstractMonitorView a single table of the engine's client sessions, filled from an
 * MkdeClient object taken from the DTI connection; refresh and setFocus act on that one table.
 */
package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.MkdeClient;
import com.altevio.psql.utilities.ui.help.HelpContexts;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.MkdeSessionsTableViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The engine's sessions (its clients) with their records and accesses.
 */
public class MkdeSessionsView extends AbstractMonitorView
{
    public static final String ID = "com.altevio.psql.utilities.ui.monitor.views.MkdeSessionsView"; //$NON-NLS-1$

    private MkdeSessionsTableViewer sessions;

    protected AbstractMonitorTableViewer[] createViewers(Composite parent)
    {
        parent.setLayout(new FillLayout());
        // The table goes straight into the body with no sash, so the FillLayout gives it all the
        // space below the message area.
        sessions = new MkdeSessionsTableViewer(parent, this, null, -1, SWT.NONE);
        return new AbstractMonitorTableViewer[] { sessions };
    }

    protected void setModels(Connection connection)
    {
        // The MkdeClient object is got with the logger name from DTIInfo.
        sessions.setModel(MkdeClient.getObject(connection, DTIInfo.getLoggerName()));
    }

    protected String getHelpContextId()
    {
        return HelpContexts.CTX_SERVER_MONITOR_MKDE_SESSIONS_PAGE;
    }
}
