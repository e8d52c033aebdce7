/*
 * Base table of resources with four columns: name, current, peak and maximum. The constructor
 * makes one ResourceUsage for each given name, in the given order, and then asks the subclass for
 * the content provider. Subclasses fill each row's current, peak and max strings, and the label
 * provider shows those strings column by column. getMaxValue and getMaxCapacityValue turn a zero
 * maximum into a text.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A table of resources with their current, peak and maximum use, one row a resource.
 */
public abstract class AbstractBaseResourceUsageTableViewer extends AbstractMonitorTableViewer
{
    protected static final String NA = Messages.MONITOR_NOT_APPLICABLE.get();

    /**
     * Names and widths come from comma-separated message texts. Only four alignments are given, so
     * the base constructor aligns any further column to the left.
     */
    private static final String[] COLUMN_NAMES = MonitorUtil.strToStrArray(
        Messages.MONITOR_RESOURCE_USAGE_COLUMN_NAMES.get());

    private static final int[] DEFAULT_COLUMN_WIDTHS = MonitorUtil.strToIntArray(
        Messages.MONITOR_RESOURCE_USAGE_COLUMN_WIDTHS.get());

    private static final int[] COLUMN_ALIGNMENTS = { SWT.LEFT, SWT.RIGHT, SWT.RIGHT, SWT.RIGHT };

    protected ResourceUsage[] usageElements;

    public AbstractBaseResourceUsageTableViewer(Composite parent, IMessageHandler handler, String[] resourceNames,
        int[] widths)
    {
        // A null widths argument selects the defaults, and style -1 gives single, full-row
        // selection with a border.
        super(parent, handler, COLUMN_NAMES, COLUMN_ALIGNMENTS, widths != null ? widths : DEFAULT_COLUMN_WIDTHS, -1);
        // One row is made for each name, and its current, peak and max stay null until a subclass
        // sets them.
        usageElements = new ResourceUsage[resourceNames.length];
        for (int i = 0; i < resourceNames.length; i++)
            usageElements[i] = new ResourceUsage(resourceNames[i]);
        // This runs inside the constructor, so subclass fields with initialisers are not yet set
        // when createContentProvider is called.
        setContentProvider(createContentProvider());
    }

    protected abstract IStructuredContentProvider createContentProvider();

    public int[] getDefaultColumnWidths()
    {
        return DEFAULT_COLUMN_WIDTHS;
    }

    /**
     * A maximum the engine sets; 0 means the engine sets none.
     */
    public String getMaxValue(long max)
    {
        // For example, 0 gives the no-limit text and 250 gives "250".
        return max == 0 ? Messages.MONITOR_NO_LIMIT.get() : String.valueOf(max);
    }

    /**
     * A maximum the licence sets; 0 means the licence gives none.
     */
    public String getMaxCapacityValue(long max)
    {
        return max == 0 ? NA : String.valueOf(max);
    }

    protected CellLabelProvider createLabelProvider(int columnIndex)
    {
        return new MonitorColumnLabelProvider(columnIndex)
        {
            public String getText(Object element)
            {
                ResourceUsage usage = (ResourceUsage) element;
                // Column 3, and any higher index, shows the maximum.
                switch (column)
                {
                    case 0:
                        return usage.name;
                    case 1:
                        return usage.current;
                    case 2:
                        return usage.peak;
                    default:
                        return usage.max;
                }
            }
        };
    }

    /**
     * One row: the resource's name and its current, peak and maximum use as shown.
     */
    protected static class ResourceUsage
    {
        String name;
        String current;
        String peak;
        String max;

        ResourceUsage(String name)
        {
            this.name = name;
        }
    }
}
