/*
 * Table of the engine's SQL sessions, read from the SQLConnectionInfo set as the model. setModel
 * stores that object and also makes it the input. refreshModel rebuilds the elements array from
 * the session count and each session's record. The content provider returns that array and updates
 * the heading with the row count each time it is asked. Clicking a header sorts by the raw value
 * of that column, as given by value().
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.PVSQLCONNINFO2;
import com.altevio.psql.utilities.javadti.SQLConnectionInfo;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.monitor.model.SQLSessionModel;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The SQL sessions of the engine: user, host, address, application, data source, status, the
 * time in that status (ms), the time connected (s), process and thread.
 */
public class SQLSessionsTableViewer extends AbstractMonitorTableViewer
{
    private static final String[] COLUMN_NAMES = MonitorUtil.strToStrArray(
        Messages.MONITOR_SQL_SESSION_COLUMN_NAMES.get());

    private static final int[] DEFAULT_COLUMN_WIDTHS = MonitorUtil.strToIntArray(
        Messages.MONITOR_SQL_SESSION_COLUMN_WIDTHS.get());

    private static final int[] COLUMN_ALIGNMENTS = { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.CENTER,
        SWT.RIGHT, SWT.RIGHT, SWT.RIGHT, SWT.RIGHT };

    /**
     * Starts empty, so the table can show zero rows before the first refreshModel.
     */
    private SQLSessionModel[] elements = new SQLSessionModel[0];

    public SQLSessionsTableViewer(Composite parent, IMessageHandler handler, int[] columnWidths)
    {
        super(parent, handler, COLUMN_NAMES, COLUMN_ALIGNMENTS,
            columnWidths != null ? columnWidths : DEFAULT_COLUMN_WIDTHS, -1);
        setContentProvider(new IStructuredContentProvider()
        {
            public Object[] getElements(Object input)
            {
                // The heading is recounted on every fetch, including fetches made through
                // getElements and getIndex.
                setHeadingText(Messages.MONITOR_SQL_SESSION_HEADING.get(Integer.valueOf(elements.length)));
                return elements;
            }

            public void dispose()
            {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        });
        // Shows a count of 0 until the first fetch.
        setHeadingText(Messages.MONITOR_SQL_SESSION_HEADING.get(Integer.valueOf(0)));
        setViewerComparator(new ViewerComparatorExt()
        {
            public int compare(int columnIndex, Object element1, Object element2)
            {
                // Raw values are compared, so text columns sort by the string and numeric columns
                // sort by number. The status column sorts by its code, not by its shown name.
                return compareValues(value((SQLSessionModel) element1, columnIndex),
                    value((SQLSessionModel) element2, columnIndex));
            }
        });
    }

    /**
     * The SQL connection information of the engine.
     */
    public void setModel(Object model)
    {
        // The model also becomes the input, so refresh asks the content provider for the rows.
        super.setModel(model);
        setTableInput(model);
    }

    public void refreshModel() throws DTIException
    {
        // Emptied first, so a DTIException while reading leaves no rows rather than the old ones.
        // reload then reports the error.
        elements = new SQLSessionModel[0];
        SQLConnectionInfo info = (SQLConnectionInfo) model;
        SQLSessionModel[] sessions = new SQLSessionModel[(int) info.getCount()];
        for (int i = 0; i < sessions.length; i++)
        {
            PVSQLCONNINFO2 connection = new PVSQLCONNINFO2();
            info.getInfo(i, connection);
            sessions[i] = new SQLSessionModel(connection);
        }
        elements = sessions;
    }

    public int[] getDefaultColumnWidths()
    {
        return DEFAULT_COLUMN_WIDTHS;
    }

    protected ColumnLabelProvider createLabelProvider(int columnIndex)
    {
        return new MonitorColumnLabelProvider(columnIndex)
        {
            public String getText(Object element)
            {
                SQLSessionModel session = (SQLSessionModel) element;
                // The status column shows a name instead of the raw code.
                if (column == 5)
                {
                    // 0 idle, 1 active, 2 ending; the list's last name for any other status
                    String[] names = MonitorUtil.strToStrArray(Messages.MONITOR_SQL_STATUS_VALUES.get());
                    int status = session.getUI16Status();
                    return names[status >= 0 && status < names.length - 1 ? status : names.length - 1];
                }
                return String.valueOf(value(session, column));
            }
        };
    }

    /**
     * Maps a column to its value. Numbers are boxed so that they compare numerically, and index 9
     * or higher gives the thread ID.
     */
    private static Object value(SQLSessionModel session, int column)
    {
        switch (column)
        {
            case 0:
                return session.getUserName();
            case 1:
                return session.getHostName();
            case 2:
                return session.getIP();
            case 3:
                return session.getAppDesc();
            case 4:
                return session.getDSN();
            case 5:
                return Integer.valueOf(session.getUI16Status());
            case 6:
                return Long.valueOf(session.getUI32CurStatusTime());
            case 7:
                return Long.valueOf(session.getUI32ConnectTime());
            case 8:
                return Long.valueOf(session.getProcessID());
            default:
                return Long.valueOf(session.getThreadID());
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object value1, Object value2)
    {
        // Both values come from the same column, so they share a type and compareTo accepts them.
        return ((Comparable) value1).compareTo(value2);
    }
}
