/*
 * Unrelated helpers for stripping quotes from a string, deriving larger fonts, detecting Windows,
 * and reading today's day of month or the number of calendar days since a date. Day counts pin
 * both instants to 02:00 local time before subtracting, so the time of day does not shift the
 * result.
 */
package com.altevio.utilities.notificationviewer.utils;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class MiscUtils {
	
	private static final int DAY_IN_MILLIS = 86400000;
	
	public static String removeQuotes(String input) {
		// Splits on runs of quotes: "abc" in quotes gives an empty part and abc, so part 1 is
		// returned; unquoted abc gives one part; a string of only quotes gives none.
		String[] quotes = input.split("\"+");
		if( quotes.length == 0 ) {
			return "";
		} else if( quotes.length == 1 ) {
			return quotes[0];
		} else {
			return quotes[1];
		}
	}
	
	public static FontData createIncrSizeFontData(Font font, int incr) {
		// Only the first FontData entry is adjusted and returned; no Font is created here.
		FontData fontData = font.getFontData()[0];
		fontData.setHeight(fontData.getHeight() + incr);
		
		return fontData;		
	}
	
	public static Font createLargerFont(Font font, int pointIncrease) {
		FontData fd = font.getFontData()[0];
		// The result is a new Font the caller must dispose, and it is always bold whatever the
		// original style.
		return new Font(Display.getCurrent(), new FontData( fd.getName(), fd.getHeight() + pointIncrease, SWT.BOLD));
	}
	
	public static boolean isWinOS() {
		// Lower-casing lets any os.name beginning with Win match.
		String os = System.getProperty("os.name").toLowerCase();
		return os.startsWith("win");
	}
	
	public static int getDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() );
		
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	private static long normalize(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 2);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		// Adding the DST offset cancels the hour gained or lost between dates on opposite sides of
		// a daylight-saving change, keeping differences whole multiples of DAY_IN_MILLIS.
		return calendar.getTimeInMillis() + calendar.get(Calendar.DST_OFFSET);
	}
	
	/**
	 * @param date
	 * @return # days ago
	 */
	public static int daysAgo(Date date) {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis() );
		long nowMillis = normalize(currentCalendar);
		
		Calendar otherCalendar = Calendar.getInstance();
		otherCalendar.setTime(date);
		long otherMillis = normalize(otherCalendar);
		
		// Integer division truncates: yesterday 23:00 and today 08:00 both map to 02:00, giving 1.
		// A future date yields a negative count.
		return (int)((nowMillis - otherMillis)/ (DAY_IN_MILLIS));
	}
}
