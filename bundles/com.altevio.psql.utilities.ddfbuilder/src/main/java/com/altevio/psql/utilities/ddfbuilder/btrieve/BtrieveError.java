/*
 * Defines the integer return codes that Btrieve operations can report, as named constants with no
 * behaviour. A BtrieveException carries one of these codes, read back through getBtrieveError, and
 * callers compare that code against these names to choose how to react. The values are not
 * contiguous, so code that checks a range or indexes an array by code must not assume that every
 * number from 0 to 162 has a name.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

/**
 * Every member is a public static final int, so the values are compile-time constants inlined into
 * callers, and code that uses them must be recompiled if a value changes.
 */
public class BtrieveError
{
	/**
	 * Codes 0 through 69 form an unbroken run; the first gap comes after 69.
	 */
	public static final int B_NO_ERROR                = 0;
	public static final int B_INVALID_FUNCTION        = 1;
	public static final int B_IO_ERROR                = 2;
	public static final int B_FILE_NOT_OPEN           = 3;
	public static final int B_KEY_VALUE_NOT_FOUND     = 4;
	public static final int B_DUPLICATE_KEY_VALUE     = 5;
	public static final int B_INVALID_KEYNUMBER       = 6;
	public static final int B_DIFFERENT_KEYNUMBER     = 7;
	public static final int B_POSITION_NOT_SET        = 8;
	public static final int B_END_OF_FILE             = 9;
	public static final int B_MODIFIABLE_KEYVALUE_ERROR = 10;
	public static final int B_FILENAME_BAD            = 11;
	public static final int B_FILE_NOT_FOUND          = 12;
	public static final int B_EXTENDED_FILE_ERROR     = 13;
	public static final int B_PREIMAGE_OPEN_ERROR     = 14;
	public static final int B_PREIMAGE_IO_ERROR       = 15;
	public static final int B_EXPANSION_ERROR         = 16;
	public static final int B_CLOSE_ERROR             = 17;
	public static final int B_DISKFULL                = 18;
	public static final int B_UNRECOVERABLE_ERROR     = 19;
	public static final int B_RECORD_MANAGER_INACTIVE = 20;
	public static final int B_KEYBUFFER_TOO_SHORT     = 21;
	public static final int B_DATALENGTH_ERROR        = 22;
	public static final int B_POSITIONBLOCK_LENGTH    = 23;
	public static final int B_PAGE_SIZE_ERROR         = 24;
	public static final int B_CREATE_IO_ERROR         = 25;
	public static final int B_NUMBER_OF_KEYS          = 26;
	public static final int B_INVALID_KEY_POSITION    = 27;
	public static final int B_INVALID_RECORD_LENGTH   = 28;
	public static final int B_INVALID_KEYLENGTH       = 29;
	public static final int B_NOT_A_BTRIEVE_FILE      = 30;
	public static final int B_FILE_ALREADY_EXTENDED   = 31;
	public static final int B_EXTEND_IO_ERROR         = 32;
	public static final int B_BTR_CANNOT_UNLOAD       = 33;
	public static final int B_INVALID_EXTENSION_NAME  = 34;
	public static final int B_DIRECTORY_ERROR         = 35;
	public static final int B_TRANSACTION_ERROR       = 36;
	public static final int B_TRANSACTION_IS_ACTIVE   = 37;
	public static final int B_TRANSACTION_FILE_IO_ERROR = 38;
	public static final int B_END_TRANSACTION_ERROR   = 39;
	public static final int B_TRANSACTION_MAX_FILES   = 40;
	public static final int B_OPERATION_NOT_ALLOWED   = 41;
	public static final int B_INCOMPLETE_ACCEL_ACCESS = 42;
	public static final int B_INVALID_RECORD_ADDRESS  = 43;
	public static final int B_NULL_KEYPATH            = 44;
	public static final int B_INCONSISTENT_KEY_FLAGS  = 45;
	public static final int B_ACCESS_TO_FILE_DENIED   = 46;
	public static final int B_MAXIMUM_OPEN_FILES      = 47;
	public static final int B_INVALID_ALT_SEQUENCE_DEF= 48;
	public static final int B_KEY_TYPE_ERROR          = 49;
	public static final int B_OWNER_ALREADY_SET       = 50;
	/**
	 * B_INVALID_OWNER is the code that BtrieveMgr.getFileSpec handles specially. On this code it
	 * prompts the user for an owner name and retries the read, for at most three attempts in all,
	 * while any other code is rethrown to the caller.
	 */
	public static final int B_INVALID_OWNER           = 51;
	public static final int B_ERROR_WRITING_CACHE     = 52;
	public static final int B_INVALID_INTERFACE       = 53;
	public static final int B_VARIABLE_PAGE_ERROR     = 54;
	public static final int B_AUTOINCREMENT_ERROR     = 55;
	public static final int B_INCOMPLETE_INDEX        = 56;
	public static final int B_EXPANED_MEM_ERROR       = 57;
	public static final int B_COMPRESS_BUFFER_TOO_SHORT = 58;
	public static final int B_FILE_ALREADY_EXISTS     = 59;
	public static final int B_REJECT_COUNT_REACHED    = 60;
	public static final int B_SMALL_EX_GET_BUFFER_ERROR = 61;
	public static final int B_INVALID_GET_EXPRESSION  = 62;
	public static final int B_INVALID_EXT_INSERT_BUFF = 63;
	public static final int B_OPTIMIZE_LIMIT_REACHED  = 64; 

	/**
	 * Though set apart, 65 continues the run directly after 64.
	 */
	public static final int B_INVALID_EXTRACTOR       = 65;
	
	public static final int B_RI_TOO_MANY_DATABASES   = 66;
	public static final int B_RIDDF_CANNOT_OPEN       = 67;
	public static final int B_RI_CASCADE_TOO_DEEP     = 68;
	public static final int B_RI_CASCADE_ERROR        = 69;
	/**
	 * 71 follows 69, and no constant is defined for 70.
	 */
	public static final int B_RI_VIOLATION            = 71;
	public static final int B_RI_REFERENCED_FILE_CANNOT_OPEN = 72;
	public static final int B_RI_OUT_OF_SYNC          = 73;
	public static final int B_END_CHANGED_TO_ABORT    = 74;
	/**
	 * 76 follows 74, and no constant is defined for 75.
	 */
	public static final int B_RI_CONFLICT             = 76;
	
	public static final int B_CANT_LOOP_IN_SERVER     = 77;
	
	public static final int B_DEAD_LOCK               = 78;
	
	public static final int B_PROGRAMMING_ERROR       = 79;
	public static final int B_CONFLICT                = 80;
	public static final int B_LOCKERROR               = 81;
	public static final int B_LOST_POSITION           = 82;
	public static final int B_READ_OUTSIDE_TRANSACTION = 83;
	public static final int B_RECORD_INUSE            = 84;
	public static final int B_FILE_INUSE              = 85;
	public static final int B_FILE_TABLE_FULL         = 86;
	public static final int B_NOHANDLES_AVAILABLE     = 87;
	public static final int B_INCOMPATIBLE_MODE_ERROR = 88;
	/**
	 * No constant is defined for 89, so 88 is followed directly by 90.
	 */
	public static final int B_DEVICE_TABLE_FULL       = 90;
	public static final int B_SERVER_ERROR            = 91;
	public static final int B_TRANSACTION_TABLE_FULL  = 92;
	public static final int B_INCOMPATIBLE_LOCK_TYPE  = 93;
	public static final int B_PERMISSION_ERROR        = 94;
	public static final int B_SESSION_NO_LONGER_VALID = 95;
	public static final int B_COMMUNICATIONS_ERROR    = 96;
	public static final int B_DATA_MESSAGE_TOO_SMALL  = 97;
	public static final int B_INTERNAL_TRANSACTION_ERROR = 98;
	public static final int B_REQUESTER_CANT_ACCESS_RUNTIME = 99;
	public static final int B_NO_CACHE_BUFFERS_AVAIL  = 100;
	public static final int B_NO_OS_MEMORY_AVAIL      = 101;
	public static final int B_NO_STACK_AVAIL          = 102;
	public static final int B_CHUNK_OFFSET_TOO_LONG   = 103;
	public static final int B_LOCALE_ERROR            = 104;
	public static final int B_CANNOT_CREATE_WITH_BAT  = 105;
	public static final int B_CHUNK_CANNOT_GET_NEXT   = 106;
	public static final int B_CHUNK_INCOMPATIBLE_FILE = 107;
	/**
	 * 108 is skipped between B_CHUNK_INCOMPATIBLE_FILE and this code.
	 */
	public static final int B_TRANSACTION_TOO_COMPLEX = 109;
	
	/**
	 * The B_ARCH_ codes run from 110 to 115, and nothing is defined for 116 through 129.
	 */
	public static final int B_ARCH_BLOG_OPEN_ERROR    = 110;
	public static final int B_ARCH_FILE_NOT_LOGGED    = 111;
	public static final int B_ARCH_FILE_IN_USE        = 112;
	public static final int B_ARCH_LOGFILE_NOT_FOUND  = 113;
	public static final int B_ARCH_LOGFILE_INVALID    = 114;
	public static final int B_ARCH_DUMPFILE_ACCESS_ERROR = 115;

    /**
     * 130 is the first code after the gap that follows 115.
     */
    public static final int B_NO_SYSTEM_LOCKS_AVAILABLE = 130;

    /**
     * 131 has no constant, so 130 is followed by 132.
     */
    public static final int B_FILE_FULL               = 132;

    // Server can only service 5 concurrent users
    public static final int B_MORE_THAN_5_CONCURRENT_USERS = 133;

    /**
     * Codes 134 through 151 run without gaps across this block and the next.
     */
    public static final int B_ISR_NOT_FOUND           = 134;
    public static final int B_ISR_INVALID             = 135;
    public static final int B_ACS_NOT_FOUND           = 136;
    public static final int B_CANNOT_CONVERT_RP       = 137;
    public static final int B_INVALID_NULL_INDICATOR  = 138;
    public static final int B_INVALID_KEY_OPTION      = 139;
    public static final int B_INCOMPATIBLE_CLOSE      = 140;
    public static final int B_INVALID_USERNAME        = 141;
    public static final int B_INVALID_DATABASE        = 142;
    public static final int B_NO_SSQL_RIGHTS          = 143;
    public static final int B_ALREADY_LOGGED_IN       = 144;

    public static final int B_NO_DATABASE_SERVICES    = 145;
    public static final int B_DUPLICATE_SYSTEM_KEY    = 146;
    public static final int B_LOG_SEGMENT_MISSING     = 147;
    public static final int B_ROLL_FORWARD_ERROR      = 148;
    public static final int B_SYSTEM_KEY_INTERNAL     = 149;
    public static final int B_DBS_INTERNAL_ERROR      = 150;
    /**
     * 151 is the highest code before the jump to 160, and 152 through 159 are undefined.
     */
    public static final int B_NESTING_DEPTH_ERROR     = 151;

    /**
     * 160 resumes the numbering after the gap.
     */
    public static final int B_INVALID_PARAMETER_TO_MKDE = 160;

    public static final int B_USER_COUNT_LIMIT_EXCEEDED = 161;
    /**
     * 162 is the largest value in the class, so a lookup table indexed by these codes needs 163
     * slots.
     */
    public static final int B_CLIENT_TABLE_FULL       = 162;
}
