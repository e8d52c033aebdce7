package com.altevio.utilities.notificationviewer.model;

/**
 * accepts only unread Notification instances
 */
public class UnreadNotificationFilter implements NotificationFilter {
    /**
     * Reads the flag at filter time, so marking read changes the result only at the next
     * computeBuckets.
     */
    public boolean accept(Notification notification) {
        return !notification.isRead();
    }
}
