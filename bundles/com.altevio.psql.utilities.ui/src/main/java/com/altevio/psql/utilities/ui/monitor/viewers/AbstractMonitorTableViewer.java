package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.ui.table.IMessageHandler;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table of monitor values under a heading bar, in a composite of its own (the table's parent).
 * The model is the DTI object the rows are read from: refreshModel() reads them anew, refresh()
 * shows them, reload() does both and reports a DTI failure to the message handler.
 */
public abstract class AbstractMonitorTableViewer extends TableViewer
{
    protected Object model;

    private IMessageHandler messageHandler;
    private ViewerBar bar;

    public AbstractMonitorTableViewer(Composite parent, IMessageHandler messageHandler, String[] columnNames,
        int[] alignments, int[] widths, int style)
    {
        this(parent, messageHandler, columnNames, alignments, widths, style, SWT.NONE);
    }

    /**
     * @param style the table's style, -1 for a single selection of whole rows
     * @param listType more style bits of the table
     */
    public AbstractMonitorTableViewer(Composite parent, IMessageHandler messageHandler, String[] columnNames,
        int[] alignments, int[] widths, int style, int listType)
    {
        super(new Composite(parent, SWT.NONE),
            (style == -1 ? SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER : style) | listType);
        this.messageHandler = messageHandler;

        Composite container = getTable().getParent();
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        container.setLayout(layout);
        bar = new ViewerBar(container);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar.moveAbove(getTable());
        getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        getTable().setHeaderVisible(true);
        getTable().setLinesVisible(true);

        for (int i = 0; i < columnNames.length; i++)
        {
            TableViewerColumn column = new TableViewerColumn(this, i < alignments.length ? alignments[i] : SWT.LEFT);
            column.getColumn().setText(columnNames[i]);
            column.getColumn().setWidth(i < widths.length ? widths[i] : 100);
            column.setLabelProvider(createLabelProvider(i));
        }
    }

    /**
     * Reads the rows anew from the engine.
     */
    public abstract void refreshModel() throws DTIException;

    public abstract int[] getDefaultColumnWidths();

    protected abstract CellLabelProvider createLabelProvider(int columnIndex);

    public void setModel(Object model)
    {
        this.model = model;
    }

    public void setTableInput(Object input)
    {
        setInput(input);
    }

    /**
     * Reads the rows anew and shows them; a failure to read them is shown by the message handler.
     */
    public void reload()
    {
        try
        {
            refreshModel();
            clearMessage();
        }
        catch (DTIException e)
        {
            messageHandler.showError(e);
        }
        refresh();
    }

    /**
     * Sorts the rows by a column when its header is clicked.
     */
    public void setViewerComparator(final ViewerComparatorExt comparator)
    {
        setComparator(comparator);
        final TableColumn[] columns = getTable().getColumns();
        for (int i = 0; i < columns.length; i++)
        {
            final int index = i;
            columns[i].addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    comparator.sortBy(index);
                    getTable().setSortColumn(columns[index]);
                    getTable().setSortDirection(comparator.getDirection());
                    refresh();
                }
            });
        }
    }

    /**
     * Position of the element among the rows, -1 when it is not one of them.
     */
    public int getIndex(Object element)
    {
        Object[] elements = getElements();
        for (int i = 0; i < elements.length; i++)
        {
            if (element.equals(elements[i]))
                return i;
        }
        return -1;
    }

    /**
     * The rows in the engine's order.
     */
    public Object[] getElements()
    {
        return ((IStructuredContentProvider) getContentProvider()).getElements(getInput());
    }

    public void setHeadingText(String text)
    {
        bar.setHeadingText(text);
    }

    public void setHeading2Text(String text)
    {
        bar.setHeading2Text(text);
    }

    public void clearMessage()
    {
        messageHandler.showInfoMessage(null);
    }

    public void logError(Exception e)
    {
        DBNavigatorPlugin.getDefault().log(e);
    }
}
