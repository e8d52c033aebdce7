/*
 * JUnit 3 tests for the native DTI bindings and for the configuration parser. The static block
 * loads the native library and sets up one logger that writes bare message lines to Monitor.log,
 * and the tests report what they read through it. setUp opens a Connection before each test and
 * tearDown disposes it afterwards, so each test gets its own connection. The data tests get an
 * object through getObj, loop over its count, log each entry's fields and then dispose the object.
 * The parser tests run FileParser on config.txt and on a file that does not exist.
 */
package com.altevio.utilities.monitorcli;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.javadti.PVDATETIME;
import com.altevio.psql.utilities.javadti.PVFILEHDLINFOEX;
import com.altevio.psql.utilities.javadti.PVFILEINFO2;
import com.altevio.psql.utilities.javadti.PVSQLCONNINFO2;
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
 * JUnit_Monitor   (JUnit_Monitor.java)
 * Unit test implementation for the monitor module.
 */
public class JUnit_Monitor extends TestCase {
	/**
	 * Opened in setUp and disposed in tearDown, so it is valid only while a test method runs.
	 */
	private Connection ConObj;
	static final Logger logger;
	private static final String logger_name = "com.altevio.DTIJUnit";

	static {
		// This must run before any javadti call. If it throws, the class fails to initialize and
		// no test can run.
		System.loadLibrary("JavaDTI");
		logger = Logger.getLogger(logger_name);
		logger.setLevel(Level.FINEST);
		// Records then go only to the file handler added below and not to the console.
		logger.setUseParentHandlers(false);

		try {
			// The logger passes every level, but the handler keeps only INFO and above. If the
			// file cannot be opened, the stack trace is printed and the logger is left with no
			// handler, so log calls write nowhere.
			FileHandler handler = new FileHandler("Monitor.log");
			handler.setFormatter(new SimpleFormatter() {
				public String format(LogRecord r) {
					return(r.getMessage() + "\n");
				}
			});
			handler.setLevel(Level.INFO);
			logger.addHandler(handler);
		}
		catch( SecurityException se ) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}


	public JUnit_Monitor(String name) {
		super(name);
	}
	public void setUp() {
		try {
			// A failure here fails the assertion inside setUp, so JUnit reports the test as failed
			// and does not run its body.
			ConObj = new Connection("monitor-host.example","","", logger_name);
		}
		catch(DTIException e) {
			System.out.println("DTIException: " + e.getMessage());
			assertTrue(false);
		}
	}
	public void tearDown() {
		try {
				ConObj.dispose();
		}
		catch(DTIException e) {
			System.out.println("DTIException: " + e.getMessage());
			assertTrue(false);
		}
	}
	public static Test suite() {
		return new TestSuite(JUnit_Monitor.class);
	}

	// Test case with a non-existing server
	public void	testConnection1() {
		try {
			new Connection("Invalid", "", "", logger_name);
			// This is reached only if the constructor does not throw, which fails the test. The
			// DTIException path is the passing one.
			assertTrue(false); // Should fail before here
		}
		catch( DTIException e ) {
			assertTrue(true);
		}
  }
	// Test Case with an existing server
	public void testConnection2() {
		Connection con1 = null;
		try {
			con1 = new Connection("second-host.example", "","", logger_name);
			con1.dispose();
			assertTrue(true);
		}
		catch( DTIException e) {
			assertTrue(false);
		}
	}

	public void	testGetServer() {
		try {
			String strValue = ConObj.getServerName(255);

			logger.info("testGetServer: Server Name- " + strValue.trim() );
			// The test passes only when a non-empty name comes back.
			assertTrue(strValue.compareTo("") != 0);
		}
		catch(DTIException e) {
			logger.warning("DTIException thrown " + e.getMessage());
			assertTrue(false);
		}
	}
	public void	testGetSQLInfo() {
		try {
			SQLConnectionInfo sqlobj = SQLConnectionInfo.getObj(ConObj, logger_name);
			long lCount = sqlobj.getCount();

			PVSQLCONNINFO2 uo = new PVSQLCONNINFO2();
			for(int x = 0;x < lCount; x++) {
				sqlobj.getInfo(x, uo);
				logger.info("HostName:" + uo.getSzHostName());
				logger.info("DSN:" + uo.getSzDSN());
				logger.info("AppDesc:" + uo.getSzAppDesc());
				logger.info("IP:" + uo.getSzIP());
				logger.info("UserName:" + uo.getSzUserName());

				String strValue = "";
				int nStatus = uo.getUi16Status();

				// Status 0 logs Idle and 1 logs Active. Any other value skips the status line, but
				// the two timing lines are still logged.
				if (nStatus == 0) strValue = "Idle";
				if (nStatus == 1) strValue = "Active";
				if( !strValue.equals("") )
					logger.info("Connection Status:      " + strValue);
				logger.info("Active/Idle Period(ms): " + uo.getUi32CurStatusTime());
				logger.info("Total Connection Time:  " + uo.getUi32ConnectTime());
			}
			sqlobj.dispose();
			assertTrue(true);
		} catch(DTIException e) {
			logger.warning("DTIException thrown " + e.getMessage());
			assertTrue(false);
		}
	}


	public void	testFileOpenData() {
		try {
			FileData fd = FileData.getObj(ConObj, logger_name);
			long lCnt = fd.getCount();
			PVFILEINFO2 fileinfo = new PVFILEINFO2();
			PVDATETIME datetime = new PVDATETIME();

			logger.info("------File Info Details--------");
			logger.info("File Count: " + lCnt);

			// Each name comes from index x and is then used to look up that file's details into
			// the one reused fileinfo object. Any exception, not only a DTIException, fails the
			// test.
			for(int x=0;x < lCnt; x++) {
				String strName = fd.getName(x);
				logger.info("Filename: " + strName);
				fd.getFileInfo(strName,fileinfo);
				logger.info("Open Instances: " + fileinfo.getActiveCursors());

				datetime = fileinfo.getOpenTimeStamp();
				logger.info("Open Time: Hour: " + datetime.getHour() + " Min: " + datetime.getMinute());
			}
			fd.dispose();
			assertTrue(true);
		}
		catch (Exception e) {
			logger.warning("DTIException: " + e.getMessage());
			assertTrue(false);
		}
	}

	public void	testFileHandleData() {
		try {
			FileData fd = FileData.getObj(ConObj, logger_name);
			long lCnt = fd.getCount();

			logger.info("------File Info Details--------");
			logger.info("File Count: " + lCnt);

			for(int x = 0; x < lCnt; x++) {
				String strName = fd.getName(x);
				logger.info("Filename: " + strName);
				long lHandleCount = fd.getHandleCount(strName);

				logger.info("Handle Count: " + lHandleCount);

				// This object is reused for every handle of the file, and each getHandleInfo call
				// overwrites its fields.
				PVFILEHDLINFOEX hi = new PVFILEHDLINFOEX();
				for(int y = 0; y < lHandleCount; y++) {
					fd.getHandleInfo(strName, y, hi);
					logger.info("UserName: " + hi.getUserName());
				}
			}
			fd.dispose();
			assertTrue(true);
		}
		catch (Exception e) {
			logger.warning("DTIException: " + e.getMessage());
			assertTrue(false);
		}
	}

	// Unit testing the Configuration Parser and logging the values it read.
	public void testParser() {
		String strFileName = "config.txt";
		ConfigurationData cd = new FileParser();
		cd.set_filename(strFileName);

		try {
			// A DataFormatException is accepted here, so the test passes whether config.txt parses
			// or not. The values logged below are then whatever fields were set before the
			// failure, or their defaults.
			cd.InitializeMembers();
		} catch (java.util.zip.DataFormatException e) {
			assertTrue(true);
		}
		logger.info("Server: " + cd.getServer());
		logger.info("Refresh rate: " + cd.getRefreshrate());
		logger.info("Refresh limit: " + cd.getRefreshlimit());
		logger.info("Monitor: " + cd.getMonitorProperties());
		logger.info("UserName: " + cd.getUsername());
		logger.info("Password: " + cd.getPassword());
	}

	// Should fail as the file does not exist
	public void	testInvalidParse() {
		String strFileName = "bogus.txt";
		ConfigurationData cd = new FileParser();
		cd.set_filename(strFileName);

		try {
			cd.InitializeMembers();
			// A missing file makes FileReader throw, and InitializeMembers turns that into the
			// DataFormatException caught below.
			assertTrue(false); // Should fail before here
		} catch (java.util.zip.DataFormatException e) {
			assertTrue(true);
		}
	}
	public void	testMonitorOutput() {
		MonitorOutput mo = new MonitorOutput();
		String strFileName = "config.txt";
		ConfigurationData cd = new FileParser();
		cd.set_filename(strFileName);

		try {
			// Unlike testParser, any exception here fails the test, so config.txt must exist and
			// parse.
			cd.InitializeMembers();
			mo.Initialize(cd);
		} catch (Exception e) { assertTrue(false); }

		// These calls only exercise the writing methods of MonitorOutput; the test asserts nothing
		// about what they write.
		mo.printFileHeader();
		mo.putHeader("CONSOLE", 0);
		mo.putData("filename", 0);
		mo.putData("Createtime", 0);
		mo.putData("Filelocked", 0);
		mo.putHeader("fileheader", 1);
		mo.putData("FileID", 1);

		mo.putError("DTI Server connect failed");
	}

}
