package com.altevio.ui.util;

import com.altevio.ui.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window with a heading and a message that closes itself after some time. It takes no
 * focus, so the user's work is not interrupted.
 */
public class ToastNotification
{
    private static final int DEFAULT_MILLIS = 4000;
    private static final int MARGIN = 10;

    private Shell parent;
    private String message;
    private String heading;
    private int millis;
    private Shell shell;

    public ToastNotification(Shell parent, String message, String heading, int millis)
    {
        this.parent = parent;
        this.message = message;
        this.heading = heading;
        this.millis = millis;
    }

    /**
     * Shows a toast with the standard heading; callable from any thread.
     */
    public static void showToast(final String message)
    {
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                new ToastNotification(display.getActiveShell(), message, Messages.TOAST_NOTIFICATION_HEADING.get(),
                    DEFAULT_MILLIS).open();
            }
        });
    }

    /**
     * Shows the toast; must run on the UI thread.
     */
    public void open()
    {
        Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
        int style = SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER;
        shell = parent != null && !parent.isDisposed() ? new Shell(parent, style) : new Shell(display, style);
        shell.setLayout(new GridLayout(1, false));
        shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

        Label headingLabel = new Label(shell, SWT.NONE);
        headingLabel.setText(heading == null ? "" : heading); //$NON-NLS-1$
        headingLabel.setFont(JFaceResources.getBannerFont());
        headingLabel.setBackground(shell.getBackground());
        Label messageLabel = new Label(shell, SWT.WRAP);
        messageLabel.setText(message == null ? "" : message); //$NON-NLS-1$
        messageLabel.setBackground(shell.getBackground());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 300;
        messageLabel.setLayoutData(data);

        shell.pack();
        shell.setLocation(getLocation(shell.getSize()));
        shell.setVisible(true);
        display.timerExec(millis, new Runnable()
        {
            public void run()
            {
                close();
            }
        });
    }

    public void close()
    {
        if (shell != null && !shell.isDisposed())
            shell.dispose();
    }

    public Shell getShell()
    {
        return shell;
    }

    /**
     * When true the toast sits in the bottom right corner of the screen; when false in the bottom
     * right corner of its parent window, if it has one.
     */
    protected boolean useDefaultLocation()
    {
        return false;
    }

    private Point getLocation(Point size)
    {
        Rectangle area;
        if (!useDefaultLocation() && parent != null && !parent.isDisposed() && parent.isVisible())
            area = parent.getBounds();
        else
            area = shell.getDisplay().getPrimaryMonitor().getClientArea();
        return new Point(area.x + area.width - size.x - MARGIN, area.y + area.height - size.y - MARGIN);
    }
}
