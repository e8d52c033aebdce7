/*
 * Checks how TextLayout lays out headers and rows as padded text columns: each column's width, the
 * gap between columns, when long values are cut, and characters that take two positions.
 */
package com.altevio.ui.views.textoutput;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The column layout of the text output.
 */
public class TextLayoutTest
{
    private static final String[] HEADERS = { "ID", "Name" };

    private static List<String[]> rows(String[]... rows)
    {
        return Arrays.asList(rows);
    }

    @Test
    public void columnsAreAsWideAsTheirWidestValue()
    {
        TextLayout layout = new TextLayout(200, 3, true, false);
        String text = layout.format(HEADERS, rows(new String[] { "1", "Smith" }, new String[] { "10", null }));
        // The ID column is 2 wide (from ID, 1 and 10) and Name is 5 wide (from Smith), each
        // followed by the 3-position gap. The null value prints as NULL, and the last column gets
        // no trailing padding.
        assertEquals("ID   Name\n" + "--   -----\n" + "1    Smith\n" + "10   NULL\n", text);
    }

    @Test
    public void longValuesAreCutOnlyWithTruncate()
    {
        List<String[]> data = rows(new String[] { "1", "Alexander" });
        // With a limit of 4 and truncate on, Alexander becomes Alex and the underline stays 4
        // long. With truncate off, the full value overruns the column.
        assertEquals("ID Name\n" + "-- ----\n" + "1  Alex\n", new TextLayout(4, 1, true, false).format(HEADERS, data));
        assertEquals("ID Name\n" + "-- ----\n" + "1  Alexander\n", new TextLayout(4, 1, false, false).format(HEADERS, data));
    }

    @Test
    public void fullWidthCharactersTakeTwoPositions()
    {
        List<String[]> data = rows(new String[] { "1", "\u6771\u4eac" }, new String[] { "2", "Osaka" });
        assertEquals("ID  Name\n" + "--  -----\n" + "1   \u6771\u4eac\n" + "2   Osaka\n",
            new TextLayout(200, 2, true, true).format(HEADERS, data));
        // With a limit of 3 in two-position mode only the first character fits (2 positions, a
        // second would make 4), while Osaka and Name are cut to 3.
        assertEquals("ID  Nam\n" + "--  ---\n" + "1   \u6771\n" + "2   Osa\n",
            new TextLayout(3, 2, true, true).format(HEADERS, data));
    }
}
