package com.altevio.utilities.monitorcli;

import com.altevio.psql.utilities.javadti.DTIException;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.DataFormatException;

/**
 * MonitorController    (MonitorController.java)
 * Manage the thread to enable automatic refreshing of the monitor's data to take place and allow the administrator to gage the
 * current usage parameters and performance at the server. All behaviour of the Monitor is controlled through a configuration file given on the command line.
 * The configuration file contains parameters that are read by the application.
 * The configuration file should contain the connection information to the database engine, username, password and required
 * information to retrieve.
 */

public class MonitorController extends Thread {
    private int refreshrate;
    private int refreshlimit = 0;
    private volatile boolean refreshlimitReached = false;
    private MonitorProcess mp=null;
    private volatile boolean stopmonitor=false;
    private ConfigurationData parser = null;
	private final Logger logger = Logger.getLogger("com.altevio.utilities.monitorcli");

	private static ResourceBundle versionBundle;

	private void setStopMonitor() { stopmonitor = true; }
	public void initialize(String strFileName) throws UnsatisfiedLinkError, DataFormatException, SecurityException, DTIException, IOException{
		// Set up Logging
		FileHandler fh = new FileHandler("monitordebug.log");
		fh.setFormatter(new SimpleFormatter());
		// Both the handler and the logger are OFF, so the fine() calls below produce nothing.
		// Creating the FileHandler still opens monitordebug.log. Raise both levels to get debug
		// output.
		fh.setLevel(Level.OFF);

		logger.setLevel(Level.OFF);
		logger.setUseParentHandlers(false); // do not use the ConsoleHandler
		logger.addHandler(fh);
		
		logger.fine("Before Java DTI loading library...");
		// Must be loaded before MonitorProcess uses DTI. A failure raises UnsatisfiedLinkError,
		// which main reports.
		System.loadLibrary("javadti");
		logger.fine("Java DTI load library complete");
		
		// Use the configuration File
		parser = new FileParser();
		parser.set_filename(strFileName);

		logger.fine("Before Initializing Parser...");
		// The parser has to be filled before the monitor process, which reads its settings from
		// it.
		parser.InitializeMembers();

		logger.fine("Parser Initializing Complete");
		
		// Create and initialize the monitor process
		mp = new MonitorProcess();

		logger.fine("Before Initializing Monitor Process...");
		mp.initialize(parser);
		logger.fine("Initializing Monitor Process Complete.");
		
		// Convert the refresh rate to milli secs
		refreshrate = parser.getRefreshrate() * 1000;
		
		// A limit only applies with automatic refresh. With a rate of 0 it stays 0.
		if( refreshrate > 0 )
			// Now set up the limit
			refreshlimit = parser.getRefreshlimit();
	}
	
	public void run() {
		int nCount=0;
        try{
	        while(!stopmonitor){
	            mp.run();

	            // Display refresh limit if required
	            nCount++;

	            if( refreshlimit > 0 )
	            	System.out.println(Messages.getString("MonitorController.INFO_EXIT_W_LIMIT") + "  (" + nCount + " of " + refreshlimit + ")");
	            else
	            	System.out.println(Messages.getString("MonitorController.INFO_EXIT"));
	            
	            // If our run limit has been reached then tell the main thread to stop the monitor...
	            if( (refreshlimit > 0) && (nCount >= refreshlimit) ) {
		    		System.out.println(Messages.getString("MonitorController.MSG_EXIT"));
		    		// The main loop polls hitRefreshlimit and leaves once this is set. stopmonitor
		    		// ends this loop.
		    		refreshlimitReached = true;
	            	stopmonitor = true;
	            } else
		            sleep(refreshrate);

	        }
	    }catch (InterruptedException e){
	        // An interrupt during sleep ends the thread.
	        stopmonitor = true;
	    }catch (DTIException e2) {
	    	stopmonitor = true;
	    	// Let the main loop leave as well, since no further refresh will come.
	    	refreshlimitReached = true;
	    	// The exception has already left the loop, so the thread ends after printing the
	    	// message.
	    	System.err.println(e2.getMessage());
	    }
	}
	
	
	/**
	 * Output the monitor data one time.
	 * 
	 * @param bShowMsg true in run once mode, in which case no refresh hint is printed
	 * @throws DTIException
	 */
	public void runOnce(boolean bShowMsg) throws DTIException {
		// bShowMsg is true in -runonce mode, where the refresh hint is left out.
		mp.run();
		// Tell the user how to refresh unless this is a single run
		if( !bShowMsg )
      System.out.println(Messages.getString("MonitorController.INFO_EXIT_REFRESH"));
	}
	
	/**
	 * No longer need access to the DTI or the engine.
	 */
	public void dispose() {
		try {
			mp.dispose();
		} catch (DTIException dte) {
		    System.out.println( dte.getMessage() );
		}
	}
	/**
	 * Simple check to see if we are to autoupdate the screen at regular intervals
	 * @return boolean - return flag whether we are autorefreshing the statistics or not.
	 */
	private boolean isAutoRefresh() {
		// Tests the millisecond value set by initialize, so it is false before initialize runs.
		if( refreshrate > 0 ) return true;
		return false;
	}
	private boolean isRefreshlimit() {
		if( refreshlimit > 0 ) return true;
		return false;
	}
	private boolean hitRefreshlimit() { return refreshlimitReached; }

	/** Return the version of the monitor tool */
	public static synchronized String getVersion() {
		// The bundle is looked up once and cached, and synchronized keeps concurrent first calls
		// consistent. Any failure leaves it null, so the lookup is retried on the next call and
		// the placeholder version is returned.
		if( null == versionBundle ) {
			try {
				versionBundle = java.util.ResourceBundle.getBundle("com.altevio.utilities.monitorcli.Version");
			} catch (Throwable t) {
			}
		}
		if( null != versionBundle )
			return versionBundle.getString( "PRODUCT_VER" );
		return "??.??.???.???";
  }
	public static void main(String[] args) {
		boolean bArgument = false;
		boolean bLoop = true;
		boolean runOnce = false;
		boolean bInitialized=false;
		String filename = null;

		System.out.println();
		System.out.println(Messages.getString("MonitorController.Name") + " " + getVersion());
        System.out.println( Messages.getString("MonitorController.Copyright"));
		System.out.println();

		if( args.length > 1 ) {
			String first_arg = args[0];
			filename = args[1];

			// A little more validation
			if( filename.length() > 3 ) {
				// Make sure the file flag was given
				if( 0 == first_arg.compareToIgnoreCase("-f") )
					bArgument = true;
			}
		}

		// Check for the arguments...
		if( args.length == 3 ) {
			// With three arguments, the third must be -runonce. Anything else prints the usage
			// line.
			String runFlag = args[2];

			if( bArgument && 0 == runFlag.compareToIgnoreCase("-runonce") ) {
				// Single run only..
				bLoop = false;
				runOnce = true;
				bArgument = true;
			} else
				bArgument = false;
		}
		// Incorrect usage
        if( !bArgument ){
            System.out.println( "Usage: bmon -f <path>config_file [-runonce]" );
            return;
        }
		MonitorController m = new MonitorController();
		try {
			int nComCount=0;	// Number of CONSECUTIVE invalid characters from the user
			m.initialize(filename);
			// Marks that initialize succeeded. finally calls dispose only while it is true.
			bInitialized = true; // so we know we got past this point...

			// At this point, start the thread depending on user selection
			if( !runOnce && m.isAutoRefresh() )
				m.start();
			else
				m.runOnce(runOnce);
			
			// In -runonce mode bLoop is false, so the loop never runs. With a refresh limit, the
			// loop ends when the thread reports that the limit was reached.
			while (bLoop && !m.hitRefreshlimit()) {
				// MonitorController extends Thread, so this is the static Thread.sleep.
				sleep (100);

				// Check if someone has input a keystroke along with RETURN. See whether it is valid or not?
				if(!m.isRefreshlimit() ) {					
          // Blocks until input arrives. At end of input, read returns -1, which casts to 0xFFFF
          // and counts as junk below.
          char ch = (char)System.in.read();      
                    
					// Look for EXIT
					if( ch == 'Q' || ch == 'q' ) {
						// The thread sees the stop flag at its next loop check; finally interrupts
						// its sleep and waits for it before dispose.
						m.setStopMonitor();
						bLoop = false;
                        System.out.println(Messages.getString("MonitorController.MSG_EXIT"));
                    }
					// Look for REFRESH
					if( 'R' == ch || 'r' == ch ) {
							// Refreshes by hand only when auto-refresh is off. Otherwise the
							// thread already refreshes.
							if(!m.isAutoRefresh())	m.runOnce(runOnce);
					}

					// See whether we are just pressing enter or whether this is valid characters otherwise
					// we could be in a loop that will keep inputting rubbish...
					if( ch >= 0x01 && ch <= 0x7f ) nComCount = 0;
					else nComCount++;
					
					// Also, if the user keeps on entering junk then exit the monitor.
					if( nComCount > 25 ) {
						// The 26th consecutive non-ASCII character stops the monitor. This also
						// ends the loop once input has closed.
						m.setStopMonitor();
						bLoop = false;
						System.out.println( Messages.getString("MonitorController.ERR_INTERACTIVE_INPUT") );
					}
				}
			}
		} catch (IOException ioE) {
			System.err.println(ioE.getMessage());
			bInitialized = false;
		} catch (InterruptedException e) {
			// Interrupted, stop
		} catch (DTIException dte) {
		    System.err.println( dte.getMessage() );
		} catch (UnsatisfiedLinkError ule) {
		    System.err.println( Messages.getString("MonitorController.ERR_LOAD_LIB_FAILED") + ule.getMessage() );
			bInitialized = false;
		} catch (DataFormatException dfe) {
			System.err.println(dfe.getMessage());
			bInitialized = false;
		} finally {
			// If we actually got here then we must have had initialized the object...
			if( bInitialized ) {
				m.setStopMonitor();
				m.interrupt();
				try {
					m.join();
				} catch (InterruptedException ie) {
					// Interrupted, stop
				}
				m.dispose();
			}
		}
	} // End of main()
} // End of MonitorController class
