package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.Notification;
import com.altevio.utilities.notificationviewer.model.NotificationViewerModel;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NotificationView {

    private ScrolledComposite scrolledComp;
    private Composite comp;

    private NotificationSelectionManager selectionManager;

    private NotificationViewerModel model;

    private NotificationListComp todayList;
    private NotificationListComp lastWeekList;
    private NotificationListComp olderList;

    public NotificationView(Composite parent) {
        selectionManager = new NotificationSelectionManager();
        scrolledComp = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        comp = new Composite(scrolledComp, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 1;
        gl.horizontalSpacing = 0;
        comp.setLayout(gl);

        todayList = createListComp(MessageCatalog.getMsg("NotificationsPanel.TodayListHeading"), true);
        lastWeekList = createListComp(MessageCatalog.getMsg("NotificationsPanel.LastWeekListHeading"), false);
        olderList = createListComp(MessageCatalog.getMsg("NotificationsPanel.OlderListHeading"), false);

        scrolledComp.setContent(comp);
        scrolledComp.setExpandHorizontal(true);
        scrolledComp.setExpandVertical(true);

        scrolledComp.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComp.getClientArea();
                scrolledComp.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
            }
        });
    }

    public void setModel(NotificationViewerModel model) {
        this.model = model;
    }

    public void refresh() {
        todayList.showNotifications(model.getTodayNotifications());
        lastWeekList.showNotifications(model.getLastWeekNotifications());
        olderList.showNotifications(model.getOlderNotifications());

        Notification previouslySelected = selectionManager.getSelected();
        if (previouslySelected != null) {
            selectionManager.clearSelected();
            NotificationComp selectedComp = findCompForNotification(previouslySelected);
            if (selectedComp != null) {
                selectedComp.select();
            }
        }
        Point point = scrolledComp.getOrigin();
        scrolledComp.pack();
        scrolledComp.getParent().layout(true, true);
        scrolledComp.setOrigin(point);
    }

    private NotificationComp findCompForNotification(Notification notification) {
        NotificationComp comp = todayList.findCompForNotification(notification);
        if (comp == null) {
            comp = lastWeekList.findCompForNotification(notification);
            if (comp == null) {
                comp = olderList.findCompForNotification(notification);
            }
        }
        return comp;
    }

    public void refreshToday() {
        todayList.showNotifications(model.getTodayNotifications());
        if (!todayList.isExpanded()) {
            todayList.expand(true);
        }
        Notification previouslySelected = selectionManager.getSelected();
        if (previouslySelected != null) {
            NotificationComp selectedComp = todayList.findCompForNotification(previouslySelected);
            if (selectedComp != null) {
                selectionManager.clearSelected();
                selectedComp.select();
            }
        }
        scrolledComp.pack();
        scrolledComp.getParent().layout(true, true);
    }

    public Control getControl() {
        return scrolledComp;
    }

    public void addNotificationSelectionListener(NotificationSelectionListener listener) {
        selectionManager.addNotificationSelectionListener(listener);
    }

    public void removeNotificationSelectionListener(NotificationSelectionListener listener) {
        selectionManager.removeNotificationSelectionListener(listener);
    }

    private NotificationListComp createListComp(String headingText, boolean expand) {
        NotificationListComp comp = new NotificationListComp(this.comp, selectionManager, headingText, expand);
        GridHelper.layoutFillHorizontal(comp);
        return comp;
    }
}
