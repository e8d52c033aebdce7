/*
 * Validates text entered for a timestamp. It passes if it names a supported timestamp function
 * such as NOW() in any case, or if DateFormatter can parse it with an accepted timestamp pattern.
 * On failure it records a reason listing sample timestamps and the function names; on success the
 * reason is set to null.
 */
package com.altevio.psql.utilities.sqleditor.dm.validate;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;
import com.altevio.psql.utilities.sqleditor.dm.text.ScalarOps;
import com.altevio.ui.validaters.validate.AbstractTextValidater;

import java.text.ParseException;

public class SQLTimestampTextValidater extends AbstractTextValidater {

	private String msg;

	public boolean isValid(String value) {
		boolean valid = false;
		try {
			// The function check runs first because a name like NOW() fails every date pattern.
			if (ScalarOps.isSupportedTimestampScalarOp(value)) {
				valid = true;
			} else {
				DateFormatter.parseTimestamp(value);
				valid = true;
			}
		} catch (ParseException pe) {
			//Do nothing can only be failure
		}

		setInvalidReason(valid ? null : buildMessage());

		return valid;
	}

	/**
	 * Build the message to display back when parsing fails.
	 */
	private String buildMessage() {
		// The message is built once for each validator and then reused, so its samples show the
		// time of the first failure.
		if (msg != null)
			return msg;

		String[] exampleTimestamps = DateFormatter.getExampleTimestamps();
		String[] sqlTimestampOps = ScalarOps.getSupportedTimestampScalarOps();
		// Sample timestamps come first and function names after them; three samples plus NOW()
		// give four entries.
		String[] allOptions = new String[exampleTimestamps.length + sqlTimestampOps.length];
		System.arraycopy(exampleTimestamps, 0, allOptions, 0, exampleTimestamps.length);
		System.arraycopy(sqlTimestampOps, 0, allOptions, exampleTimestamps.length, sqlTimestampOps.length);
		msg = Messages.SQLDM_INVALID_TIMESTAMP_MSG.get(allOptions);
		return msg;
	}

}
