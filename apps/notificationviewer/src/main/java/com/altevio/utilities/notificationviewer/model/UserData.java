package com.altevio.utilities.notificationviewer.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * readExternal must read fields in exactly the order writeExternal writes them. Changing one
 * without the other breaks data already stored.
 */
public class UserData implements Externalizable {
    private long lastLogReadTimestamp;
    private List<Long> readUIDs = new ArrayList<Long>();
    private boolean showUnreadOnly;
    private Point initialSize = new Point(900, 600);
    /**
     * Integer.MIN_VALUE in both coordinates is the value until a location is set.
     */
    private Point initialLocation = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
    private int[] sashWeights = new int[] { 500, 500 };
    
    public UserData() {
    }
    
    public List<Long> getReadUIDs() {
        // Returns the live list, so changes through it are what gets written.
        return readUIDs;
    }
    
    public long getLastLogReadTimestamp() {
        return lastLogReadTimestamp;
    }
    
    public void setLastLogReadTimestamp(long timestamp) {
        this.lastLogReadTimestamp = timestamp;
    }
    
    public Point getInitialSize() {
        return initialSize;
    }
    
    public boolean getShowUnreadOnly() {
        return showUnreadOnly;
    }
    
    public Point getInitialLocation() {
        return initialLocation;
    }
    
    public int[] getSashWeights() {
        return sashWeights;
    }

    public void setInitialSize(Point size) {
        initialSize = size;
    }
    
    public void setInitialLocation(Point location) {
        initialLocation = location;
    }
    
    public void setShowUnreadOnly(boolean showUnreadOnly) {
        this.showUnreadOnly = showUnreadOnly;
    }
    
    public void setSashWeights(int[] sashWeights) {
        this.sashWeights = sashWeights;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(lastLogReadTimestamp);
        // Each count precedes its elements so the reader knows how many values follow; sashWeights
        // uses the same scheme.
        out.writeInt(readUIDs.size());
        for (Long uid: readUIDs)
            out.writeLong(uid);
        out.writeBoolean(showUnreadOnly);
        out.writeInt(initialSize.x);
        out.writeInt(initialSize.y);
        out.writeInt(initialLocation.x);
        out.writeInt(initialLocation.y);
        out.writeInt(sashWeights.length);
        for (int d: sashWeights)
            out.writeInt(d);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        lastLogReadTimestamp = in.readLong();
        int len = in.readInt();
        // A negative stored count throws IllegalArgumentException here, and
        // NegativeArraySizeException for sashWeights.
        readUIDs = new ArrayList<Long>(len);
        for (int i = 0; i < len; i++)
            readUIDs.add(in.readLong());
        showUnreadOnly = in.readBoolean();
        // Java evaluates arguments left to right, so x is read before y, matching the write order.
        initialSize = new Point(in.readInt(), in.readInt());
        initialLocation = new Point(in.readInt(), in.readInt());
        len = in.readInt();
        sashWeights = new int[len];
        for (int i = 0; i < len; i++)
            sashWeights[i] = in.readInt();
    }
}
