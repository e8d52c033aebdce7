package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.actions.MarkAllReadAction;
import com.altevio.utilities.notificationviewer.actions.ShowUnreadAction;
import com.altevio.utilities.notificationviewer.model.Notification;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.notificationviewer.utils.MiscUtils;

import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Start class of the notification viewer: a window with the grouped notification list and the
 * details of the selected one, and a tray item for the unread state. Argument "-tray" starts with
 * the tray item only (the window shows when there is no tray), "-stop" ends a running viewer.
 */
public class NotificationViewerApp extends ApplicationWindow {

    static final String MESSAGES = "com.altevio.utilities.notificationviewer.resources.Messages";

    private static ColorRegistry colorRegistry;
    private static FontRegistry fontRegistry;
    private static ImageRegistry imageRegistry;

    private AppHelper helper;
    private SashForm sash;
    private NotificationView view;
    private DetailsView details;
    private TrayItem trayItem;

    public static void main(String[] args) {
        MessageCatalog.init(MESSAGES);
        String arg = args.length > 0 ? MiscUtils.removeQuotes(args[0]) : "";
        if (arg.equalsIgnoreCase("-stop")) {
            return; // no viewer of this start is running
        }
        Display display = new Display();
        createRegistries(display);

        NotificationViewerApp app = new NotificationViewerApp();
        app.start(!arg.equalsIgnoreCase("-tray"));
        Shell shell = app.getShell();
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        display.dispose();
    }

    static void createRegistries(Display display) {
        colorRegistry = new ColorRegistry(display);
        colorRegistry.put("SELECTED_ITEM_BACKGROUND", new RGB(214, 228, 247));
        colorRegistry.put("LIST_HEADING_START", new RGB(86, 116, 170));
        colorRegistry.put("LIST_HEADING_END", new RGB(36, 58, 110));

        fontRegistry = new FontRegistry(display);
        fontRegistry.put(JFaceResources.DIALOG_FONT, JFaceResources.getDialogFont().getFontData());
        fontRegistry.put("PANEL_HEADING_FONT", new FontData[] {
            MiscUtils.createIncrSizeFontData(JFaceResources.getDialogFont(), 2) });

        imageRegistry = new ImageRegistry(display);
        for (String key : new String[] { "collapse", "expand", "app", "unread" }) {
            imageRegistry.put(key, ImageDescriptor.createFromFile(NotificationViewerApp.class, "images/" + key + ".gif"));
        }
    }

    public static ColorRegistry getColorRegistry() {
        return colorRegistry;
    }

    public static FontRegistry getFontRegistry() {
        return fontRegistry;
    }

    public static ImageRegistry getImageRegistry() {
        return imageRegistry;
    }

    public NotificationViewerApp() {
        super(null);
        // loads the user data, which the window size, the sash and the actions start from
        helper = new AppHelper(this);
        addToolBar(SWT.FLAT);
        addStatusLine();
    }

    /**
     * Builds the window and reads the log; the window is shown unless only the tray item is asked
     * for. Then waits for the shutdown signal and for the launcher's later starts.
     */
    void start(boolean showWindow) {
        create();
        if (showWindow || trayItem == null) {
            open();
        }

        Thread shutdownWaiter = new Thread(new Runnable() {
            public void run() {
                AppHelper.waitForShutdownSignal();
                helper.closeApp();
            }
        }, "shutdown signal");
        shutdownWaiter.setDaemon(true);
        shutdownWaiter.start();

        new Exe4JStartupListener(this).register();
    }

    protected ToolBarManager createToolBarManager(int style) {
        ToolBarManager manager = new ToolBarManager(style);
        manager.add(new MarkAllReadAction(helper));
        manager.add(new ShowUnreadAction(helper));
        return manager;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(MessageCatalog.getMsg("NotificationViewerApp.Title"));
        shell.setImage(imageRegistry.get("app"));

        Tray tray = shell.getDisplay().getSystemTray();
        if (tray != null) {
            trayItem = new TrayItem(tray, SWT.NONE);
            trayItem.setImage(imageRegistry.get("app"));
            trayItem.setToolTipText(MessageCatalog.getMsg("NotificationViewerApp.Title"));
            trayItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    show();
                }
            });
        }
    }

    protected Control createContents(Composite parent) {
        sash = new SashForm(parent, SWT.HORIZONTAL);
        view = new NotificationView(sash);
        details = new DetailsView(sash);
        sash.setWeights(helper.getSashWeights());

        view.addNotificationSelectionListener(new NotificationSelectionListener() {
            public void notificationSelected(Notification n) {
                if (n == null) {
                    details.showDetails("", null);
                    return;
                }
                helper.markNotificationRead(n);
                details.showDetails(n.getDetails(), n.getOEMInfo());
                if (helper.hasUnreadNotifications()) {
                    showUnread();
                }
                else {
                    showAllRead();
                }
            }
        });

        helper.setViewer(view);
        helper.initViewer();
        showNotificationCount(helper.getNotificationCount());
        if (helper.hasUnreadNotifications()) {
            showUnread();
        }
        return sash;
    }

    /**
     * Always sizes the shell: the tool bar resizes it while it is built, after which Window would
     * skip its own sizing.
     */
    protected void initializeBounds() {
        Point size = getInitialSize();
        Point location = getInitialLocation(size);
        getShell().setBounds(getConstrainedShellBounds(new Rectangle(location.x, location.y, size.x, size.y)));
    }

    protected Point getInitialSize() {
        return helper.getInitialSize();
    }

    protected Point getInitialLocation(Point initialSize) {
        Point location = helper.getInitialLocation();
        if (location.x == Integer.MIN_VALUE || location.y == Integer.MIN_VALUE) {
            return super.getInitialLocation(initialSize);
        }
        return location;
    }

    public SashForm getSash() {
        return sash;
    }

    /**
     * Keeps the window state and the user data before the window goes.
     */
    public boolean close() {
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            helper.saveWindowState();
            helper.shutdown();
            if (trayItem != null) {
                trayItem.dispose();
            }
        }
        return super.close();
    }

    public void show() {
        Shell shell = getShell();
        if (!shell.isVisible()) {
            open();
        }
        shell.setMinimized(false);
        shell.forceActive();
    }

    public void showErrorMessage(String message) {
        MessageDialog.openError(getShell(), MessageCatalog.getMsg("NotificationViewerApp.Title"), message);
    }

    public void showNotificationCount(int count) {
        setStatus(MessageCatalog.getMsg("NotificationViewerApp.Count", count));
    }

    /**
     * A balloon at the tray item naming the new notifications.
     */
    public void showNotificationTooltip(List<Notification> notifications) {
        if (trayItem == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (Notification n : notifications) {
            message.append(n.getCaption()).append('\n');
        }
        ToolTip tip = new ToolTip(getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
        tip.setText(MessageCatalog.getMsg("NotificationViewerApp.NewNotifications", notifications.size()));
        tip.setMessage(message.toString().trim());
        trayItem.setToolTip(tip);
        tip.setVisible(true);
    }

    public void showUnread() {
        if (trayItem != null) {
            trayItem.setImage(imageRegistry.get("unread"));
            trayItem.setToolTipText(MessageCatalog.getMsg("NotificationViewerApp.Unread", helper.getUnreadNotificationsCount()));
        }
    }

    public void showAllRead() {
        if (trayItem != null) {
            trayItem.setImage(imageRegistry.get("app"));
            trayItem.setToolTipText(MessageCatalog.getMsg("NotificationViewerApp.AllRead"));
        }
    }
}
