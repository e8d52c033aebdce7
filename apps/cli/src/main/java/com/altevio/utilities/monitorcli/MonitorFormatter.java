/*
 * Formats each log record as just its message text followed by a newline.
 */
package com.altevio.utilities.monitorcli;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

class MonitorFormatter extends SimpleFormatter {
   public String format(LogRecord record) {
	   return record.getMessage() + "\n";
   }
}
