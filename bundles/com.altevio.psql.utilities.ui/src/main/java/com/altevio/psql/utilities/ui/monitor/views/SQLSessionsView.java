/*
 * Gives AbstractMonitorView a single table of SQL sessions, modelled on the SQLConnectionInfo
 * object of the engine's DTI connection; the base class builds the table, sets its model and
 * reloads it on each refresh.
 */
package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.SQLConnectionInfo;
import com.altevio.psql.utilities.ui.help.HelpContexts;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.SQLSessionsTableViewer;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The engine's SQL sessions.
 */
public class SQLSessionsView extends AbstractMonitorView
{
    public static final String ID = "com.altevio.psql.utilities.ui.monitor.views.SQLSessionsView"; //$NON-NLS-1$

    private SQLSessionsTableViewer sessions;

    protected AbstractMonitorTableViewer[] createViewers(Composite parent)
    {
        parent.setLayout(new FillLayout());
        sessions = new SQLSessionsTableViewer(parent, this, null);
        return new AbstractMonitorTableViewer[] { sessions };
    }

    protected void setModels(Connection connection) throws DTIException
    {
        // A DTIException from getting the object is caught in createPartControl and shown in the
        // message area, and no refresh then runs.
        sessions.setModel(SQLConnectionInfo.getObj(connection, DTIInfo.getLoggerName()));
    }

    protected String getHelpContextId()
    {
        return HelpContexts.CTX_SERVER_MONITOR_SQL_SESSIONS_PAGE;
    }
}
