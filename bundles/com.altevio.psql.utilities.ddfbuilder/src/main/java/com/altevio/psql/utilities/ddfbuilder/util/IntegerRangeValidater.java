/*
 * Validates that text parses as a long within the inclusive range min to max, and records the
 * localized range message as the reason when it does not.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import com.altevio.ui.Messages;
import com.altevio.ui.validaters.validate.AbstractTextValidater;

public class IntegerRangeValidater extends AbstractTextValidater {
	private long min;
	private long max;

	public IntegerRangeValidater(String name, long min, long max) {
		super();
		this.min = min;
		this.max = max;
	}
	
	public boolean isValid(String value)
	{
		long testVal;
		
		// A lone minus sign is treated as -1
		if(value.equals("-"))
		{
			// With a range such as -5..5, a lone "-" passes, so a minus sign can be typed before
			// the digits.
			testVal = -1;
		}
		else
		{
			try
			{
				testVal = Long.parseLong(value);
			}
			catch(NumberFormatException e)
			{
				setInvalidReason(Messages.VETOER_NUMERIC_RANGE_MSG.get(new Object[]{new Long(min), new Long(max)}));
				return false;
			}
		}
		boolean valid = testVal >= min && testVal <= max;	
		// A passing value clears the reason by setting null.
		setInvalidReason(valid ? null : Messages.VETOER_NUMERIC_RANGE_MSG.get(new Object[]{new Long(min), new Long(max)}));
							
		return valid; 
	}

}
