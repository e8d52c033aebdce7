/*
 * Exercises the native-backed connection classes, the configuration parser and the monitor output
 * under JUnit 3. A static block loads the native library and routes the shared test logger to
 * Monitor.log. Each test gets a fresh connection from setUp, which tearDown disposes, so even the
 * parser and output tests need the first server to be reachable. Connection tests pass or fail on
 * whether a DTIException is thrown. The data tests read a count, then fill a reused holder for
 * each index and log its fields.
 */
package com.altevio.utilities.monitorcli;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.javadti.PVDATETIME;
import com.altevio.psql.utilities.javadti.PVFILEHDLINFO;
import com.altevio.psql.utilities.javadti.PVFILEINFO;
import com.altevio.psql.utilities.javadti.PVSQLCONNINFO;
import com.altevio.psql.utilities.javadti.SQLConnectionInfo;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.DataFormatException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
* Test Cases for <code>FileParser</code> and <code>MonitorOutput</code> 
* classes for Monitor CLI
*/
public class JUnit_Monitor extends TestCase {

    /**
     * Per-test connection, opened in setUp before every test method and disposed in tearDown after
     * it.
     */
    private com.altevio.psql.utilities.javadti.Connection ConObj;
    static final Logger logger= Logger.getLogger("com.altevio.DTIJUnit");
    
    static {
        // An UnsatisfiedLinkError here is not caught, so class initialization fails and no test in
        // the class runs.
        System.loadLibrary("JavaDTI");
        logger.setLevel(Level.FINEST);
        // Without parent handlers, records reach only the file handler added below, not the root
        // console handler.
        logger.setUseParentHandlers(false);
        try {
            // The file name is relative to the working directory, and this constructor overwrites
            // any existing file rather than appending.
            FileHandler handler = new FileHandler("Monitor.log");
           // Writes only the message and a newline, the same shape MonitorFormatter produces.
           handler.setFormatter(new SimpleFormatter() {
              public String format(LogRecord r) {
                return r.getMessage()+"\n";             
              }
            });
           // The logger passes everything down to FINEST, but this handler writes only INFO and
           // above, so info and warning lines appear.
           handler.setLevel(Level.INFO);
           logger.addHandler(handler);
        } catch (SecurityException e) {
            // If the handler cannot be created, the logger has no handlers at all and later log
            // calls produce no output.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static final String logger_name = "com.altevio.DTIJUnit";

    /**
    * Constructor for JUnit_Monitor.
    * @param name - JUnit name
    */
    public JUnit_Monitor(String name) {
        super(name);
    }
    
    /**
    * Method setUp.
    * This method does the setup work for the test cases
    * @param None
    * @return None
    */
    public void setUp() {
        
        try {
            // A failed connect makes assertTrue(false) throw, so setUp fails and the test body
            // never runs.
            ConObj = new Connection("server-one.example", "", "", logger_name );
        } catch (DTIException e) {    
            System.out.println("DTIException: "+e.getMessage());
            assertTrue(false);    }
    }
    
    /**
    * Method tearDown.
    * This method does the cleanup work after running the test cases
    * @param None
    * @return None
    */
    public void tearDown() {
          
          try {
                // Runs after every test, including those that never use ConObj.
                ConObj.dispose();
            } catch (DTIException e) {
                System.out.println("DTIException: "+e.getMessage());
                assertTrue(false); }
    }
    
    /**
    * Method suite.
    * Prepares the test suit 
    * @param None
    * @return Test
    */
    public static Test suite() {
            // Collects every public no-argument method whose name starts with "test".
            return new TestSuite(JUnit_Monitor.class);
    }
    
    /**
    * Method testConnection1.
    * Tests that connecting to an invalid server fails
    * @param None
    * @return None
    */
    public void testConnection1() {
        try {
            // If the constructor succeeds, the AssertionFailedError from assertTrue(false) is not
            // a DTIException, so it escapes the catch and fails the test.
            new Connection("Invalid", "", "", logger_name);
            assertTrue(false);
        }
        catch(DTIException e) {
            assertTrue(true);
            return;
        }
    }
      
    /**
    * Method testConnection2.
    * Tests the connection to a valid DSN
    * @param None
    * @return None
    */
    public void testConnection2() {
        try {
         
            // A second connection, independent of ConObj, disposed at once; only the absence of a
            // DTIException is checked.
            Connection ConObj2 = new Connection("server-two.example", "", "", logger_name);
            
            ConObj2.dispose();
            assertTrue(true);
        }        
        catch(DTIException e) {
            assertTrue(false);                
        }
    }
    
    /**
    * Method testGetServer.
    * Tests the server name.
    * @param None
    * @return None
    */
    public void testGetServer() {
        try {
                // The name is trimmed only for the log line; the assertion tests the untrimmed
                // string, so a name made only of spaces still passes.
                String ServerName = ConObj.getServerName(255);
                logger.info("testGetServer: Server Name- "+ServerName.trim());
                assertTrue(ServerName.compareTo("") != 0);
            } catch (DTIException e) {
                logger.warning("DTIException thrown "+e.getMessage());
                assertTrue(false);
            }
    }
    
    /**
    * Method testGetSQLInfo.
    * Tests the SQL Connection information
    * @param None
    * @return None
    */
    public void testGetSQLInfo() {
        try {
                SQLConnectionInfo  scinfoobj;
                long count;
                // With a count of zero the loop is skipped and the test passes as long as no call
                // throws.
                scinfoobj=SQLConnectionInfo.getObj(ConObj, logger_name);
                count=scinfoobj.getCount();
                // One holder object is reused; getInfo overwrites it for each index before its
                // fields are logged.
                PVSQLCONNINFO sqlConObj = new PVSQLCONNINFO();
                for (int i=0;i<count;i=i+1) {
                        scinfoobj.getInfo(i, sqlConObj);
                        logger.info("HostName:"+sqlConObj.getSzHostName());
                        logger.info("DSN:"+sqlConObj.getSzDSN());
                        logger.info("AppDesc:"+sqlConObj.getSzAppDesc());
                        logger.info("IP:"+sqlConObj.getSzIP());
                        logger.info("UserName:"+sqlConObj.getSzUserName());
                }
                scinfoobj.dispose();
                assertTrue(true);
            } catch (DTIException e) {
                logger.warning("DTIException thrown "+e.getMessage());
                assertTrue(false);
            }
    }
    
    /**
    * Method testFileOpenData.
    * Tests the file open data 
    * @param None
    * @return None
    */
    public void testFileOpenData() {
        try {
                FileData FileDataObj;
                long count;
                // The file list is indexed from zero to count-1, and each name is then used as the
                // key for getFileInfo.
                FileDataObj = FileData.getObj(ConObj, logger_name);
                count = FileDataObj.getCount();
                String sFilename;
                PVFILEINFO fileinfoObj = new PVFILEINFO();
                PVDATETIME datetimeObj = new PVDATETIME();
                
                logger.info("------File Info Details--------");
                logger.info("File Count: "+ count);
                for (int i=0;i<count;i=i+1) {
                    sFilename = FileDataObj.getName(i);
                    logger.info("Filename: "+ sFilename);
                    FileDataObj.getFileInfo(sFilename, fileinfoObj);
                    logger.info("Open Instances: "+fileinfoObj.getActiveCursors());
                    // The initially allocated PVDATETIME is replaced by the object returned here.
                    datetimeObj = fileinfoObj.getOpenTimeStamp();
                    logger.info("Open Time: Hour: "+datetimeObj.getHour()+" Min: "+datetimeObj.getMinute());
                }
            FileDataObj.dispose();
            assertTrue(true);
            }
            catch(Exception e) {
                logger.warning("DTIException: "+e.getMessage());
                assertTrue(false);
            }
    }
    
    /**
    * Method testFileHandleData.
    * Tests the file handle data
    * @param None
    * @return None
    */
    public void testFileHandleData() {
        try {
            FileData FileDataObj;
            long fileCount;
            FileDataObj = FileData.getObj(ConObj, logger_name);
            fileCount = FileDataObj.getCount();
            String sFilename;
					
            logger.info("------File Info Details--------");
            logger.info("File Count: "+ fileCount);
            for (int i=0;i<fileCount;i=i+1) {
                sFilename = FileDataObj.getName(i);
                logger.info("Filename: "+ sFilename);
                // The handle count is fetched per file, and the inner loop reads handles 0 to
                // hndlcount-1 of that file.
                long hndlcount = FileDataObj.getHandleCount(sFilename);
                logger.info("Handle Count: "+ hndlcount);
                // Allocated once per file and refilled for each of that file's handles.
                PVFILEHDLINFO fileHdlInfoObj = new PVFILEHDLINFO();
                for (int j=0; j<hndlcount; ++j)
                {
                    FileDataObj.getHandleInfo(sFilename, j, fileHdlInfoObj);
                    logger.info("UserName: "+fileHdlInfoObj.getUserName());
                }
            }
        FileDataObj.dispose();
        assertTrue(true);
        }
        catch(Exception e) {
            logger.warning("DTIException: "+e.getMessage());
            assertTrue(false);
        }
    }
    
    /**
    * Method testParser.
    * Tests the configuration parser
    * @param None
    * @return None
    */
    public void testParser() {
       String strFilename = "config.txt";
       ConfigurationData cfgdata = new FileParser();
       cfgdata.set_filename(strFilename);
       
      try {
          // A parse failure is accepted and the test continues, so this test fails only on an
          // unchecked exception. Fields assigned before the failing tag keep their parsed values;
          // the rest keep whatever they held before.
          cfgdata.InitializeMembers();
      }
      catch(DataFormatException e) {
          assertTrue(true);
      }
      logger.info("Server: "+cfgdata.getServer());
      logger.info("Refresh rate: "+cfgdata.getRefreshrate());
      logger.info("Monitor: "+cfgdata.getMonitorProperties());
      logger.info("UserName: "+cfgdata.getUsername());
      // The password itself is never written to the log
      String password = cfgdata.getPassword();
      // A null or empty password logs as empty; any other value logs as a fixed mask, which hides
      // its length as well.
      logger.info("Password: "+((password == null || password.length() == 0) ? "" : "********"));
    }
    
    /**
    * Method testInvalidParse.
    * Tests the configuration parser with an invalid configuration file
    * @param None
    * @return None
    */
    public void testInvalidParse() {
       // A missing file also passes, because InitializeMembers turns FileNotFoundException into
       // DataFormatException.
       String filename = "bogus.txt";
       ConfigurationData cfgdata = new FileParser();
       cfgdata.set_filename(filename);
       
      try {
          // A clean parse fails this test; only a DataFormatException passes.
          cfgdata.InitializeMembers();
          assertTrue(false);
      }
      catch(DataFormatException e) {
          assertTrue(true);
      }
    }
    
    /**
    * Method testMonitorOutput.
    * Tests the output display
    * @param None
    * @return None
    */
    public void testMonitorOutput() {
        MonitorOutput op = new MonitorOutput();
        String filename = "config.txt";
        ConfigurationData cfgdata = new FileParser();
        cfgdata.set_filename(filename);
        
        try {
            cfgdata.InitializeMembers();
            // Initialize must come before any output call, since those read cfgdata, which stays
            // null until then. Any failure in parsing or in creating handlers fails the test here.
            op.Initialize(cfgdata);
                        
        }
        catch(Exception e) {
            assertTrue(false);
        }
        
        // These lines go to MonitorOutput's own logger and its console and/or file handlers chosen
        // by the OUTP value, not to this test's logger.
        op.printFileHeader();
        // Levels 0 and 1 always print, because output is filtered only at level 2 and above when
        // handle detail is off. For example, "CONSOLE" at level 0 prints a row of 7 '=', then
        // CONSOLE, then another 7 '='.
        op.putHeader("CONSOLE", 0);
        op.putData("filename", 0);
        op.putData("Createtime", 0);
        op.putData("Filelocked", 0);
      
        // At level 1 each of the three lines starts with one tab; "fileheader" gives rows of 10
        // '=' around FILEHEADER.
        op.putHeader("fileheader", 1);
        op.putData("FileID", 1);
       
        // Logged at SEVERE with the prefix "ERROR - ", and unlike the calls above, not filtered by
        // level.
        op.putError("DTI Server connect failed");
    }
}
