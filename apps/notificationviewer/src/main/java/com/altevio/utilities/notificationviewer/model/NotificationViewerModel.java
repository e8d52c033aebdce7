package com.altevio.utilities.notificationviewer.model;

import com.altevio.utilities.notificationviewer.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * model backing up the Notification Viewer app.  A model consists of a set of Notification instances and a
 * NotificationFilter instance to apply to this set.  Notifications are broken up into three sets: today, last week and older
 * where today is any notification which has occurred today, last week is any notification which occurred within the last seven days
 * and older is any notification which occurred prior to that.
 */
public class NotificationViewerModel {
    /**
     * A TreeSet, so order and duplicates follow Notification's natural ordering, which also
     * decides add below.
     */
    private Set<Notification> notifications = new TreeSet<Notification>();
    private NotificationFilter filter = new AcceptAllNotificationFilter();
    /**
     * The buckets hold only filter-passing notifications in set order. They stay empty until
     * computeBuckets runs.
     */
    private List<Notification> todayBucket = new ArrayList<Notification>();        // data which occurred today
    private List<Notification> lastWeekBucket = new ArrayList<Notification>();     // data which occurred in last week, excluding today
    private List<Notification> olderBucket = new ArrayList<Notification>();       // older data, anything but todays and last week's
    
    /**
     * creates a new, empty instance
     */
    public NotificationViewerModel() {
    }
    
    /**
     * creates a new instance and initializes notifications to the input data.  
     * 
     * @param n Notification instances 
     */
    public NotificationViewerModel(List<Notification> n) {
        setNotifications(n);
    }
    
    /**
     * top level initializer, replaces the current set of notifications with the input
     * 
     * @param n new Notification instances 
     */
    public void setNotifications(List<Notification> n) {
        // The buckets are not touched and keep the old notifications until computeBuckets. Input
        // entries equal by ordering collapse to one.
        notifications = new TreeSet<Notification>(n);
    }
    
    /**
     * get the count of all notifications for the current filter.  For example, if all notifications are being displayed then
     * this returns the total count.  If the current filter is Unread Only then this returns the count of only unread notifications
     * 
     * @return count of all notifications passing the current filter
     */
    public int getNotificationCount() {
        // Counts the buckets, not the set, so the result reflects the last bucket computation plus
        // later additions.
        return todayBucket.size() + lastWeekBucket.size() + olderBucket.size();
    }
    
    /**
     * sets the filter to apply to the current set of notifications
     * 
     * @param filter filter to apply
     */
    public void setFilter(NotificationFilter filter) {
        // Takes effect only on the next computeBuckets.
        this.filter = filter;
    }
    
    /**
     * computes and returns the count of all unread notifications in the data model.  This is a count of ALL unread
     * notifications, not just those passing the current filter.
     * 
     * @return total count of all unread notifications
     */
    public int getUnreadNotificationsCount() {
        int count = 0;
        for (Notification n: notifications) {
            if (!n.isRead())
                count++;
        }
        
        return count;
    }
    
    /**
     * computes and returns the count of all unread notifications with an error level greater than 1 in the data model.  This is a
     * count of ALL such unread notifications, not just those passing the current filter.
     * 
     * @return total count of all unread notifications with an error level greater than 1
     */
    public int getCriticalUnreadNotificationsCount() {
        int count = 0;
        for (Notification n: notifications) {
            // Only error levels above 1 count, e.g. 2 and 3 count while 0 and 1 do not.
            if (!n.isRead() && n.getErrorLevel() > 1)
                count++;
        }
        
        return count;
    }
    
    /**
     * returns true if there are any unread notifications, false otherwise.  This is over all notifications
     * in the model and therefore disregards the current filter setting.
     * 
     * @return <code>true</code> if there are any unread notifications, <code>false</code> otherwise.
     */
    public boolean hasUnreadNotifications() {
        for (Notification n: notifications) {
            if (!n.isRead())
                return true;
        }
        
        return false;
    }
    
    /**
     * merges in any new notifications (that is, notifications which are not already part of the current model).
     * 
     * @param notificationsToAdd collection of Notification instances to add to the model
     * @return the collection of notifications which really got added to the model
     */
    public List<Notification> addNotifications(List<Notification> notificationsToAdd) {
        // pick out those which are not already part of the model
        List<Notification> newNotifications = new ArrayList<Notification>();        
        for (Notification n: notificationsToAdd) {
            // Entries equal to each other within the argument are kept once here, so only the
            // first of them is returned and put in the today bucket.
            if (notifications.add(n))
                newNotifications.add(n);
        }
        
        // New items go to the today bucket with no filter or date check. Inserting backwards at
        // index 0 keeps their input order, e.g. [a, b] before [old...] gives [a, b, old...].
        if (newNotifications.size() > 0) {
            // and add them in to the today bucket without computing the buckets again
            for (int i = newNotifications.size() - 1; i >= 0; i--)
                todayBucket.add(0, newNotifications.get(i)); // add to the very beginning of the today bucket
        }

        return newNotifications;
    }
    
    /**
     * adds a single notification to the model if and only if this notification is not currently in the model.
     * 
     * @param notification Notification to add to the model
     * @return <code>true</code> if the notification was successfully added to the model (because it wasn't there already) and <code>false</code>
     * if it wasn't because it was already there.
     */
    public boolean addNotification(Notification notification) {
        // TreeSet.add returns false for an equal element, so the bucket never gets a second copy.
        // No filter is applied.
        boolean added = notifications.add(notification);
        if (added)
            todayBucket.add(0, notification);
        return added;
    }
    
    /**
     * iterates through all notifications in the model (regardless of any existing filter).  Use this to directly access the Notification instances
     * of the model.
     * 
     * @return an iterator of all Notification instances in the model
     */
    public Iterator<Notification> iterator() {
        return notifications.iterator();
    }
    
    /**
     * returns the today bucket (items which occurred today) after having the current filter applied.  This method does not
     * recompute the buckets, call <code>computeBuckets</code> for that. 
     * 
     * @return Notifications of the today bucket after filtering has been applied.
     */
    public List<Notification> getTodayNotifications() {
        // Returns the live list, which computeBuckets and the add methods change in place.
        return todayBucket;
    }
    
    /**
     * returns the last week bucket (items which occurred in the last week) after having the current filter applied.  This method does not
     * recompute the buckets, call <code>computeBuckets</code> for that.
     * 
     * @return Notifications of the last week bucket after filtering has been applied.
     */
    public List<Notification> getLastWeekNotifications() {
        return lastWeekBucket;
    }
    
    /**
     * returns the older bucket (items which did not occur either today or within the last week) after having the current filter applied.  
     * This method does not recompute the buckets, call <code>computeBuckets</code> for that.
     * 
     * @return Notifications of the older bucket after filtering has been applied.
     */
    public List<Notification> getOlderNotifications() {
        return olderBucket;
    }
    
    /**
     * marks all notifications (unread or not) as read
     * 
     * @return List of Notification instances, only unread notifications prior to the operation will be 
     * included in this list regardless of any filter settings
     */
    public List<Notification> markAllRead() {
        // Only notifications that were unread are returned. The buckets are not recomputed, so an
        // unread-only view still holds them until computeBuckets.
        List<Notification> items = new ArrayList<Notification>();
        for (Notification n: notifications) {
            if (!n.isRead()) {
                items.add(n);
                n.setRead(true);
            }
        }
        
        return items;
    }
    
    /**
     * partitions notifications into three buckets: Today, Last Week and Older.  Only notifications
     * which pass the current filter fill these buckets.
     */
    public void computeBuckets() {
        todayBucket.clear();
        lastWeekBucket.clear();
        olderBucket.clear();
        
        for (Notification n: notifications) {
            // only add to the buckets if the notification passes the current filter
            if (filter.accept(n)) {
                // 0 goes to today, up to 7 to last week, 8 and more to older. A negative value
                // would land in last week.
                int daysAgo = MiscUtils.daysAgo(n.getTimestamp());
                if (daysAgo == 0)
                    todayBucket.add(n);
                else if (daysAgo <= 7)
                    lastWeekBucket.add(n);
                else
                    olderBucket.add(n);
            }
        }
    }
    
    /**
     * recomputes the buckets which have already been partitioned.  The differences between this and {@link #computeBuckets()} are:
     * <ul>
     * <li>{@link #computeBuckets()} re-applies the filter to the set of ALL notifications to regenerate the buckets.</li>
     * <li>{@link #recomputeBuckets()} just re-sorts the notifications already in the buckets by their age, without
     * applying the filter again.</li>
     * </ul> 
     */
    public void recomputeBuckets() {
        // This local list shadows the field. The filter is not applied again, so items marked read
        // since the last computeBuckets stay in an unread-only view.
        List<Notification> notifications = new ArrayList<Notification>();
        notifications.addAll(todayBucket);
        notifications.addAll(lastWeekBucket);
        notifications.addAll(olderBucket);
        todayBucket.clear();
        lastWeekBucket.clear();
        olderBucket.clear();
        
        for (Notification n: notifications) {
            int daysAgo = MiscUtils.daysAgo(n.getTimestamp());
            if (daysAgo == 0)
                todayBucket.add(n);
            else if (daysAgo <= 7)
                lastWeekBucket.add(n);
            else
                olderBucket.add(n);
        }
    }
}
