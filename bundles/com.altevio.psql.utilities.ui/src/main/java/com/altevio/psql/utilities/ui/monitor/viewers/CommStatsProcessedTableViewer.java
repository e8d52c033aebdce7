/*
 * Displays a three-column table of communication counters read from the engine client: each row
 * has a name, a running total and the change since a baseline. The constructor builds one row per
 * configured resource name, and the content provider hands that same row array to the table every
 * time. refreshModel reads a fresh statistics snapshot through MonitorUtil.getCommStats and
 * rewrites each row's total and delta strings in place. The first reading after construction or
 * after resetBaselines becomes the baseline. setModel must run before refreshModel, because the
 * client is read back from model by a cast, and setModel and refresh also put the engine uptime in
 * the second heading.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVCOMMPROTOCOLSTAT;
import com.altevio.psql.utilities.javadti.PVCOMMSTATEX;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows requests processed for communications statistics.
 */
public class CommStatsProcessedTableViewer extends AbstractMonitorTableViewer {
  /**
   * Column headers come from a localized message split by MonitorUtil.strToStrArray; the label
   * provider maps columns 0, 1 and 2 to name, total and delta, matching the three alignments
   * below.
   */
  private static final String[] COLUMN_NAMES = MonitorUtil.strToStrArray(
      Messages.MONITOR_COMM_PROCESSED_COLUMN_NAMES.get());

  private static final int[] DEFAULT_COLUMN_WIDTHS = MonitorUtil.strToIntArray(
      Messages.MONITOR_COMM_PROCESSED_COLUMN_WIDTHS.get());

  private static final int[] COLUMN_ALIGNMENTS = { SWT.LEFT, SWT.RIGHT, SWT.RIGHT };

  /**
   * Row labels come from a localized message; its length fixes the row count, and
   * updateUsageElements writes rows 0 to 5 by position, so the message must yield at least six
   * names in that order.
   */
  private static String[] resourceNames = MonitorUtil.strToStrArray(
      Messages.MONITOR_COMM_PROCESSED_RESOURCE_NAMES.get());

  private ProcessedUsage[] usageElements = new ProcessedUsage[resourceNames.length];
    
  /**
   * Each -1 is replaced on the first refresh, because setBaselines starts true, so these initial
   * values never enter a delta.
   */
  private long baselineTotalEngineRequestsProcessed = -1;
  private long baselineSPXProtocolRequestsProcessed = -1;
  private long baselineTCPProtocolRequestsProcessed = -1;
  private long baselineNETBIOSProtocolRequestsProcessed = -1;
  private long baselineTotalTimeouts = -1;
  private long baselineTotalRecoveries = -1;
  
  /**
   * When true, the next updateUsageElements copies the current counters into the baseline fields,
   * so every delta on that refresh is 0, and then clears the flag.
   */
  private boolean setBaselines = true;

  public CommStatsProcessedTableViewer(Composite parent, IMessageHandler handler, 
      int[] columnWidths) {
    super(parent, handler, COLUMN_NAMES, COLUMN_ALIGNMENTS,
        columnWidths != null ? columnWidths : DEFAULT_COLUMN_WIDTHS, -1);
    
    // Rows must exist before the content provider is installed, because getElements returns
    // usageElements directly.
    createUsageElements();
    
    setContentProvider(new ContentProvider());
    setHeadingText(Messages.MONITOR_COMM_PROCESSED_HEADING.get());
  }

  @Override
  public int[] getDefaultColumnWidths() {
    return DEFAULT_COLUMN_WIDTHS;
  }

  /**
   * Sets the client.
   */
  public void setModel(Object client) {
    super.setModel(client);

    setTableInput(client);
    
    showEngineUptime();
  }
  
  public void refreshModel() throws DTIException {
    updateUsageElements();
  }
  
  public void refresh() {
    super.refresh();
   
    showEngineUptime();
  }
  
  /**
   * Only raises the flag; the new baseline is captured on the next refreshModel, not at this call.
   */
  public void resetBaselines() {
    setBaselines = true;
  }
  
  protected CellLabelProvider createLabelProvider(int columnIndex) {
    return new ColIndexLabelProvider(columnIndex);
  }

  /**
   * Label provider that uses the column index to get the correct value
   * for displaying in a cell of a row.
   */
  private class ColIndexLabelProvider extends MonitorColumnLabelProvider {

    public ColIndexLabelProvider(int columnIndex) {
      super(columnIndex);
    }

    @Override
    public String getText(Object element) {
      String text = null;
      ProcessedUsage usage = (ProcessedUsage)element;
      // A column index other than 0, 1 or 2 falls through and yields null text.
      switch (column) {
      case 0:
        text = usage.name;
        break;
      case 1:
        text = usage.total;
        break;
      case 2:
        text = usage.delta;
        break;
      }

      return text;
    }
  }
  
  /**
   * Content provider for the table model of resource usage.
   */
  private class ContentProvider implements IStructuredContentProvider {
    /**
     * Ignores the input and returns the same array instance each time; refreshModel changes the
     * rows inside it rather than replacing it.
     */
    public Object[] getElements(Object input) {
      return usageElements;
    }
    
    public void dispose() {}
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
  }
    
  private void createUsageElements() {
    for (int i = 0; i < resourceNames.length; i++) {
      usageElements[i] = new ProcessedUsage(i, resourceNames[i]);
    }
  }

  private void showEngineUptime() {
    try {
      // If getUptimeText throws DTIException, the second heading keeps its previous text and the
      // exception is dropped.
      String text = MonitorUtil.getUptimeText(getClient());
      setHeading2Text(text);
    }
    catch (DTIException e) {
      
    }
  }
  
  /**
   * The cast assumes setModel was given an MkdeMisc.
   */
  private MkdeMisc getClient() {
    return (MkdeMisc)model;
  }
  
  private void updateUsageElements() throws DTIException {
    // A DTIException here propagates out of refreshModel before any row or baseline is touched, so
    // the table keeps its previous values.
    PVCOMMSTATEX commStats = MonitorUtil.getCommStats(getClient());
    
    long totalEngineRequestsProcessed = commStats.getTotalEngineRequestsProcessed();
    long spxProtocolRequestsProcessed = getProtocolRequestsProcessed(commStats, 1);
    long tcpProtocolRequestsProcessed = getProtocolRequestsProcessed(commStats, 4);
    long netbiosProtocolRequestsProcessed = getProtocolRequestsProcessed(commStats, 12);
    long totalTimeouts = commStats.getTotalTimeouts();
    long totalRecoveries = commStats.getTotalRecoveries();

    // Example: the first refresh reads 500 engine requests, so the baseline is 500 and the delta
    // is "0"; a later reading of 620 shows total "620" and delta "120".
    if (setBaselines) {
      baselineTotalEngineRequestsProcessed = totalEngineRequestsProcessed;
      baselineSPXProtocolRequestsProcessed = spxProtocolRequestsProcessed;
      baselineTCPProtocolRequestsProcessed = tcpProtocolRequestsProcessed;
      baselineNETBIOSProtocolRequestsProcessed = netbiosProtocolRequestsProcessed;
      baselineTotalTimeouts = totalTimeouts;
      baselineTotalRecoveries = totalRecoveries;
      setBaselines = false;
    }
    
    // Rows are filled by fixed position: 0 for engine requests, 1 to 3 for the protocol ids 1, 4
    // and 12, 4 for timeouts and 5 for recoveries.
    ProcessedUsage usage = usageElements[0];
    usage.total = String.valueOf(totalEngineRequestsProcessed);
    usage.delta = String.valueOf(totalEngineRequestsProcessed - baselineTotalEngineRequestsProcessed);
    
    usage = usageElements[1];
    usage.total = String.valueOf(spxProtocolRequestsProcessed);
    usage.delta = String.valueOf(spxProtocolRequestsProcessed - baselineSPXProtocolRequestsProcessed);

    usage = usageElements[2];
    usage.total = String.valueOf(tcpProtocolRequestsProcessed);
    usage.delta = String.valueOf(tcpProtocolRequestsProcessed - baselineTCPProtocolRequestsProcessed);

    usage = usageElements[3];
    usage.total = String.valueOf(netbiosProtocolRequestsProcessed);
    usage.delta = String.valueOf(netbiosProtocolRequestsProcessed - baselineNETBIOSProtocolRequestsProcessed);

    usage = usageElements[4];
    usage.total = String.valueOf(totalTimeouts);
    usage.delta = String.valueOf(totalTimeouts - baselineTotalTimeouts);

    usage = usageElements[5];
    usage.total = String.valueOf(totalRecoveries);
    usage.delta = String.valueOf(totalRecoveries - baselineTotalRecoveries);

  }
  
  /**
   * Scans the protocol entries in the snapshot and returns the total from the first entry whose id
   * matches, or 0 if none does. A protocol absent when the baseline was taken that later reports
   * 40 therefore shows a delta of "40".
   */
  private long getProtocolRequestsProcessed(PVCOMMSTATEX commStats, int protocolId) {
    long requestsProcessed = 0;
    
    long numProtocols = commStats.getNumProtocols();
    
    for (int i = 0; i < numProtocols; i++) {
      PVCOMMPROTOCOLSTAT protocolStats = commStats.getNprotocolStat(i);
      
      // The protocol id is narrowed from long to int before the comparison.
      if (protocolId == (int)protocolStats.getProtocolId()) {
        requestsProcessed = protocolStats.getTotalRequestsProcessed();
        break;
      }
    }
    
    return requestsProcessed;
  }
  
  /**
   * One table row: name is fixed at construction, while total and delta are strings rewritten on
   * each refresh and stay null until the first one.
   */
  class ProcessedUsage {
    int index;
    String name;
    
    // Total value of the resource usage element.
    String total;
    // Change in the value since the baselines were set.
    String delta;
    
    ProcessedUsage(int index, String name) {
      this.index = index;
      this.name = name;
    }
  }
}
