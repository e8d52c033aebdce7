package com.altevio.psql.utilities.common.io;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

// The following class is used to structure the debug output... only the
// message itself is output (so we only have the messages we deem necessary output)
class LogFormatter extends SimpleFormatter 
{
    // Return the record's message followed by a newline
    public String format(LogRecord record) 
    {
    	// Level, time and source are dropped, and the raw message is used without filling in
    	// parameters.
    	return record.getMessage() + "\n";
    }
}
