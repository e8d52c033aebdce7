package com.altevio.psql.utilities.ui.graphs.model;

import com.altevio.psql.utilities.ui.utils.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;
import java.util.List;

/**
 * Parses and reads a usage tracking file.
 */
public class UsageDataReader {
	/** Buffered reader used by this reader to read data */
	private BufferedReader reader = null;

	/**
	 * Constructs this usage data reader with the given file as input.
	 * 
	 * @param file tracking file containing usage data
	 */
	public UsageDataReader(File file) throws IOException
	{
		// The file is decoded as UTF-8 regardless of the platform default charset, with an
		// 8192-character buffer.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
	}

	/**
	 * Constructs this usage data reader with the given string as input.
	 * 
	 * @param data string containing usage data to read
	 */
	public UsageDataReader(String data)
	{
		reader = new BufferedReader(new StringReader(data));
	}
	

	/**
	 * Reads data for the usage graph. Lines in the tracking file from
	 * the same day will be consolidated into 1 data point.
	 * 
	 * @param usageData list to be filled with usage data
	 * @param scaledUsageData list to be filled with scaled usage data
	 * @throws IOException if an I/O error occurs
	 * @throws IllegalStateException if this reader was closed previously
	 */
	public void readUsageData(List<UsageDataPoint> usageData, List<UsageDataPoint> scaledUsageData) throws IOException {
		if (reader == null) {
			throw new IllegalStateException("Reader closed");
		}
		Date lastDate = null;
		Date date = null;
		String[] tokens = null;
		String line = null;
		double curData = 0;
		double curScaledData = 0;
		double scaledLastData = 0;
		UsageDataPoint dataPoint = null;

		while ((line = reader.readLine()) != null) {
			if ((line = line.trim()).length() == 0)
				continue;

			// Fields must be separated by a comma followed by exactly one space. Field 0 is the
			// date, field 2 the usage and field 3 the value to scale; field 1 is never read.
			tokens = line.split(", ");
			if (tokens.length < 4)
				continue; // invalid line
			
			dataPoint = null;
			// Any Throwable while parsing the date or the numbers drops the whole line, so one bad
			// line never stops the read.
			try {
				date = DateUtil.parseDate(tokens[0]);
				date = DateUtil.normalizeDate(date);
				// Lines dated before 1900 are dropped.
				if (DateUtil.getYear(date) < 1900)
					continue;
	
				curData = Double.parseDouble(tokens[2]);
				scaledLastData = Double.parseDouble(tokens[3]);
				// For example, 2500000 in field 3 becomes 2.5.
				curScaledData = scaledLastData / 1E06;	 // display in MB
			} catch (Throwable t) {
				continue; // invalid data
			}

			if (lastDate == null) {
				lastDate = date;
				dataPoint = new UsageDataPoint(date, curData);
				usageData.add(dataPoint);
				dataPoint = new UsageDataPoint(date, curScaledData);
				scaledUsageData.add(dataPoint);
			} else {
				// When several lines fall on the same day, each list keeps its own highest value,
				// so the two maxima may come from different lines.
				if (DateUtil.getDifferenceInDays(lastDate, date) == 0) { // same date
					update(usageData, curData);
					update(scaledUsageData, curScaledData);
				} else { // different date
					// lastDate moves forward one day here. In the next-day branch it then equals
					// date, so it needs no reassignment.
					lastDate = DateUtil.getNextDay(lastDate);
					if (DateUtil.getDifferenceInDays(lastDate, date) == 0) { // one day ahead
						usageData.add(new UsageDataPoint(date, curData));
						scaledUsageData.add(new UsageDataPoint(date, curScaledData));
					} else { // > 1 day ahead (some days might be missing)
						// Days strictly between the previous date and this one get zero points,
						// keeping one point per day in both lists.
						fillInMissingDays(lastDate, date, usageData, scaledUsageData);
						usageData.add(new UsageDataPoint(date, curData));
						scaledUsageData.add(new UsageDataPoint(date, curScaledData));
						lastDate = date;
					}
				}
			}
		}
		
		if (usageData.size() > 0) { // fill in remaining days if needed
			// Pads with zero points from the day after the last point up to, but not including,
			// today. For example, a last point on the 10th and today the 13th adds the 11th and
			// 12th.
			Date tomorrow = DateUtil.getNextDay(usageData.get(usageData.size() - 1).timestamp);
			Date today = DateUtil.normalizeDate(new Date());
			if (DateUtil.getDifferenceInDays(tomorrow, today) > 0) {
				fillInMissingDays(tomorrow, today, usageData, scaledUsageData);
			}
		}
	}
	
	/**
	 * Cleans up any resources allocated by this reader.
	 */
	public void close() {
		// Errors while closing are swallowed.
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				// ignore
			}
			reader = null;
		}
	}

	/**
	 * Updates usage data point inside the given list with high usage of current
	 * given data.
	 * 
	 * @param usageData list to update
	 * @param curData new current data
	 */
	private void update(List<UsageDataPoint> usageData, double curData) {
		// Only called after the first point is added, so the list is never empty here.
		UsageDataPoint dataPoint = usageData.get(usageData.size() - 1);
		if (curData > dataPoint.usage)
			dataPoint.usage = curData;
	}
	
	/**
	 * Fills in the current and usage data lists with data points with zero usage starting 
	 * with a date and until the given (exclusive) end date.
	 * 
	 * @param tomorrow date that needs to be filled in
	 * @param today one day after the ending date (exclusive)
	 * @param usageData list to fill in
	 * @param scaledUsageData scaled list to fill in
	 */
	private void fillInMissingDays(Date tomorrow, Date today,
			List<UsageDataPoint> usageData, List<UsageDataPoint> scaledUsageData) {
		// The end date is exclusive; if the start is not before the end, nothing is added.
		while (tomorrow.before(today)) {
			usageData.add(new UsageDataPoint(tomorrow, 0));
			scaledUsageData.add(new UsageDataPoint(tomorrow, 0));
			tomorrow = DateUtil.getNextDay(tomorrow);
		}
	}
}
