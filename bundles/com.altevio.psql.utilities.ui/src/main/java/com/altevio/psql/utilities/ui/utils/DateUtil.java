package com.altevio.psql.utilities.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Days of the usage tracking file: its dates are written yyyy-MM-dd, optionally with a time.
 */
public class DateUtil
{
    private DateUtil()
    {
    }

    public static Date parseDate(String text) throws ParseException
    {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim()); //$NON-NLS-1$
    }

    /**
     * The midnight that starts the date's day.
     */
    public static Date normalizeDate(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int getYear(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Whole days from the first date to the second (negative when the second is earlier).
     */
    public static long getDifferenceInDays(Date from, Date to)
    {
        return Math.round((normalizeDate(to).getTime() - normalizeDate(from).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static Date getNextDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
