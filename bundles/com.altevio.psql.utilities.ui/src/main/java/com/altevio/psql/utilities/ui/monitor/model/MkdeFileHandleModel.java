/*
 * Copies one open file handle's details from a DTI handle record into fields at construction, so
 * the values stay as they were when read and the record is not kept. MonitorUtil.getFileHandles
 * builds one of these for each handle of a file.
 */
package com.altevio.psql.utilities.ui.monitor.model;

import com.altevio.psql.utilities.javadti.PVFILEHDLINFOEX;

/**
 * A handle of an open file and the client that holds it, as read once.
 */
public class MkdeFileHandleModel
{
    private String userName;
    private long connectionNumber;
    private int taskNumber;
    private int clientSite;
    private String netAddress;
    /**
     * Code that MonitorUtil.getOpenModeString turns into text: 0 or a negative number.
     */
    private int openMode;
    private int locksFlag;
    /**
     * Code that MonitorUtil.getWaitStateString turns into text.
     */
    private int waitFlag;
    /**
     * MonitorUtil.getTransStateString names only 0, 19 and 1019.
     */
    private int transState;

    /**
     * Every value is read once here, so later changes to the record are not seen.
     */
    public MkdeFileHandleModel(PVFILEHDLINFOEX info)
    {
        userName = info.getUserName();
        connectionNumber = info.getConnectionNumber();
        taskNumber = info.getTaskNumber();
        clientSite = info.getClientSite();
        netAddress = info.getNetAddress();
        openMode = info.getOpenMode();
        locksFlag = info.getLocksFlag();
        waitFlag = info.getWaitFlag();
        transState = info.getTransState();
    }

    public String getUserName()
    {
        return userName;
    }

    public long getConnectionNumber()
    {
        return connectionNumber;
    }

    public int getTaskNumber()
    {
        return taskNumber;
    }

    public int getClientSite()
    {
        return clientSite;
    }

    public String getNetAddress()
    {
        return netAddress;
    }

    public int getOpenMode()
    {
        return openMode;
    }

    public int getLocksFlag()
    {
        return locksFlag;
    }

    public int getWaitFlag()
    {
        return waitFlag;
    }

    public int getTransState()
    {
        return transState;
    }
}
