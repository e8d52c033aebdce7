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

}
