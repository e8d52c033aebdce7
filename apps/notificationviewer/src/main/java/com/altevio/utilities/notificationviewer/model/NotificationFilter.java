package com.altevio.utilities.notificationviewer.model;

/**
 * implementers of this interface can act as filters on the notifications.  An example of a filter
 * is the Unread Only filter.
 */
public interface NotificationFilter {
    /**
     * if the passed in notification passes the filter then <code>true</code> is returned, otherwise <code>false</code>, indicating
     * the notification is rejected by the filter.
     */
    public boolean accept(Notification notification);
}
