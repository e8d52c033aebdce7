package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.Notification;

import java.util.ArrayList;
import java.util.List;

/* Keeps track of which notification in a view is currently selected. Views with multiple NotificationListComps need to share a selection manager
 * so that the current selection in one group is deselected if a notification in a different group is now selected
 */

public class NotificationSelectionManager {

    private List<NotificationSelectionListener> listeners;
    private NotificationComp selectedComp;
    private Notification selectedNotification;

    NotificationSelectionManager() {
        this.listeners = new ArrayList<NotificationSelectionListener>();
    }

    public void addNotificationSelectionListener(NotificationSelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNotificationSelectionListener(NotificationSelectionListener listener) {
        listeners.remove(listener);
    }

    private void fireNotificationEvent(Notification notification) {
        synchronized (listeners) {
            for (NotificationSelectionListener listener : listeners) {
                listener.notificationSelected(notification);
            }
        }
    }

    public void clearSelected() {
        selectedComp = null;
        selectedNotification = null;

        fireNotificationEvent(selectedNotification);
    }

    public Notification getSelected() {
        return selectedNotification;
    }

    public void componentSelected(NotificationComp requestedComp) {
        if (selectedComp != null) {
            selectedComp.deselect();
        }
        selectedComp = requestedComp;
        selectedNotification = selectedComp.getNotification();

        fireNotificationEvent(selectedNotification);
    }
}
