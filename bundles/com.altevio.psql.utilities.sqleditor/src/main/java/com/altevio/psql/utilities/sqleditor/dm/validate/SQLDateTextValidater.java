package com.altevio.psql.utilities.sqleditor.dm.validate;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;
import com.altevio.psql.utilities.sqleditor.dm.text.ScalarOps;
import com.altevio.ui.validaters.validate.AbstractTextValidater;

import java.text.ParseException;

public class SQLDateTextValidater extends AbstractTextValidater {

	private String msg;

	/**
	 * The scalar function check runs first, so "now()" passes without any date parsing. A parse
	 * failure leaves valid false.
	 */
	public boolean isValid(String value) {
		boolean valid = false;
		try {
			if (ScalarOps.isSupportedDateScalarOp(value)) {
				valid = true;
			} else {
				DateFormatter.parseDate(value);
				valid = true;
			}
		} catch (ParseException pe) {
			//Do nothing can only be failure
		}

		// A null reason clears any message left over from an earlier failed value.
		setInvalidReason(valid ? null : buildMessage());

		return valid;
	}

	/**
	 * Build the message to display back when parsing fails.
	 */
	private String buildMessage() {
		// The message is built once and cached. Its example dates show the clock time of the
		// first failure.
		if (msg != null)
			return msg;

		String[] exampleDates = DateFormatter.getExampleDates();
		String[] sqlDateOps = ScalarOps.getSupportedDateScalarOps();
		// Example dates come first in the message arguments, followed by the scalar
		// functions.
		String[] allOptions = new String[exampleDates.length + sqlDateOps.length];
		System.arraycopy(exampleDates, 0, allOptions, 0, exampleDates.length);
		System.arraycopy(sqlDateOps, 0, allOptions, exampleDates.length, sqlDateOps.length);
		msg = Messages.SQLDM_INVALID_DATE_MSG.get(allOptions);
		return msg;
	}

}
