package com.altevio.ui.views.textoutput;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Lays out rows as columns of text. A column is as wide as its widest value or header, but not
 * wider than the maximum column width; with truncate, longer values are cut to the column width,
 * else they are written in full. Columns are separated by the column spacing. With full-width
 * NCHAR, the wide characters of Chinese, Japanese and Korean count as two positions.
 */
public class TextLayout
{
    public static final String NULL_TEXT = "NULL"; //$NON-NLS-1$

    private static final String NL = "\n"; //$NON-NLS-1$

    private int maxColumnWidth;
    private int columnSpacing;
    private boolean truncate;
    private boolean fullWidthNChar;

    public TextLayout(int maxColumnWidth, int columnSpacing, boolean truncate, boolean fullWidthNChar)
    {
        this.maxColumnWidth = maxColumnWidth;
        this.columnSpacing = columnSpacing;
        this.truncate = truncate;
        this.fullWidthNChar = fullWidthNChar;
    }

    /**
     * The layout the preferences textoutput.maxcolumn, textoutput.columnspacing,
     * textoutput.truncate and textoutput.nchar.fullwidth set.
     */
    public static TextLayout fromPreferences(IPreferenceStore store)
    {
        return new TextLayout(store.getInt("textoutput.maxcolumn"), store.getInt("textoutput.columnspacing"), //$NON-NLS-1$ //$NON-NLS-2$
            store.getBoolean("textoutput.truncate"), store.getBoolean("textoutput.nchar.fullwidth")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The header line, a line of dashes under each header, and one line per row; null values are
     * written as NULL. Each line ends with a line break.
     */
    public String format(String[] headers, List<String[]> rows)
    {
        int[] widths = new int[headers.length];
        for (int c = 0; c < headers.length; c++)
        {
            int width = displayWidth(headers[c]);
            for (String[] row : rows)
                width = Math.max(width, displayWidth(cell(row, c)));
            widths[c] = Math.min(width, maxColumnWidth);
        }

        StringBuilder text = new StringBuilder();
        appendLine(text, headers, widths);
        String[] dashes = new String[headers.length];
        for (int c = 0; c < headers.length; c++)
            dashes[c] = repeat('-', widths[c]);
        appendLine(text, dashes, widths);
        for (String[] row : rows)
        {
            String[] cells = new String[headers.length];
            for (int c = 0; c < headers.length; c++)
                cells[c] = cell(row, c);
            appendLine(text, cells, widths);
        }
        return text.toString();
    }

    /**
     * The number of positions the text takes.
     */
    public int displayWidth(String text)
    {
        if (!fullWidthNChar)
            return text.length();
        int width = 0;
        for (int i = 0; i < text.length(); i++)
            width += isWide(text.charAt(i)) ? 2 : 1;
        return width;
    }

    private void appendLine(StringBuilder text, String[] cells, int[] widths)
    {
        StringBuilder line = new StringBuilder();
        for (int c = 0; c < cells.length; c++)
        {
            if (c > 0)
                line.append(repeat(' ', columnSpacing));
            String value = truncate ? cut(cells[c], widths[c]) : cells[c];
            line.append(value);
            line.append(repeat(' ', widths[c] - displayWidth(value)));
        }
        int end = line.length();
        while (end > 0 && line.charAt(end - 1) == ' ')
            end--;
        text.append(line, 0, end).append(NL);
    }

    private String cut(String value, int width)
    {
        if (displayWidth(value) <= width)
            return value;
        StringBuilder cut = new StringBuilder();
        int used = 0;
        for (int i = 0; i < value.length(); i++)
        {
            int w = fullWidthNChar && isWide(value.charAt(i)) ? 2 : 1;
            if (used + w > width)
                break;
            cut.append(value.charAt(i));
            used += w;
        }
        return cut.toString();
    }

    private static String cell(String[] row, int column)
    {
        String value = column < row.length ? row[column] : null;
        return value == null ? NULL_TEXT : value;
    }

    private static String repeat(char ch, int count)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++)
            text.append(ch);
        return text.toString();
    }

    /**
     * The wide characters: Hangul Jamo, the CJK ranges, Hangul syllables, compatibility ideographs
     * and the full-width forms.
     */
    private static boolean isWide(char ch)
    {
        return (ch >= 0x1100 && ch <= 0x115F) || (ch >= 0x2E80 && ch <= 0xA4CF && ch != 0x303F)
            || (ch >= 0xAC00 && ch <= 0xD7A3) || (ch >= 0xF900 && ch <= 0xFAFF) || (ch >= 0xFE30 && ch <= 0xFE4F)
            || (ch >= 0xFF00 && ch <= 0xFF60) || (ch >= 0xFFE0 && ch <= 0xFFE6);
    }
}
