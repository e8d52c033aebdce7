/*
 * Shows one usage table. Before handing the table the MkdeMisc object, setModels reads the
 * engine's current usage once to decide how the table treats licences; AbstractMonitorView then
 * reloads the table on each refresh.
 */
package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVMKDEUSAGEEX2;
import com.altevio.psql.utilities.ui.help.HelpContexts;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.MkdeResourceUsageTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.MonitorUtil;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The engine's resources: current, peak and maximum use.
 */
public class ResourceUsageView extends AbstractMonitorView
{
    public static final String ID = "com.altevio.psql.utilities.ui.monitor.views.ResourceUsageView"; //$NON-NLS-1$

    private MkdeResourceUsageTableViewer usage;

    protected AbstractMonitorTableViewer[] createViewers(Composite parent)
    {
        parent.setLayout(new FillLayout());
        usage = new MkdeResourceUsageTableViewer(parent, this, null);
        return new AbstractMonitorTableViewer[] { usage };
    }

    /**
     * An engine licensed by sessions or data size gives their maximum; then licences do not apply.
     */
    protected void setModels(Connection connection) throws DTIException
    {
        MkdeMisc client = MkdeMisc.getObject(connection, DTIInfo.getLoggerName());
        // This usage is read once, in setModels, so the licensing choice is fixed when the view
        // opens. A DTIException from this read reaches createPartControl, which shows it in the
        // message area and skips the first refresh.
        PVMKDEUSAGEEX2 current = MonitorUtil.getUsage(client);
        // Example: a maximum session count of 0 and a licensed data size of 0 pass false; either
        // being nonzero passes true.
        usage.setClient(client, current.getMaxSessionCount() != 0 || current.getMaxLicDataMB() != 0);
    }

    protected String getHelpContextId()
    {
        return HelpContexts.CTX_SERVER_MONITOR_RESOURCE_USAGE_PAGE;
    }
}
