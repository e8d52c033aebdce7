package com.altevio.utilities.notificationviewer.model;

import java.util.Date;

/**
 * One entry of the notification log. Identity is the UID computed from the record's fields;
 * the natural order is newest first, then by UID, so two different events of the same second
 * stay apart in a sorted set.
 */
public class Notification implements Comparable<Notification> {
    private Date timestamp;
    private int id;
    private int errorLevel;
    private long uid;
    private boolean read;
    private String caption;
    private String description;
    private String details;
    private String oemInfo;

    public Notification(Date timestamp, int id, int errorLevel) {
        this.timestamp = timestamp;
        this.id = id;
        this.errorLevel = errorLevel;
    }

    public int getId() {
        return id;
    }

    public int getErrorLevel() {
        return errorLevel;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getUID() {
        return uid;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getOEMInfo() {
        return oemInfo;
    }

    public void setOEMInfo(String oemInfo) {
        this.oemInfo = oemInfo;
    }

    /**
     * The same UID is the same notification (its time is part of what the UID is computed from),
     * otherwise the newer one comes first.
     */
    public int compareTo(Notification other) {
        if (uid == other.uid)
            return 0;
        int c = other.timestamp.compareTo(timestamp);
        if (c != 0)
            return c;
        return uid < other.uid ? -1 : 1;
    }

    public boolean equals(Object obj) {
        return obj instanceof Notification && ((Notification) obj).uid == uid;
    }

    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
