package com.altevio.utilities.monitorcli;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* This program helps in displaying the output on the console or in the log file, as given in the configuration file.
*
*/
public class MonitorOutput {

    /**
     * Loggers are shared by name, so handlers added by one MonitorOutput also serve every other
     * instance.
     */
    Logger logger = Logger.getLogger("com.altevio.monitor.output");

	/** 
     * Creates the output logger; handlers are added in Initialize.
     */    
	public MonitorOutput() {
      // Filtering is left to the handlers added in Initialize.
      logger.setLevel(Level.FINEST);
      // Without this, output would also go to the root console handler and appear twice.
      logger.setUseParentHandlers(false);
	}

	/** 
     * Writes Header to the output stream.
     * @param text The Header name.
     * @param level the tab level indentation.
     */    
	public void putHeader(String text, int level) {
        // cfgdata is set only by Initialize, so this must be called after it.
        assert m_bInit: "Object not initialized";
        if (cfgdata.logHandleDetails() || level < 2) {
			int i, len;
			String line = null;
			String lineBreak = null;
			len = text.length();
			lineBreak = getTabStr(level);
			line = new String(lineBreak);
			for (i=0; i<len; ++i) {
				line = line + "=";
			}
			String title = lineBreak + text.toUpperCase() + "\n";
			// For "files" at level 1 this gives "\t=====\n\tFILES\n\t=====", the rule as wide as
			// the title.
			String result = line+"\n"+title+line;
	        logger.info(result);
        }
    }
	/** 
     * Writes text to the output stream.
     * @param text The Data to be written.
     * @param level the tab level indentation.
     */    
	public void putData(String text, int level) {
        assert m_bInit: "Object not initialized";
        if (cfgdata.logHandleDetails() || level < 2) {
			String tabLevel = getTabStr(level);
			text = tabLevel + text;
	        logger.info(text);
        }
	}
	/** 
     * Writes error messages if any occured.
     * @param text The Data to be written.
     */
	public void putError(String text){
        assert m_bInit: "MonitorOutput object not initialized";
        logger.severe("ERROR - "+text);
	}
    private Handler handler = null;
	/** 
     * Initializes the Monitor output to print to the console and/or a file
     *@exception IOException In the event of an I/O error.
     */    
    
    public void Initialize(ConfigurationData cfgdata) throws SecurityException, IOException {
    	// Set before anything can throw, so a failed Initialize still counts as initialized.
    	m_bInit = true;
		this.cfgdata = cfgdata;
        this.m_filename = cfgdata.getOut_filename();
        int mode = this.cfgdata.getOutputMode();
        // Mode 1 is console, 2 is file, 3 is both; any other value adds no handler and output is
        // dropped.
        if (mode == ConfigurationData.CONSOLE || mode == ConfigurationData.BOTH) {
            // handler keeps only the last handler created; in mode 3 the file handler replaces it,
            // so dispose closes that one.
            Handler conHdlr = handler = new ConsoleHandler();        	
        	conHdlr.setFormatter(new MonitorFormatter());
            logger.addHandler( conHdlr );
        	
        }
        if (mode == ConfigurationData.LOGFILE || mode == ConfigurationData.BOTH) {
            if (!this.createDirIfReq( this.m_filename )) { 
                //Could not create specified directory to put output file(s)
                throw new IOException(Messages.getString("MonitorOutput.ERR_CREATING_LOG_FILE") + this.m_filename);
            }
	        // FileHandler treats '%' sequences in the name as pattern codes and overwrites an
	        // existing file.
	        handler = new FileHandler(this.m_filename);
	        handler.setFormatter(new MonitorFormatter());
	        logger.addHandler(handler);
        }
    }

	private boolean
	createDirIfReq(String path)
	{
		// A bare file name has no parent and needs no directory.
		String par = new File(path).getParent();
		if (par != null) {
			File parFile = new File(par);
			if (!parFile.exists()) {
				// mkdirs also creates any missing higher directories; if creation fails it returns
				// false and Initialize throws.
				return parFile.mkdirs();
			}
		}
		return true;
	}


	/** 
     * Closes the output for Monitor out file.
     */    
    public void dispose() {
        // Acts only on the handler kept by Initialize.
        if (handler != null) {
            handler.flush();
            handler.close();
        }
    }
    
    private String getTabStr(int level) {
        int i;
        String tabLevel = new String();
        // One tab per level; level 0 or less gives an empty string.
        for (i=0; i<level; ++i) {
            tabLevel = tabLevel + "\t";
        }
        return tabLevel;
    }
    private boolean m_bInit = false;
    private String m_filename = "Monitor.log";
    private ConfigurationData cfgdata = null;

	/** 
     * Prints the headers for the output CONSOLE or for a output file.
     */    
    public void printFileHeader () {
        Date today = new Date();
      	// Date.toString uses the default time zone.
      	logger.info("<"+today.toString()+">");
      	logger.info(Messages.getString("MonitorOutput.HDR_USR_CONFIG"));	
      	logger.info(getPaddedStr("Server:") + this.cfgdata.getServer());
      	logger.info(getPaddedStr("Refresh Rate(secs):") + this.cfgdata.getRefreshrate());
        logger.info(getPaddedStr("Output:") + this.cfgdata.getStrOutputMode());
        logger.info(getPaddedStr("File Name:") + this.cfgdata.getOut_filename());
	  	// Written with a literal "//" so the line looks like a config-file comment.
	  	logger.info("//" + "Monitor Activities");
        logger.info(getPaddedStr("Files:") + (this.cfgdata.isFilesEnabled() ? "Yes" : "No" ));
        logger.info(getPaddedStr("Users:") + (this.cfgdata.isUsersEnabled() ? "Yes" : "No" ));
        logger.info(getPaddedStr("Connections:") + (this.cfgdata.isConnEnabled() ? "Yes" : "No" ));
        logger.info(getPaddedStr("Resource Stats:") + (this.cfgdata.isResrEnabled() ? "Yes" : "No" ));
        logger.info(getPaddedStr("Communication Stats:") + (this.cfgdata.isCommEnabled() ? "Yes" : "No" ));
        logger.info(getPaddedStr("Handle Detail:") + (this.cfgdata.logHandleDetails() ? "Yes" : "No" ));
        logger.info(Messages.getString("MonitorOutput.HDR_END_CFG"));
  	}
    
    private String getPaddedStr(String in_str) {
        int i;
        String s = in_str;
        int field_width = 20;
        int len = in_str.length();
        // Pads to 20 characters, e.g. "Server:" (7) gets 13 spaces; "Communication Stats:" is
        // exactly 20 and gets none, and longer text is left unchanged.
        for (i=len; i<field_width; ++i) {
            s = s + " ";
        }
        return s;
    }
}
