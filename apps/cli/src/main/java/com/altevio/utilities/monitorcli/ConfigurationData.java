package com.altevio.utilities.monitorcli;

import java.io.BufferedReader;
import java.util.zip.DataFormatException;

/**
 * ConfigurationData   (ConfigurationData.java)
 * Base class definition for Configuration data handling classes. Provides generic interface for methods that retrieve data from the configuration file.
 * It must only be inherited from, e.g. <B>FileParser</B>.
 */
public abstract class ConfigurationData {
	/** The BufferedReader object used when reading the configuration file.*/
	protected BufferedReader m_file;
	
	/** Flag indicating the the DTI monitor is to output mode to the console. The value for this parameter is defined in the configuration file with the <B>OUTP</B> tag*/
	public static final int CONSOLE = 0x01;  // Console output flag.

	/** Flag indicating the the DTI monitor is to output mode to a log file. The value for this parameter is defined in the configuration file with the <B>OUTP</B> tag*/
	public static final int LOGFILE = 0x02;  // Log file  output flag.
	
	/** Flag indicating the the DTI monitor is to output mode to a log file as well as the console. The value for this parameter is defined in the configuration file with the <B>OUTP</B> tag*/
	public static final int BOTH    = CONSOLE | LOGFILE; // Both console and log file flag.
	
	/** Flag indicating that the <B>Files</B> should be included in the monitoring process. */
	public static final int Files   = 0x01;

	/** Flag indicating that the <B>User/Sessions</B> should be included in the monitoring process. */
	public static final int Users = 0x02;

	/** Flag indicating that the <B>Connections</B> should be included in the monitoring process. */
	public static final int Connections = 0x04;

	/** Flag indicating that the <B>Resource Statistics</B> should be included in the monitoring process. */
	public static final int ResourceStats = 0x08;

	/** Flag indicating that the <B>Communication Statistics</B> should be included in the monitoring process. */
	public static final int CommunicationStats = 0x10;
	
	/**
	 * String fields start as an empty string rather than null, so length checks on them do not
	 * throw before InitializeMembers runs.
	 */
	private final String EMPTY_STR = new String("");

	protected int InputMode = 0; // The input mode.

	// Configuration parameters
	protected String server = EMPTY_STR;
	protected String username = EMPTY_STR;
	protected String password = EMPTY_STR;
	protected int refreshrate = 0;
	protected int refreshlimit = 0;
	/**
	 * Stays null until InitializeMembers sets it, and getOutputMode needs it set.
	 */
	protected String outputMode = null;
	/**
	 * Bitmask of Files, Users, Connections, ResourceStats and CommunicationStats, e.g.
	 * Files|Connections = 0x05. These share bit values with CONSOLE and LOGFILE (Files == CONSOLE
	 * == 0x01), so the two flag sets must not be mixed.
	 */
	protected int monitor = 0;
	protected String out_filename = "monitor.log"; // Name of the output file to write out to if Logging is enabled.
	protected String in_filename = null; // Name of configuration file.
	/**
	 * Only an explicit NO for the HAND tag clears this. Any other value, including an empty one,
	 * keeps it true.
	 */
	protected boolean bHandleDetail = true; // Flag as to whether or not handle level detail is logged.

	/** 
	 * Initialize the members from the configuration source. This method is specific to the type of object implementing the interface.
	 */
	public abstract void InitializeMembers() throws java.util.zip.DataFormatException;

	/** Method to retrieve the mode of input. */
	public int getInputMode() {
		return InputMode;
	}
	
	/** 
	 * Method to retrieve the integer based value identifying the type of rows to monitor. See the fields <B>Files</B>, <B>ResourceStats</B>, <B>Users</B>,<B>CommunicationStats</B> or <B>Connections</B> fields
	 * @return int - The bit position indicator of the rows to display.
	 */
	public int getMonitorProperties() {
		return monitor;
	}
	
	/**
	 * Obtain the printing mode which can be CONSOLE, LOGFILE or BOTH.
	 * @return int - The flag for both the Console or Log file output streams
	 */
	public int getOutputMode() {
		// Only the first four characters count, compared case-insensitively. "Console" gives
		// CONSOLE, "both" gives BOTH and anything else gives LOGFILE. outputMode must be set;
		// values shorter than four characters give LOGFILE.
		String strmode = outputMode.substring(0, Math.min(4, outputMode.length()));
		int mode=LOGFILE;

		if( 0 == strmode.compareToIgnoreCase("cons") ) mode = CONSOLE;
		else if( 0 == strmode.compareToIgnoreCase("both") ) mode = BOTH;

		return mode;
	}
	/**
	 * Obtain the printing mode as a string from the configuration data.
	 * @return String - The string value associated with the output streams
	 */
	public String getStrOutputMode() {
		return outputMode;
	}


	/** Obtain the password as a string value. */
	public String getPassword() {
		return password;
	}

	/** Obtain the number of seconds to wait between the refresh of data. If 0 there is no automatic refresh. */
	public int getRefreshrate() {
		return refreshrate;
	}

	/** Obtain the number of times the data is refreshed and displayed. 0 means no limit. */
	public int getRefreshlimit() {
		return refreshlimit;
	}

	/** Obtain the server as a string value. */
	public String getServer() {
		return server;
	}
	
	/** Obtain the username identifier to gain access to the DTI engine and monitor data availability. */
	public String getUsername()  {
		return username;
	}
	
	/** Set the name of the configuration file to read from. */
	public void set_filename(String in_filename) {
		this.in_filename = in_filename;
	}
	
	/** Convenience method to quickly check whether the COMMUNICATIONS have been chosen or not */
	public boolean isCommEnabled() {
		// Every flag is a single positive low bit, so a non-zero AND means that bit is set.
		return((monitor & CommunicationStats) > 0);
	}
	/** Convenience method to quickly check whether the CONNECTIONS have been chosen or not */
	public boolean isConnEnabled()  {
		return((monitor & Connections) > 0);
	}
	/** Convenience method to quickly check whether the FILES have been chosen or not */
	public boolean isFilesEnabled() {
		return((monitor & Files) > 0);
	}
	/** Convenience method to quickly check whether the RESOURCE STATISTICS have been chosen or not */
	public boolean isResrEnabled()  {
		return((monitor & ResourceStats) > 0);
	}
	/** Convenience method to quickly check whether the USERS/SESSIONS have been chosen or not */
	public boolean isUsersEnabled() {
		return((monitor & Users) > 0);
	}
	
	/** Obtain the name of the logfile for the output of the data. */
	public String getOut_filename() {
		// Falls back to the default when the stored name is empty. The stored name must not be
		// null.
		if( 0 == out_filename.length() )
			return( "monitor.log" );
		else
			return out_filename;
	}
	
	/** Obtain whether the handle level details are to be printed into the log file or not. If false dont log. */
	public boolean logHandleDetails() {
		return bHandleDetail;
	}
}
