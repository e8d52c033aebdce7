package com.altevio.utilities.notificationviewer.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the necessary parsing to allow the NotificationLog file to be read.  For each record, a corresponding
 * Notification instance is built.
 */
public class NotificationLogReader {
    /**
     * Opened in the constructor. Each read method consumes the remaining lines, so a second read
     * on the same instance sees nothing already read.
     */
    private BufferedReader reader = null;
    
    public NotificationLogReader(File logFile) throws IOException {
        // The log is always decoded as UTF-8, whatever the platform default.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), "UTF-8"), 8192);
    }
    
    /**
     * loads up the notifications defined in the Notification Log with no filter applied
     * 
     * @return List of Notification instances defined in the Log
     * @throws IOException
     */
    public List<Notification> readNotifications() throws IOException {
        // Blank and whitespace-only lines are skipped. Records the factory cannot build are
        // dropped.
        String line = reader.readLine();
        List<Notification> result = new ArrayList<Notification>();
        
        while (line != null) {
            line = line.trim();
            if (line.length() > 0) {
                String[] fields = parseRecord(line);
                Notification notification = NotificationFactory.INSTANCE.createNotification(fields);
                if (notification != null)
                    result.add(notification);
            }
            line = reader.readLine();
        }
        
        return result;
    }
    
    /**
     * loads up the notifications defined in the Notification Log with no filter applied and which
     * occurred since the supplied start time.
     * 
     * @param startTime loads all notifications since this time
     * @return List of Notification instances defined in the Log since startTime
     * @throws IOException
     */
    public List<Notification> readNotificationsSinceTimestamp(long startTime) throws IOException {
        String line = reader.readLine();
        List<Notification> result = new ArrayList<Notification>();
        
        while (line != null) {
            line = line.trim();
            if (line.length() > 0) {
                String[] fields = parseRecord(line);
                // Field 0 is in seconds and startTime in milliseconds; only strictly later records
                // are kept. Records the factory cannot build are dropped, as in readNotifications.
                Notification notification = NotificationFactory.INSTANCE.createNotification(fields);
                if (notification != null && notification.getTimestamp().getTime() > startTime) {
                    result.add(notification);
                }
            }
            line = reader.readLine();
        }
        
        return result;
    }
    
    public void close() {
        // Errors on close are swallowed.
        try {
            if (reader != null)
                reader.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Splits on commas and rejoins the pieces of a double-quoted field. For example a, "b, c",d
     * gives [a, b, c, d] as three fields: "a", "b, c" and "d". String.split drops trailing empty
     * pieces, so "a,b,," gives two fields.
     */
    private String[] parseRecord(String record) {
        String[] fields = record.split(","); //$NON-NLS-1$
        List<String> list = new ArrayList<String>();

        int i = 0;
        while (i < fields.length) {
            String curField = trimLeading(fields[i]);
            // Only spaces are stripped before the quote check, so a field starting with a tab
            // keeps its quotes.
            if (!curField.startsWith("\"")) { //$NON-NLS-1$
                list.add(curField);
                i++;
            } else {
                String closed = trimTrailing(curField);
                if (closed.length() > 1 && closed.endsWith("\"")) { //$NON-NLS-1$
                    list.add(closed.substring(1, closed.length()-1));
                    i++;
                } else {
                    StringBuilder b = new StringBuilder(curField.substring(1));
                    // Puts back the comma that split removed.
                    b.append(','); //$NON-NLS-1$
                    i++;
                    while (i < fields.length) {
                        curField = trimTrailing(fields[i]);
                        if (curField.endsWith("\"")) { //$NON-NLS-1$
                            b.append(curField.substring(0, curField.length()-1));
                            list.add(b.toString());
                            break;
                        } else {
                            b.append(curField + ","); //$NON-NLS-1$
                            i++;
                        }
                    }
                    // Steps past the closing piece. A quote never closed consumes the rest of the
                    // line, and that field is not added.
                    i++;
                }
            }
        }

        // trim off leading and trailing white space from each field 
        String[] result = new String[list.size()];
        result = list.toArray(result);
        // trim removes all leading and trailing whitespace, wider than the spaces removed during
        // the quote scan.
        for (int j = 0; j < result.length; j++) {
            String field = result[j];
            field = field.trim();
            result[j] = field;
        }
        
        return result;
    }
    
    private String trimLeading(String input) {
        int i = 0;
        while (i < input.length()) {
            if (input.charAt(i) != ' ') //$NON-NLS-1$
                break;
            i++;
        }
        return input.substring(i);
    }
    
    private String trimTrailing(String input) {
        int i = input.length()-1;
        while (i >= 0) {
            if (input.charAt(i) != ' ') //$NON-NLS-1$
                break;
            i--;
        }
        return input.substring(0, i + 1);
    }
}
