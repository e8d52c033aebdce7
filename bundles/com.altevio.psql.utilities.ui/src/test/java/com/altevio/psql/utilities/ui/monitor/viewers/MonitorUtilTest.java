/*
 * Checks MonitorUtil's conversions. Character and integer codes become display names, with "N/A"
 * for a code outside its list. Connection numbers become text, shown as themselves at 32000 and as
 * "N/A" at 32001 or below zero. Comma-separated strings become arrays.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The engine's codes as the monitor tables show them; a code outside its list is not applicable.
 */
public class MonitorUtilTest
{
    @Test
    public void codesReadAsTheirNames()
    {
        assertEquals("Yes", MonitorUtil.getReadOnlyFlagString('Y'));
        assertEquals("N/A", MonitorUtil.getReadOnlyFlagString('X'));
        assertEquals("Multiple", MonitorUtil.getRecordLocksString('M'));
        assertEquals("Exclusive", MonitorUtil.getOpenModeString(-4));
        assertEquals("N/A", MonitorUtil.getOpenModeString(1));
        assertEquals("File", MonitorUtil.getWaitStateString(2));
        assertEquals("Concurrent", MonitorUtil.getTransStateString(1019));
        assertEquals("N/A", MonitorUtil.getTransStateString(20));
        assertEquals("Remote", MonitorUtil.getSiteString(0));
        assertEquals("N/A", MonitorUtil.getSiteString(-1));
    }

    @Test
    public void connectionNumbersBeyondTheEnginesRangeAreNotApplicable()
    {
        // 32000 is the largest number tested that is shown as itself; one more, or -1, falls
        // outside the range.
        assertEquals("32000", MonitorUtil.getConnectionStr(32000));
        assertEquals("N/A", MonitorUtil.getConnectionStr(32001));
        assertEquals("N/A", MonitorUtil.getConnectionStr(-1));
    }

    @Test
    public void listsOfTheTextsAreSplitAtCommas()
    {
        // The space after the comma is dropped, while the space inside "b c" is kept.
        assertArrayEquals(new String[] {"a", "b c"}, MonitorUtil.strToStrArray("a, b c"));
        assertArrayEquals(new int[] {10, 20}, MonitorUtil.strToIntArray("10,20"));
    }
}
