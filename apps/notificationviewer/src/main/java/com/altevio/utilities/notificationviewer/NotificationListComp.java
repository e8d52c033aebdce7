package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.Notification;
import com.altevio.utilities.notificationviewer.utils.GradientPainter;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class NotificationListComp extends Composite implements NotificationSelectionListener {

    private NotificationSelectionManager selectionManager;

    private Color labelStartColor;
    private Color labelEndColor;

    private Label expandButton;
    private boolean expanded;
    private String baseTitle;
    private Label titleLbl;

    private List<Notification> notifications = new ArrayList<Notification>();
    private List<NotificationComp> notificationsComps = new ArrayList<NotificationComp>();

    NotificationListComp(Composite parent, NotificationSelectionManager selectionManager, String title, boolean expanded) {
        super(parent, SWT.NONE);
        this.selectionManager = selectionManager;
        this.expanded = expanded;
        this.baseTitle = title;

        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        setLayout(gl);

        Composite headerComp = new Composite(this, SWT.NONE);
        headerComp.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginHeight = 10;
        headerComp.setLayout(headerLayout);
        GridHelper.layoutFillHorizontal(headerComp);
        labelStartColor = NotificationViewerApp.getColorRegistry().get("LIST_HEADING_START");
        labelEndColor = NotificationViewerApp.getColorRegistry().get("LIST_HEADING_END");
        new GradientPainter(headerComp, labelStartColor, labelEndColor);

        expandButton = new Label(headerComp, SWT.NONE);
        expandButton.setAlignment(SWT.RIGHT);
        setButtonImage();
        GridHelper.layoutFillVertical(expandButton);
        expandButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                expand(!expanded);
            }

        });

        titleLbl = new Label(headerComp, SWT.NONE);
        titleLbl.setAlignment(SWT.LEFT);
        titleLbl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        titleLbl.setFont(NotificationViewerApp.getFontRegistry().getBold("PANEL_HEADING_FONT"));
        GridHelper.layoutFillVertical(titleLbl);

        selectionManager.addNotificationSelectionListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean expand) {

        if (expand == this.expanded) {
            return;
        }
        for (NotificationComp comp : notificationsComps) {
            GridData gd = (GridData) comp.getLayoutData();
            gd.exclude = !expand;
            comp.setVisible(expand);
        }
        this.expanded = expand;

        setButtonImage();

        ScrolledComposite sc = getScrollComposite();
        Point point = sc.getOrigin();
        sc.pack();
        sc.getParent().layout(true, true);
        sc.setOrigin(point);
    }

    public NotificationComp findCompForNotification(Notification notification) {
        for (NotificationComp comp : notificationsComps) {
            if (comp.getNotification().equals(notification)) {
                return comp;
            }
        }
        return null;
    }

    public void showNotifications(List<Notification> notifications) {
        this.notifications.clear();

        addNotifications(notifications);
    }

    public void addNotifications(List<Notification> notifs) {
        this.removeNotificationCompChildren();

        notifications.addAll(0, notifs);

        for (Notification notification : notifications) {
            addNotificationComp(notification);
        }
        setTitle();
    }

    private void addNotificationComp(Notification n) {
        NotificationComp notificationComp = createNotificationComp(this, selectionManager, n, !this.expanded);
        notificationsComps.add(notificationComp);
    }

    public void removeNotificationCompChildren() {
        for (NotificationComp comp : notificationsComps) {
            comp.dispose();
        }
        notificationsComps.clear();
    }

    @Override
    public void notificationSelected(Notification n) {
        if (notifications.contains(n)) {
            setTitle();
        }
    }

    private void setButtonImage() {
        if (this.expanded) {
            expandButton.setImage(NotificationViewerApp.getImageRegistry().get("collapse"));
        } else {
            expandButton.setImage(NotificationViewerApp.getImageRegistry().get("expand"));
        }
    }

    private void setTitle() {
        String title = baseTitle;

        int unreadCount = 0;
        for (Notification n : notifications) {
            if (n.isRead() == false) {
                unreadCount++;
            }
        }
        if (unreadCount > 0) {
            title += "  " + MessageCatalog.getMsg("NotificationList.UnreadCount", unreadCount);
        }

        titleLbl.setText(title);
    }

    private ScrolledComposite getScrollComposite() {
        Composite parent = this.getParent();
        while (parent instanceof ScrolledComposite == false) {
            parent = parent.getParent();
        }
        return (ScrolledComposite) parent;
    }

    private NotificationComp createNotificationComp(Composite parent, NotificationSelectionManager selectionManager,
            Notification notification, boolean exclude) {
        NotificationComp comp = new NotificationComp(this, selectionManager, notification);
        GridHelper layout = new GridHelper(comp);
        layout.fillHorizontal(-1, 0);
        layout.setExclude(exclude);
        return comp;
    }

}
