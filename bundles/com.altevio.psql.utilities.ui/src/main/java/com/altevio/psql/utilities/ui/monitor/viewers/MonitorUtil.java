/*
 * Static helpers for monitor tables. They split comma-separated message texts, read DTI records
 * into new objects, and turn engine codes into localized names. Each reader fills a fresh record
 * through a DTI call and passes any DTIException on to its caller. Each code formatter maps its
 * code to an index and looks it up in a message list with item(). The last name of that list
 * serves as the fallback for any unknown code.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.javadti.MkdeClient;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVCLIENTID;
import com.altevio.psql.utilities.javadti.PVCOMMSTATEX;
import com.altevio.psql.utilities.javadti.PVFILEHDLINFOEX;
import com.altevio.psql.utilities.javadti.PVFILEINFO2;
import com.altevio.psql.utilities.javadti.PVMKDECLIENTINFO;
import com.altevio.psql.utilities.javadti.PVMKDEUSAGEEX2;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.monitor.model.MkdeClientModel;
import com.altevio.psql.utilities.ui.monitor.model.MkdeFileHandleModel;
import com.altevio.psql.utilities.ui.monitor.model.MkdeFileModel;

/**
 * Reads the monitor data of an engine through DTI and turns its codes into the texts the tables
 * show. Lists in the texts (column names, widths, the names of codes) are separated by commas.
 */
public class MonitorUtil
{
    /**
     * Holds only static methods and is never instantiated.
     */
    private MonitorUtil()
    {
    }

    public static String[] strToStrArray(String list)
    {
        // Splits at each comma and trims each item, so "Name, 120 ,x" gives "Name", "120" and "x".
        // String.split drops trailing empty items, so "a,b," gives two items.
        String[] items = list.split(","); //$NON-NLS-1$
        for (int i = 0; i < items.length; i++)
            items[i] = items[i].trim();
        return items;
    }

    public static int[] strToIntArray(String list)
    {
        String[] items = strToStrArray(list);
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++)
            values[i] = Integer.parseInt(items[i]);
        return values;
    }

    public static PVCOMMSTATEX getCommStats(MkdeMisc client) throws DTIException
    {
        PVCOMMSTATEX stats = new PVCOMMSTATEX();
        client.getMkdeCommStatEx(stats);
        return stats;
    }

    public static PVMKDEUSAGEEX2 getUsage(MkdeMisc client) throws DTIException
    {
        PVMKDEUSAGEEX2 usage = new PVMKDEUSAGEEX2();
        client.getMkdeUsageEx(usage);
        return usage;
    }

    /**
     * How long the engine has been running: days, then hours:minutes:seconds.
     */
    public static String getUptimeText(MkdeMisc client) throws DTIException
    {
        // Worked example for 93784 seconds: 93784 / 86400 = 1 day, 93784 / 3600 % 24 = 2, 93784 /
        // 60 % 60 = 3 and 93784 % 60 = 4, which gives 1 day and "02:03:04".
        long seconds = getUsage(client).getEngineUpTime();
        return Messages.MONITOR_UPTIME_HEADING.get(new Object[] { Long.valueOf(seconds / 86400),
            String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60) }); //$NON-NLS-1$
    }

    public static MkdeFileModel[] getFileModels(FileData files) throws DTIException
    {
        // Each file name is fetched by index, and its details are then fetched by that name.
        MkdeFileModel[] models = new MkdeFileModel[(int) files.getCount()];
        for (int i = 0; i < models.length; i++)
        {
            String name = files.getName(i);
            PVFILEINFO2 info = new PVFILEINFO2();
            files.getFileInfo(name, info);
            models[i] = new MkdeFileModel(name, info);
        }
        return models;
    }

    public static MkdeFileHandleModel[] getFileHandles(FileData files, String file) throws DTIException
    {
        // The handles of the named file are read by index, from 0 to the handle count minus 1.
        MkdeFileHandleModel[] models = new MkdeFileHandleModel[(int) files.getHandleCount(file)];
        for (int i = 0; i < models.length; i++)
        {
            PVFILEHDLINFOEX info = new PVFILEHDLINFOEX();
            files.getHandleInfo(file, i, info);
            models[i] = new MkdeFileHandleModel(info);
        }
        return models;
    }

    public static MkdeClientModel[] getClientModels(MkdeClient clients) throws DTIException
    {
        // Each client's id is fetched by index, and its details are then fetched by that id.
        MkdeClientModel[] models = new MkdeClientModel[(int) clients.getCount()];
        for (int i = 0; i < models.length; i++)
        {
            PVCLIENTID id = new PVCLIENTID();
            clients.getMkdeClientId(i, id);
            PVMKDECLIENTINFO info = new PVMKDECLIENTINFO();
            clients.getMkdeClientInfo(id, info);
            models[i] = new MkdeClientModel(id, info);
        }
        return models;
    }

    /**
     * 'Y' yes, 'N' no.
     */
    public static String getReadOnlyFlagString(long flag)
    {
        // The flag is taken as a character code: 'Y' gives index 0 and 'N' gives 1. Any other
        // value gives -1, which falls back to the last name.
        return item(Messages.MONITOR_YES_NO_VALUES, "YN".indexOf((int) flag)); //$NON-NLS-1$
    }

    /**
     * 'N' none, 'S' single, 'M' multiple.
     */
    public static String getRecordLocksString(long flag)
    {
        // 'N' gives 0, 'S' gives 1 and 'M' gives 2. Anything else gives -1, which falls back to
        // the last name.
        return item(Messages.MONITOR_LOCK_VALUES, "NSM".indexOf((int) flag)); //$NON-NLS-1$
    }

    public static String getTransactionLockString(long flag)
    {
        // Uses the same codes and names as record locks.
        return getRecordLocksString(flag);
    }

    public static String getRecordLockTypeString(int flag)
    {
        return getRecordLocksString(flag);
    }

    /**
     * Connection numbers from 0 to 32000; others are not applicable.
     */
    public static String getConnectionStr(long connection)
    {
        // For example, 32001 or -1 gives the not-applicable text.
        return connection >= 0 && connection <= 32000 ? String.valueOf(connection) : Messages.MONITOR_NOT_APPLICABLE.get();
    }

    /**
     * 0 remote, 1 local.
     */
    public static String getSiteString(int site)
    {
        return item(Messages.MONITOR_SITE_VALUES, site);
    }

    /**
     * 0 normal, -1 accelerated, -2 read-only, -3 verify, -4 exclusive.
     */
    public static String getOpenModeString(int mode)
    {
        // Modes are 0 or negative, so they are negated into an index: -2 gives 2. A positive mode
        // gives a negative index, which falls back to the last name.
        return item(Messages.MONITOR_OPEN_MODE_VALUES, -mode);
    }

    /**
     * 0 none, 1 waiting for a record, 2 for the file.
     */
    public static String getWaitStateString(int flag)
    {
        return item(Messages.MONITOR_WAIT_VALUES, flag);
    }

    /**
     * 0 none, 19 exclusive, 1019 concurrent.
     */
    public static String getTransStateString(int state)
    {
        // The three known states map to 0, 1 and 2, and any other state maps to -1, which falls
        // back to the last name.
        return item(Messages.MONITOR_TRANSACTION_VALUES, state == 0 ? 0 : state == 19 ? 1 : state == 1019 ? 2 : -1);
    }

    /**
     * The index-th name of the list; outside the list, its last name (not applicable).
     */
    private static String item(com.altevio.core.util.Message list, int index)
    {
        String[] names = strToStrArray(list.get());
        // Only indices 0 to length - 2 are looked up directly. For example, with four names, index
        // 5 or -1 gives the fourth name, and a one-name list always gives that name.
        return names[index >= 0 && index < names.length - 1 ? index : names.length - 1];
    }
}
