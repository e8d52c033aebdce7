package com.altevio.psql.utilities.ui.utils;

import java.util.Locale;

public class Utils {

    /**
     * Returns true if current locale is Japanese locale.
     * 
     * @return true if current locale is Japanese locale, else false
     */
    public static boolean isJajpLocale() {
        // Compares the language only, so any "ja" locale counts whatever its country.
        return Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage());
    }

    /**
     * The bytes as upper-case hexadecimal, two digits a byte ({1, -1} gives 01FF), after "0x" if
     * withPrefix; null gives "".
     */
    public static String byteArrayToHexString(byte[] bytes, boolean withPrefix) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder(withPrefix ? "0x" : "");
        for (byte b : bytes)
            sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

}
