package com.altevio.psql.utilities.ui.monitor.views;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.DTIInfo;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.ui.help.HelpContexts;
import com.altevio.psql.utilities.ui.monitor.viewers.AbstractMonitorTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.FileUserFileHandleTableViewer;
import com.altevio.psql.utilities.ui.monitor.viewers.MkdeFilesTableViewer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The files the engine has open and, below them, the handles of the file selected with the users
 * that hold them.
 */
public class FilesView extends AbstractMonitorView
{
    public static final String ID = "com.altevio.psql.utilities.ui.monitor.views.FilesView"; //$NON-NLS-1$

    private MkdeFilesTableViewer files;
    private FileUserFileHandleTableViewer handles;

    protected AbstractMonitorTableViewer[] createViewers(Composite parent)
    {
        parent.setLayout(new FillLayout());
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        files = new MkdeFilesTableViewer(sash, this, null, -1, SWT.NONE);
        handles = new FileUserFileHandleTableViewer(sash, this, null, -1, SWT.NONE);
        files.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                showHandles();
            }
        });
        return new AbstractMonitorTableViewer[] { files };
    }

    protected void setModels(Connection connection) throws DTIException
    {
        FileData fileData = FileData.getObj(connection, DTIInfo.getLoggerName());
        files.setModel(fileData);
        handles.setModel(fileData);
    }

    /**
     * The handles' table is emptied first: emptying it clears the message area the two tables
     * share, which must keep what reading the files shows.
     */
    public void refresh()
    {
        handles.setTableInput(null);
        super.refresh();
        showHandles();
    }

    /**
     * The handles of the file selected; none when no file is.
     */
    private void showHandles()
    {
        Object file = ((IStructuredSelection) files.getSelection()).getFirstElement();
        if (file != null || handles.getInput() != null)
            handles.setTableInput(file);
        if (file != null)
            handles.reload();
    }

    protected String getHelpContextId()
    {
        return HelpContexts.CTX_SERVER_MONITOR_ACTIVE_FILES_PAGE;
    }
}
