package com.altevio.utilities.monitorcli;

import com.altevio.psql.utilities.javadti.DTIException;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.DataFormatException;

/**
* Class to control the flow of the monitor CLI.
*
*/
public class MonitorController extends Thread {

    private int refreshrate;
	private MonitorProcess mp = null;
	/**
	 * Set from the main thread to end the refresh loop in run().
	 */
	private volatile boolean stopmonitor = false;
	private ConfigurationData parser = null;

	private void setStopMonitor() {
		this.stopmonitor = true;
	}
    private final Logger logger= Logger.getLogger("com.altevio.utilities.monitorcli");
	public MonitorController() {
	}

	/*
	 * Initialize all class members, including monitor process object.
	 * Called from main, any errors will throw & exit program.
	 */
	public void
	initialize( String config_file )
	throws
	UnsatisfiedLinkError,
	DataFormatException,
	SecurityException,
	DTIException,
	IOException
	{
        // Created relative to the working directory, replacing any earlier debug log.
        FileHandler file = new FileHandler("monitordebug.log");
        file.setFormatter(new SimpleFormatter());
        // Both handler and logger are OFF, so every fine() call below writes nothing; both levels
        // must be raised to get a debug log.
        file.setLevel(Level.OFF);
        logger.setLevel(Level.OFF);
        // Keeps debug records off the console.
        logger.setUseParentHandlers(false);
        
        //Debug logs go to the file only
        logger.addHandler(file);
        
        String tempLogData="Before Java DTI loading library...";
        logger.fine(tempLogData);
        // Throws UnsatisfiedLinkError if the library cannot be found; main reports it.
        System.loadLibrary("javadti");
        tempLogData="Java DTI load library complete";
        logger.fine(tempLogData);
        this.parser = new FileParser();
		this.parser.set_filename( config_file );

        tempLogData="Before Initializing Parser...";
        logger.fine(tempLogData); 
		// Must finish before mp.initialize, which reads the parsed values.
		this.parser.InitializeMembers();
        tempLogData="Parser Initializing Complete";
        logger.fine(tempLogData);
        
		this.mp = new MonitorProcess();
        tempLogData="Before Initializing Monitor Process...";
        logger.fine(tempLogData); 
		this.mp.initialize( this.parser );
		tempLogData="Initializing Monitor Process Complete.";
        logger.fine(tempLogData); 
        
		// Converts seconds to milliseconds for sleep, e.g. 5 becomes 5000; 0 means no automatic
		// refresh.
		this.refreshrate = this.parser.getRefreshrate() * 1000;
	}


	public void
	run()
	{
		try {
			// The flag is checked only between cycles, so a stop request takes effect after the
			// current cycle.
			while (!this.stopmonitor) {
				this.mp.run();
                System.out.println(Messages.getString("MonitorController.INFO_EXIT"));
				sleep( this.refreshrate );
			}
		}
		catch (InterruptedException ie) {
			// Interruption ends the refresh loop.
			this.stopmonitor = true;
		}
		catch (DTIException e) {
			this.stopmonitor = false;
			// A DTI error ends the thread after its message is printed.
			System.err.println(e.getMessage());
		}
	}


	/*
     * If 1st parameter is true, execute run-once operation
     * (monitor & display data, then exit,  ignore refresh
     * rate value). If false, execute only what is required
     * in response to user selection.  Throws an exception
     * if error occurs.
     */
	public void
	runOnce(boolean b) throws DTIException
	{
		this.mp.run();
		if (!b) {
			// Prompts for a manual refresh only in interactive mode; run-once mode exits
			// afterwards.
			System.out.println(Messages.getString("MonitorController.INFO_EXIT_REFRESH"));
		}
	}


	public void
	dispose() 
	{
		try {
			this.mp.dispose();
		}
        catch (DTIException e) {
            System.out.println(e.getMessage());
		}
	}


	// convenience method
	private boolean isAutoRefresh() {
        // True only for a positive rate; FileParser makes that at least 5 seconds.
        return this.refreshrate > 0;
	}


	//bmon [-f <path>\config_file] [-runonce]
	public static void
	main(String[] args)
	{
		boolean arg_ok = false;
		String config_file = null;
		boolean bRunning = true;
		boolean bInit = false;
		
		if(args.length > 1) {
			String param = args[0];
			config_file = args[1];
			if (config_file.length() > 3 && param.compareToIgnoreCase("-f") == 0) {
				arg_ok = true;
			}
		}

        boolean run_once = false;
		// With exactly three arguments the third must be -runonce, otherwise usage is shown.
		if (args.length == 3) {
			if(args[2].compareToIgnoreCase("-runonce") == 0) {				
				// Skips the keyboard loop, so the program ends after one pass.
				bRunning = false; //run once and exit immediately
				run_once = true;
				arg_ok = true;
			}
			else {
				arg_ok = false;
			}
		}

		if (!arg_ok) { // usage
			System.out.println("Usage: bmon -f <path>config_file" + " [-runonce]");
			return;
		}

		MonitorController controller = new MonitorController();

		try {
			controller.initialize( config_file );
			bInit = true;
			// Run-once does one pass; auto refresh starts the thread; otherwise one pass, then
			// passes only on 'R'.
			if (run_once) {		
				controller.runOnce( run_once );  //initial run
			}
			else if (controller.isAutoRefresh())
				controller.start();
			else {
				controller.runOnce( run_once );  //initial run
			}
			while (bRunning) {
				// Static Thread.sleep, reached through the inherited method, pausing main for 100
				// ms.
				sleep(100);

				int read = System.in.read();
				char ch = (char)read;
				//Exit the loop and quit the program
				if (ch == 'Q' || ch == 'q' || read == -1) {
					// Interrupts and joins the refresh thread, so it stops after its current
					// cycle.
					controller.setStopMonitor();
					controller.interrupt();
					controller.join();
					bRunning = false;
					System.out.println(Messages.getString("MonitorController.MSG_EXIT"));
				}
				if (ch == 'R' || ch == 'r') {
					//Refresh only if autorefresh is set to zero (0)
					if (!controller.isAutoRefresh()) {
						// Manual refresh is ignored while the background thread is refreshing.
						controller.runOnce( run_once );
					}
				}
			}
		}
		catch (IOException ioe) {
			System.err.println(ioe.getMessage());
			bInit = false;
		}
		catch (InterruptedException ine) {
			
		}
		catch (DTIException e) {
			System.err.println(e.getMessage());
		}
		catch (UnsatisfiedLinkError ue) {
	        //Problem occured when loading DTI DLL files into the program
        	System.err.println(Messages.getString("MonitorController.ERR_LOAD_LIB_FAILED") + ue.getMessage());
			bInit = false;
        }
		catch (DataFormatException dfe) {
			//Problem occured while loading the program
			System.err.println(dfe.getMessage());
			bInit = false;
		}
		finally {
			// Dispose only after initialize succeeded, since mp exists only then.
			if (bInit)
        	    controller.dispose();
        }
	}
}
