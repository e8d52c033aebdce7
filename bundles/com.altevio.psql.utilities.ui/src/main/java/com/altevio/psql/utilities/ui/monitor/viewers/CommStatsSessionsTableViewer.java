/*
 * Fills a current/peak/max resource table with thread and session figures from the engine's
 * communication statistics. The rows and the getMaxValue formatting come from
 * AbstractBaseResourceUsageTableViewer. This class supplies the row names, a content provider that
 * returns the shared row array, and refreshModel, which reads one statistics snapshot and rewrites
 * rows 0 to 4 in place. setModel must run first so that getClient can cast the model.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVCOMMPROTOCOLSTAT;
import com.altevio.psql.utilities.javadti.PVCOMMSTATEX;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the current, peak, and maximum values for communications stats.
 */
public class CommStatsSessionsTableViewer extends AbstractBaseResourceUsageTableViewer {

  /**
   * Row labels from a localized message; updateUsageElements writes rows 0 to 4 by position, so
   * their order must match.
   */
  private static String[] resourceNames = MonitorUtil.strToStrArray(
      Messages.MONITOR_COMM_SESSION_RESOURCE_NAMES.get());

  public CommStatsSessionsTableViewer(Composite parent, IMessageHandler handler, 
      int[] columnWidths) {
    super(parent, handler, resourceNames, columnWidths);
    setHeadingText(Messages.MONITOR_RESOURCE_USAGE_HEADING.get());
  }

  /**
   * Sets the client.
   */
  public void setModel(Object client) {
    super.setModel(client);

    // The client becomes the table input, but the content provider ignores it and always returns
    // usageElements.
    setTableInput(client);
  }
  
  public void refreshModel() throws DTIException {
    updateUsageElements();
  }
  
  protected IStructuredContentProvider createContentProvider() {
    return new ContentProvider();
  }

  /**
   * Content provider for the table model of resource usage.
   */
  private class ContentProvider implements IStructuredContentProvider {
    public Object[] getElements(Object input) {
      return usageElements;
    }
    
    public void dispose() {}
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
  }
  
  private MkdeMisc getClient() {
    return (MkdeMisc)model;
  }
  
  private void updateUsageElements() throws DTIException {
    // A DTIException propagates before any row changes, so the previous values stay on screen.
    PVCOMMSTATEX commStats = MonitorUtil.getCommStats(getClient());
    
    // Thread count
    ResourceUsage usage = usageElements[0];
    usage.current = String.valueOf(commStats.getCurrentActiveThreads());
    usage.peak = String.valueOf(commStats.getPeakActiveThreads());
    // Maximums go through the base class's getMaxValue rather than String.valueOf, unlike current
    // and peak.
    usage.max = getMaxValue(commStats.getMaxActiveThreads());
    
    // Remote sessions
    usage = usageElements[1];
    usage.current = String.valueOf(commStats.getCurrentRemoteSessions());
    usage.peak = String.valueOf(commStats.getPeakRemoteSessions());
    usage.max = getMaxValue(commStats.getMaxRemoteSessions());

    // SPX sessions
    usage = usageElements[2];
    setProtocolSessionUsage(commStats, 1, usageElements[2]);

    // TCP/IP sessions
    setProtocolSessionUsage(commStats, 4, usageElements[3]);

    // NetBIOS sessions
    setProtocolSessionUsage(commStats, 12, usageElements[4]);
  }
  
  /**
   * When the protocol is missing from the snapshot, current and peak are set to "0" so no earlier
   * values linger; max is getMaxValue(0) in both branches.
   */
  private void setProtocolSessionUsage(PVCOMMSTATEX commStats, 
      int protocolId, ResourceUsage usage) {
    PVCOMMPROTOCOLSTAT protocolStats = getProtocolStats(commStats, protocolId);
    
    if (protocolStats != null) {
      usage.current = String.valueOf(protocolStats.getCurrentRemoteSessions());
      usage.peak = String.valueOf(protocolStats.getPeakRemoteSessions());
      // There is no max for sessions per protocol.
      usage.max = getMaxValue(0);
    }
    else {
      usage.current = "0";
      usage.peak = "0";
      usage.max = getMaxValue(0);    
    }
  }
  
  /**
   * Returns the first entry whose id matches, or null if the snapshot reports no such protocol;
   * the loop bound is the long protocol count.
   */
  private PVCOMMPROTOCOLSTAT getProtocolStats(PVCOMMSTATEX commStats, int protocolId) {
    PVCOMMPROTOCOLSTAT protocolStats = null;
    
    long numProtocols = commStats.getNumProtocols();
    
    for (int i = 0; i < numProtocols; i++) {
      PVCOMMPROTOCOLSTAT stats = commStats.getNprotocolStat(i);
      
      if (protocolId == (int)stats.getProtocolId()) {
        protocolStats = stats;
        break;
      }
    }
    
    return protocolStats;
  }
}
