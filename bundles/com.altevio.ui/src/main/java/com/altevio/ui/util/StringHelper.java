package com.altevio.ui.util;

/**
 * Trims white space from one end of a string only.
 */
public class StringHelper
{
    public static String ltrim(String str)
    {
        int i = 0;
        while (i < str.length() && Character.isWhitespace(str.charAt(i)))
            i++;
        return str.substring(i);
    }

    public static String rtrim(String str)
    {
        int i = str.length();
        while (i > 0 && Character.isWhitespace(str.charAt(i - 1)))
            i--;
        return str.substring(0, i);
    }
}
