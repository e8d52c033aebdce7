/*
 * Converts JDBC Date, Time and Timestamp values to and from text in two styles: a month/day/year
 * display form with a 12-hour clock, and a year-month-day database form with a 24-hour clock.
 * Parsing tries each accepted pattern for the type in array order and keeps the first match, and
 * rethrows the last failure when none fits. The convert methods chain one parse with one format to
 * turn one style into the other. Every pattern runs through a single non-lenient SimpleDateFormat
 * per thread that is re-patterned on each call. Display widths are worked out once from fixed
 * sample values and then kept in static fields.
 */
package com.altevio.psql.utilities.sqleditor.dm.text;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatter {
	private static  final String DISPLAY_TIME_FORMAT = "h:mm:ss a";
	private static  final String DISPLAY_DATE_FORMAT = "M/d/yyyy";
	private static final String DISPLAY_TIMESTAMP_FORMAT = "M/d/yyyy h:mm:ss a";

	private static final String DB_TIME_FORMAT = "HH:mm:ss";
	private static final String DB_DATE_FORMAT = "yyyy-MM-dd";
	private static final String DB_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Do NOT change this order.
	 * General accepted time formats in validation. The UI will do the validation and
	 * sending the right type for the database.
	 */
	private static final String ACCEPTED_TIME_FORMATS[] = {
		DISPLAY_TIME_FORMAT,
		"h:mm a",
		DB_TIME_FORMAT};

	private static final String ACCEPTED_DATE_FORMATS[] = {
		DISPLAY_DATE_FORMAT,
		DB_DATE_FORMAT};

	/**
	 * The parse methods try these from first to last. A database string such as "2004-11-22
	 * 11:30:30" fails the first two patterns: the month field takes 2004 and the '/' that should
	 * follow is missing. It then falls through to the last pattern. The array order also sets the
	 * order of getExampleTimestamps.
	 */
	private static final String ACCEPTED_TIMESTAMP_FORMATS[] = {
		DISPLAY_TIMESTAMP_FORMAT,
		"M/d/yyyy H:mm:ss",
		DB_TIMESTAMP_FORMAT};


	/**
	 * -1 means the width has not been computed yet; each getMax*DisplaySize method fills its field
	 * on the first call and reuses it after that.
	 */
	private static int maxTimeLen = -1;
	private static int maxDateLen = -1;
	private static int maxTimestampLen = -1;

	//One non-lenient formatter per thread, re-patterned on each use.
	private static ThreadLocal threadLocal = new ThreadLocal() {
		// SimpleDateFormat keeps parse state and can't serve several threads at once, so each
		// thread's first get() builds its own instance. Because it is non-lenient, an out-of-range
		// field such as month 13 or "2/30/2004" makes parse throw instead of rolling over into the
		// next month.
		protected synchronized Object initialValue() {
			SimpleDateFormat format = new SimpleDateFormat();
			format.setLenient(false);
			return format;
		}
	};

	private DateFormatter() {
	}

	public static String format(Timestamp date) {
		return (getFormatter(DISPLAY_TIMESTAMP_FORMAT).format(date));
	}

	public static String format(Date date) {
		return (getFormatter(DISPLAY_DATE_FORMAT).format(date));
	}

	public static String format(Time date) {
		return (getFormatter(DISPLAY_TIME_FORMAT).format(date));
	}

	public static String formatInDBFormat(Timestamp date) {
		return (getFormatter(DB_TIMESTAMP_FORMAT).format(date));
	}

	public static String formatInDBFormat(Date date) {
		return (getFormatter(DB_DATE_FORMAT).format(date));
	}

	public static String formatInDBFormat(Time date) {
		return (getFormatter(DB_TIME_FORMAT).format(date));
	}

	/**
	 * Any accepted timestamp pattern is taken here, not only the database one, because
	 * parseTimestamp tries them all.
	 */
	public static String convertTimestampDBToDisplayFormat(String dbDateFormatString) throws ParseException {
		return format(parseTimestamp(dbDateFormatString));
	}

	public static String convertDateDBToDisplayFormat(String dbDateFormatString) throws ParseException {
		return format(parseDate(dbDateFormatString));
	}

	public static String convertTimeDBToDisplayFormat(String dbDateFormatString) throws ParseException {
		return format(parseTime(dbDateFormatString));
	}

	public static String convertTimestampDisplayToDBFormat(String displayDateFormatString) throws ParseException {
		return formatInDBFormat(parseTimestamp(displayDateFormatString));
	}

	public static String convertDateDisplayToDBFormat(String displayDateFormatString) throws ParseException {
		return formatInDBFormat(parseDate(displayDateFormatString));
	}

	public static String convertTimeDisplayToDBFormat(String displayDateFormatString) throws ParseException {
		return formatInDBFormat(parseTime(displayDateFormatString));
	}

	public static Timestamp parseTimestamp(String sourceString) throws ParseException {
		Timestamp date = null;

		int index;
		for (index = 0; index < ACCEPTED_TIMESTAMP_FORMATS.length; index++) {
			try {
				// parse reads the text from its start and may leave trailing characters unread.
				// Its millisecond value is wrapped in a Timestamp, and the loop stops at the first
				// pattern that succeeds.
				date = new Timestamp(getFormatter(ACCEPTED_TIMESTAMP_FORMATS[index]).parse(sourceString).getTime());
				break;
			} catch (ParseException pe) {
				//Take it ONLY if we end up with all failing.
				if (index == ACCEPTED_TIMESTAMP_FORMATS.length - 1) {
					throw pe;
				}
			}
		}

		return date;
	}

	public static Time parseTime(String sourceString) throws ParseException {
		Time date = null;

		int index;
		for (index = 0; index < ACCEPTED_TIME_FORMATS.length; index++) {
			try {
				date = new Time(getFormatter(ACCEPTED_TIME_FORMATS[index]).parse(sourceString).getTime());
				break;
			} catch (ParseException pe) {
				//Take it ONLY if we end up with all failing.
				if (index == ACCEPTED_TIME_FORMATS.length - 1) {
					throw pe;
				}
			}
		}

		return date;
	}

	public static Date parseDate(String sourceString) throws ParseException {
		Date date = null;

		int index;
		for (index = 0; index < ACCEPTED_DATE_FORMATS.length; index++) {
			try {
				date = new Date(getFormatter(ACCEPTED_DATE_FORMATS[index]).parse(sourceString).getTime());
				break;
			} catch (ParseException pe) {
				//Take it ONLY if we end up with all failing.
				if (index == ACCEPTED_DATE_FORMATS.length - 1) {
					throw pe;
				}
			}
		}

		return date;
	}

	public static int getMaxTimeDisplaySize() {
		if (maxTimeLen == -1) {
			// A two-digit hour gives the widest form. With an "AM" marker, 11:30:30 formats as
			// "11:30:30 AM", which is 11 characters.
			maxTimeLen = format(Time.valueOf("11:30:30")).length();
		}

		return maxTimeLen;
	}

	public static int getMaxDateDisplaySize() {
		if (maxDateLen == -1) {
			// A two-digit month and day give the widest form: "11/22/2004", which is 10
			// characters.
			maxDateLen = format(Date.valueOf("2004-11-22")).length();
		}

		return maxDateLen;
	}

	public static int getMaxTimestampDisplaySize() {
		if (maxTimestampLen == -1) {
			// Combines the widest date and time forms: "11/22/2004 11:30:30 AM" gives 22
			// characters with an "AM" marker.
			maxTimestampLen = format(Timestamp.valueOf("2004-11-22 11:30:30")).length();
		}

		return maxTimestampLen;
	}

	public static String[] getExampleTimes() {
		// Entry i is the current time formatted with ACCEPTED_TIME_FORMATS[i], which gives a
		// sample of every accepted form in parse order.
		Time time = new Time(System.currentTimeMillis());
		String[] timeFormats = new String[ACCEPTED_TIME_FORMATS.length];
		for (int i = 0; i < timeFormats.length; i++) {
			timeFormats[i] = getFormatter(ACCEPTED_TIME_FORMATS[i]).format(time);
		}

		return timeFormats;
	}

	public static String[] getExampleTimestamps() {
		Timestamp time = new Timestamp(System.currentTimeMillis());
		String[] timeFormats = new String[ACCEPTED_TIMESTAMP_FORMATS.length];

		for (int i = 0; i < timeFormats.length; i++) {
			timeFormats[i] = getFormatter(ACCEPTED_TIMESTAMP_FORMATS[i]).format(time);
		}

		return timeFormats;
	}

	public static String[] getExampleDates() {
		Date date = new Date(System.currentTimeMillis());
		String[] dateFormats = new String[ACCEPTED_DATE_FORMATS.length];
		for (int i = 0; i < dateFormats.length; i++) {
			dateFormats[i] = getFormatter(ACCEPTED_DATE_FORMATS[i]).format(date);
		}

		return dateFormats;
	}

	private static SimpleDateFormat getFormatter(String pattern) {
		// This changes the thread's one shared instance in place. Callers must finish using it
		// before the next getFormatter call on the same thread replaces the pattern.
		SimpleDateFormat format = (SimpleDateFormat) threadLocal.get();
		format.applyPattern(pattern);
		return format;
	}
}
