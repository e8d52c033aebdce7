/*
 * Shows current, peak and maximum engine resource usage in nine rows, filled from one
 * PVMKDEUSAGEEX2 snapshot on each refreshModel. setClient stores the client together with a
 * capacity-based flag. That flag decides which of rows 4 to 6 show NA and which maximums use
 * getMaxCapacityValue. setClient and refresh also write the engine uptime into the second heading,
 * and any failure there is logged.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVMKDEUSAGEEX2;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the current, peak, and maximum values for MKDE resource usage.
 */
public class MkdeResourceUsageTableViewer extends AbstractBaseResourceUsageTableViewer {

  /**
   * Row labels; updateUsageElements writes rows 0 to 8 by position, so the names must follow that
   * order.
   */
  private static String[] resourceNames = MonitorUtil.strToStrArray(
      Messages.MONITOR_MKDE_RESOURCE_NAMES.get());
  
  /**
   * Stays false until setClient passes true, so by default the license row shows counts.
   */
  private boolean isCapacityBased = false;
 
  public MkdeResourceUsageTableViewer(Composite parent, IMessageHandler handler, 
      int[] columnWidths) {
    super(parent, handler, resourceNames, columnWidths);
    setHeadingText(Messages.MONITOR_RESOURCE_USAGE_HEADING.get());
  }

  /**
   * Sets the client.
   */
  public void setClient(MkdeMisc client, boolean isCapacityBased) {
    // The flag only affects rows on the next refreshModel; rows already shown keep the layout of
    // the earlier mode.
    super.setModel(client);
    this.isCapacityBased = isCapacityBased;
    setTableInput(client);
    
    showEngineUptime();
  }
  
  public void refreshModel() throws DTIException {
    // A DTIException from getUsage propagates before any row is rewritten.
    PVMKDEUSAGEEX2 usage = MonitorUtil.getUsage(getClient());
    updateUsageElements(usage);
  }

  public void refresh() {
    super.refresh();
   
    showEngineUptime();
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
   
  private void showEngineUptime() {
    try {
      String text = MonitorUtil.getUptimeText(getClient());
      setHeading2Text(text);
    }
    catch (DTIException e) {
      // Uptime failures are logged through logError rather than dropped.
      logError(e);
    }
  }
  
  private void updateUsageElements(PVMKDEUSAGEEX2 usage) {
    // File count
    ResourceUsage element = usageElements[0];
    element.current = Long.toString(usage.getCurFilesInUse());
    element.peak = Long.toString(usage.getPeakFilesInUse());
    element.max = getMaxValue(usage.getMaxFiles());
    
    // Handle count
    element = usageElements[1];
    element.current = Long.toString(usage.getCurHandlesInUse());
    element.peak = Long.toString(usage.getPeakHandlesInUse());
    element.max = getMaxValue(usage.getMaxHandles());
    
    // Client count
    element = usageElements[2];
    element.current = Long.toString(usage.getCurClients());
    element.peak = Long.toString(usage.getPeakClients());
    element.max = getMaxValue(usage.getMaxClients());
    
    // Thread count
    element = usageElements[3];
    element.current = Long.toString(usage.getCurThreads());
    element.peak = Long.toString(usage.getPeakThreads());
    element.max = Long.toString(usage.getMaxThreads());
    
    // Capacity mode: the license row is all NA, and the session and storage maximums come from
    // getMaxCapacityValue. Otherwise the license maximum uses getMaxCapacityValue and the session
    // and storage maximums are NA. Current and peak sessions and storage appear in both modes.
    if (isCapacityBased) {
      // Don't show current/peak/max license values since these are not defined in this
      // context.
      element = usageElements[4];
      element.current = NA;
      element.peak = NA;
      element.max = NA;

      // Session count
      element = usageElements[5];
      element.current = Long.toString(usage.getCurSessionCountInUse());
      element.peak = Long.toString(usage.getPeakSessionCountInUse());
      element.max = getMaxCapacityValue(usage.getMaxSessionCount());

      // Data Storage Size
      element = usageElements[6];
      element.current = Long.toString(usage.getCurLicDataInUseMB());
      element.peak = Long.toString(usage.getPeakLicDataInUseMB());
      element.max = getMaxCapacityValue(usage.getMaxLicDataMB());
    }
    else {
      // License count
      element = usageElements[4];
      element.current = Long.toString(usage.getCurrentLicensesInUse());
      element.peak = Long.toString(usage.getPeakLicensesInUse());
      element.max = getMaxCapacityValue(usage.getMaxLicenses());
      
      // Don't show the maximum session count since this is not defined in this
      // context.
      element = usageElements[5];
      element.current = Long.toString(usage.getCurSessionCountInUse());
      element.peak = Long.toString(usage.getPeakSessionCountInUse());
      element.max = NA;
      
      // Don't show the maximum data storage size since this is not defined in this
      // context.
      element = usageElements[6];
      element.current = Long.toString(usage.getCurLicDataInUseMB());
      element.peak = Long.toString(usage.getPeakLicDataInUseMB());
      element.max = NA;
    }
        
    // Active transactions
    element = usageElements[7];
    element.current = Long.toString(usage.getCurTransInUse());
    element.peak = Long.toString(usage.getPeakTransInUse());
    // No maximum is read from the snapshot for transactions or locks; getMaxValue(0) supplies the
    // base class's text for that case.
    element.max = getMaxValue(0);
    
    // Active record locks
    element = usageElements[8];
    element.current = Long.toString(usage.getCurLocksInUse());
    element.peak = Long.toString(usage.getPeakLocksInUse());
    element.max = getMaxValue(0);
  }
}
