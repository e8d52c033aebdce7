package com.altevio.utilities.notificationviewer.model;

/**
 * Every notification passes, read or not; this is the model's filter until another is set.
 */
public class AcceptAllNotificationFilter implements NotificationFilter {

    public boolean accept(Notification notification) {
        return true;
    }
}
