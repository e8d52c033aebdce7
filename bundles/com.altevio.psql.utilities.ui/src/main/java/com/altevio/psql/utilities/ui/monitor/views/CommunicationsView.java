/*
 * Supplies the two tables of the communications page to AbstractMonitorView, which calls
 * createViewers while building the view, then setModels with the engine's DTI connection, then
 * refresh. Both tables read one shared MkdeMisc object. Both are returned, so each refresh reloads
 * both.
 */
package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.ui.help.HelpContexts;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.CommStatsProcessedTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.CommStatsSessionsTableViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The engine's communications: threads and remote sessions, and the requests processed since the
 * view opened.
 */
public class CommunicationsView extends AbstractMonitorView
{
    public static final String ID = "com.altevio.psql.utilities.ui.monitor.views.CommunicationsView"; //$NON-NLS-1$

    private CommStatsSessionsTableViewer sessions;
    private CommStatsProcessedTableViewer processed;

    protected AbstractMonitorTableViewer[] createViewers(Composite parent)
    {
        parent.setLayout(new FillLayout());
        // The vertical sash stacks its children top to bottom in creation order, so the sessions
        // table sits above the processed table with a movable divider between them.
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        sessions = new CommStatsSessionsTableViewer(sash, this, null);
        processed = new CommStatsProcessedTableViewer(sash, this, null);
        // Unlike FilesView, which returns only its first table, this returns both, so refresh
        // reloads both and setFocus goes to the sessions table.
        return new AbstractMonitorTableViewer[] { sessions, processed };
    }

    protected void setModels(Connection connection)
    {
        // A single MkdeMisc object, got with the logger name from DTIInfo, serves both tables.
        MkdeMisc client = MkdeMisc.getObject(connection, DTIInfo.getLoggerName());
        sessions.setModel(client);
        processed.setModel(client);
    }

    protected String getHelpContextId()
    {
        return HelpContexts.CTX_SERVER_MONITOR_MKDE_COMMS_PAGE;
    }
}
