/*
 * Copies one open file's details from a DTI record at construction and turns its open date and
 * time into epoch milliseconds. Equality and the hash use only the name, so two reads of the same
 * file compare equal. That lets a row be found again among newly read rows, for example with
 * AbstractMonitorTableViewer.getIndex.
 */
package com.altevio.psql.utilities.ui.monitor.model;

import com.altevio.psql.utilities.javadti.PVDATETIME;
import com.altevio.psql.utilities.javadti.PVFILEINFO2;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A file the engine has open, as read once. Files are the same when their names are.
 */
public class MkdeFileModel
{
    private String name;
    private long pageSize;
    private long readOnly;
    private long locksFlag;
    private long transFlag;
    private long physFileSizeKB;
    /**
     * Milliseconds since 1970, computed in the default time zone.
     */
    private long openTimeStamp;

    public MkdeFileModel(String name, PVFILEINFO2 info)
    {
        this.name = name;
        pageSize = info.getPageSize();
        readOnly = info.getReadOnly();
        locksFlag = info.getLocksFlag();
        transFlag = info.getTransFlag();
        physFileSizeKB = info.getPhysFileSizeKB();
        PVDATETIME opened = info.getOpenTimeStamp();
        // The month is reduced by one because GregorianCalendar counts months from 0. For example,
        // month 3 becomes 2, which is Calendar.MARCH.
        openTimeStamp = new GregorianCalendar(opened.getYear(), opened.getMonth() - 1, opened.getDay(),
            opened.getHour(), opened.getMinute(), opened.getSecond()).getTimeInMillis();
    }

    public String getName()
    {
        return name;
    }

    public long getPageSize()
    {
        return pageSize;
    }

    public long getReadOnly()
    {
        return readOnly;
    }

    public long getLocksFlag()
    {
        return locksFlag;
    }

    public long getTransFlag()
    {
        return transFlag;
    }

    public long getPhysFileSizeKB()
    {
        return physFileSizeKB;
    }

    /**
     * When the file was opened, in milliseconds since 1970.
     */
    public long getOpenTimeStamp()
    {
        return openTimeStamp;
    }

    public boolean equals(Object obj)
    {
        // Only the name is compared, so the other fields may differ between two equal models.
        return obj instanceof MkdeFileModel && ((MkdeFileModel) obj).name.equals(name);
    }

    public int hashCode()
    {
        // Uses the name's hash, which keeps it consistent with equals.
        return name.hashCode();
    }
}
