package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.ddfbuilder.Messages;

/**
 * The container for all the possible Inconsistencies. Keeping
 * them in one place makes it easier allowing i18n of the
 * string messages.
 * 
 */
public class IssueBundle {
	//Issue Code is the position in the array, so do not get them them misplaced
    public static int NO_MATCHING_BTRIEVE_KEY     = 1;
	public static int NO_MATCHING_SQLINDEX  	  = 2;
	public static int NUL_KEY_FLAG_MISMATCH 	  = 3;
	public static int SQL_COLUMN_OVERLAP      	  = 4;
	public static int SQL_COLUMN_SEGMENT_MISMATCH = 5;
	public static int SQL_COLUMN_MISSING_BYTES 	  = 6;
	public static int SEGMENT_COLUMN_TYPE_MISMATCH = 7;
	public static int SEGMENT_COLUMN_NULL_MISMATCH = 8;
	public static int SEGMENT_COLUMN_CASE_MISMATCH = 9;
    public static int SQL_COLUMN_REPLACED         = 10;
    public static int SQL_COLUMN_TYPE_SIZE_MISMATCH = 11;
    public static int VARLENGTH_TYPE_MISMATCH     = 12;
    public static int INVALID_BIT_MASK = 13;
    
    /**
     * Array position equals issue code. Slot 0 is a placeholder, so codes start at 1. A new code
     * needs its message at exactly that position.
     */
    public static String[] m_verbose = {
        "",
        Messages.IssueBundle_1,
        Messages.IssueBundle_2,
        Messages.IssueBundle_3,
        Messages.IssueBundle_4,
        Messages.IssueBundle_5,
        Messages.IssueBundle_6,
        Messages.IssueBundle_7,
        Messages.IssueBundle_8,
        Messages.IssueBundle_9,
        Messages.IssueBundle_10,
        Messages.IssueBundle_11,
        Messages.IssueBundle_12,
        Messages.IssueBundle_13};
    
    //use a method to fail gracefully in case the array 
    //is referenced with an index out of bounds
	/**
	 * 
	 * @param code
	 * @return human readable version of the issue
	 */
	public static String getFormalIssue(int code){
		// Negative or too-large codes return Messages.UnknownError followed by the code, for
		// example code 20 with 14 entries.
		try{
			return m_verbose[code];
		}catch(ArrayIndexOutOfBoundsException aioobe){
			return Messages.UnknownError + code;
		}
	}
}
