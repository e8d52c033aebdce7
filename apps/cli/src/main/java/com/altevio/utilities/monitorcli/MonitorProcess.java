package com.altevio.utilities.monitorcli;

import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.javadti.MkdeClient;
import com.altevio.psql.utilities.javadti.MkdeMisc;
import com.altevio.psql.utilities.javadti.PVCLIENTID;
import com.altevio.psql.utilities.javadti.PVCOMMPROTOCOLSTAT;
import com.altevio.psql.utilities.javadti.PVCOMMSTATEX;
import com.altevio.psql.utilities.javadti.PVFILEHDLINFO;
import com.altevio.psql.utilities.javadti.PVFILEINFO;
import com.altevio.psql.utilities.javadti.PVMKDECLIENTHDLINFO;
import com.altevio.psql.utilities.javadti.PVMKDECLIENTINFO;
import com.altevio.psql.utilities.javadti.PVMKDEUSAGEEX;
import com.altevio.psql.utilities.javadti.PVSQLCONNINFO;
import com.altevio.psql.utilities.javadti.PVVERSION;
import com.altevio.psql.utilities.javadti.SQLConnectionInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class MonitorProcess {
	
	//Member references
	private MonitorOutput m_logger;
	private ConfigurationData m_configData;
	
	//JavaDTI Connection Object
	private Connection m_conObj;
	
	//Logging information
	private final String m_loggerName = "com.altevio.utilities.monitorcli"; //$NON-NLS-1$
	/**
	 * The same name is passed to every JavaDTI object, so their log output goes to this logger
	 * too.
	 */
	private final Logger logger = Logger.getLogger(m_loggerName);
	
	//Storage variable for identifying Linux engines
	private boolean m_bIsLinux = false;
	
	public MonitorProcess(){
	}
	
	/**
	 * Must run before run() and dispose(). It sets the output, the connection and the Linux flag
	 * that those methods rely on.
	 */
	public void initialize(ConfigurationData configData) 
	throws DTIException, SecurityException, IOException
	{
		//Store the configuration data
		m_configData = configData;
		//Define the Logger class used for formatting the output
		m_logger = new MonitorOutput();
		//Initialize the new logger
		logger.finer("Before initializing logger..."); //$NON-NLS-1$
		// The output is initialized before the try block because the catch below writes the error
		// through it.
		m_logger.Initialize(m_configData);
		logger.finer("logger initialization complete"); //$NON-NLS-1$
		try{
			//Print the header
			printHeader();
			//Initialize the Connection object
			m_conObj = new Connection(m_configData.getServer(), m_configData.getUsername(), m_configData.getPassword(), m_loggerName);
			//Print the version of the engine
			printVersion();
		} catch (DTIException e){
			// The error is written to the monitor output first, then rethrown so the caller can
			// also stop.
			m_logger.putError(e.getMessage());
			throw e;
		}
		
	}
	/**
	 * Prints one record per call, in a fixed order: time, files, users, sessions, resources,
	 * communication. Sessions are skipped whenever printVersion found a Linux target. The first
	 * DTIException stops the remaining sections, is written to the output, and is rethrown.
	 */
	public void run()
	throws DTIException
	{
		//Log a trace message
		logger.fine("**** Monitor Refresh Record Call ****"); //$NON-NLS-1$
		try{
			//Print the time
			printTime();
			//Print active file information if configured
			if(m_configData.isFilesEnabled()){
				logger.fine("Before call to ProcessActiveFiles()"); //$NON-NLS-1$
				processActiveFiles();
			}
			//Print active user information if configured
			if(m_configData.isUsersEnabled()){
				logger.fine("Before call to ProcessActiveUsers()"); //$NON-NLS-1$
				processActiveUsers();
			}
			//Print active connection information if configured
			if(m_configData.isConnEnabled() && !m_bIsLinux){
				logger.fine("Before call to ProcessActiveConnections()"); //$NON-NLS-1$
				processActiveConnections();
			}
			//Print resource usage information if configured
			if(m_configData.isResrEnabled()){
				logger.fine("Before call to ProcessResourceStats()"); //$NON-NLS-1$
				processResourceStats();
			}
			//Print communication information if configured
			if(m_configData.isCommEnabled()){
				logger.fine("Before call to ProcessCommunicationStats()"); //$NON-NLS-1$
				processCommunicationStats();
			}
		} catch (DTIException e){
			m_logger.putError(e.getMessage());
			throw e;
		}
	}
	/**
	 * Only valid after initialize has created the connection. Errors are logged to the output and
	 * then rethrown.
	 */
	public void dispose()
	throws DTIException
	{
		try{
			//Clean up connection object
			m_conObj.dispose();
		} catch (DTIException e){
			m_logger.putError(e.getMessage());
			throw e;
		}
	}
	private void printHeader(){
		//Print application header
		m_logger.putHeader(
				Messages.get("MonitorProcess.INFO_VERSION"), 0);
		//Print description of fields
		m_logger.printFileHeader();
	}
	
	/**
	 * Needs m_conObj to exist already. It also decides m_bIsLinux, which run() uses to skip the
	 * session section. The flag is reset first so every call decides it again from the engine's
	 * reply.
	 */
	private void printVersion() throws DTIException{
		//Set default
		m_bIsLinux = false;
		//Get the objects necessary for retrieving the values
		MkdeMisc mkdeMisc = MkdeMisc.getObject(m_conObj, m_loggerName);
		//Define version object
		PVVERSION version = new PVVERSION();
		//Retrieve the version information
		mkdeMisc.getMkdeVersion(version);
				
		m_logger.putHeader(
				"Engine Version: " + version.getMajor() + "." + version.getMinor() + "." + version.getBuild(), 0); //$NON-NLS-1$ //$NON-NLS-2$
		//Determine if this engine is running on Linux
		if(version.getTarget().equals("UXSV")) //$NON-NLS-1$
			m_bIsLinux = true;
	}
	
	/**
	 * The date uses SimpleDateFormat's default pattern for the default locale, so the stamp's
	 * layout depends on the machine's locale.
	 */
	private void printTime(){
		SimpleDateFormat sdf = new SimpleDateFormat();
		Date date = new Date();
		m_logger.putHeader("***Start Record "+sdf.format(date)+"***", 0);	 //$NON-NLS-1$ //$NON-NLS-2$
	}   
	
	/**
	 * Handles are looked up by file name, not by position. Indent levels run from 0 (section) to 3
	 * (handle).
	 */
	private void processActiveFiles()
	throws DTIException {
		//Get access to the data
		FileData fileData = FileData.getObj(m_conObj,m_loggerName);
		try {
		
		//Get the count of active files
		long count = fileData.getCount();
		m_logger.putHeader("Active Files: " + count, 0); //$NON-NLS-1$
		
		//Process each file
		for (long fileLoop = 0; fileLoop < count; fileLoop++){
			//Get file name
			String fileName = fileData.getName(fileLoop);
			m_logger.putHeader("Active File Info:  " + fileName, 1); //$NON-NLS-1$
			//Print the file information
			processActiveFileInfo(fileData, fileName, 1);
			//Get count of handles on the file
			long handleCount = fileData.getHandleCount(fileName);
			m_logger.putHeader("File Handles: " + handleCount, 2); //$NON-NLS-1$
			//Print each handle associated with the file
			for (long handleLoop = 0; handleLoop < handleCount; handleLoop++){
				// The handle number is shown starting at 1, but the 0-based loop index is what
				// gets passed for the lookup.
				m_logger.putHeader("Handle Info: #" + (handleLoop + 1), 3); //$NON-NLS-1$
				//Print handle information
				processActiveFileHDLInfo(fileData, fileName, handleLoop, 3);
			}
		}
		
		} finally {
		//Clean up
		fileData.dispose();
		}
	}
	
	/**
	 * Each flag maps to an array index, and the last entry in each array is the fallback for
	 * unexpected values. This keeps every index in range.
	 */
	private void processActiveFileInfo(FileData fileData, String name, int indent_level)
	throws DTIException {
		//Define display strings
		String strYesNoNA[] = {"Yes", "No", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// This array is shared by the record lock and transaction lock flags: 'N', 'S' and 'M'
		// give indexes 0 to 2, and anything else gives 3.
		String strNoneSimpleMultipleNA[] = {"None", "Single Lock", "Multiple Locks", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		//Define local tempoarary variables
		int iValue;
		//Define local holding variable
		PVFILEINFO fileInfo = new PVFILEINFO();
		
		//Get data
		fileData.getFileInfo(name, fileInfo);
		//Print page size
		m_logger.putData("Page Size:         " + fileInfo.getPageSize(), indent_level); //$NON-NLS-1$
		
		//Convert ascii value to displayable string
		switch (fileInfo.getReadOnly()) {
			// 'Y' maps to 0 and 'N' maps to 1. Any other character falls to 2, "N/A".
			case 'Y':
				iValue = 0;
				break;
			case 'N':
				iValue = 1;
				break;
			default:
				iValue = 2;
		}
		//Print value
		m_logger.putData("Read-Only Flag:    " + strYesNoNA[iValue], indent_level); //$NON-NLS-1$
		
		//Convert ascii value to displayable string
		switch (fileInfo.getLocksFlag()) {
			case 'N':
				iValue = 0;
				break;
			case 'S':
				iValue = 1;
				break;
			case 'M':
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		//Print value
		m_logger.putData("Record Locks:      " + strNoneSimpleMultipleNA[iValue], indent_level); //$NON-NLS-1$
		
		//Convert ascii value to displayable string
		switch (fileInfo.getTransFlag()) {
			case 'N':
				iValue = 0;
				break;
			case 'S':
				iValue = 1;
				break;
			case 'M':
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		//Print value
		m_logger.putData("Transaction Lock:  " + strNoneSimpleMultipleNA[iValue], indent_level); //$NON-NLS-1$
	}
	
	private void processActiveFileHDLInfo(FileData fileData, String name, long handle, int indent_level)
	throws DTIException {
		//Define display strings
		String strOpenMode[] = {"Normal", "Accelerated", "Read-only", "Verify", "Exclusive", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String strNoneSimpleMultipleNA[] = {"None", "Single Lock", "Multiple Locks", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String strNoneRecFileNA[] = {"None", "Record", "File", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String strNoneExclusiveConcurrentNA[]= {"None", "Exclusive Lock", "Concurrent Lock", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		//Define local tempoarary variable
		int iValue;
		//Define local holding variable
		PVFILEHDLINFO fileHDLInfo = new PVFILEHDLINFO();
		
		//Get data
		fileData.getHandleInfo(name, handle, fileHDLInfo);
		m_logger.putData("Client Index:      " + fileHDLInfo.getClientIndex(), indent_level); //$NON-NLS-1$
		m_logger.putData("Client Name:       " + fileHDLInfo.getUserName(), indent_level); //$NON-NLS-1$
		
		//Convert numeric value to displayable string
		short flag = fileHDLInfo.getOpenMode();
		// Open mode arrives as 0 down to -4, so negating it gives indexes 0 to 4 (for example -2
		// gives 2, "Read-only"). Any other value, including positives, uses index 5, "N/A".
		if(flag<=0 && flag>=-4)
			iValue = flag*-1;//Since the returned values are negative, must be multiplied by -1
		else
			iValue = 5;
		//Print value
		m_logger.putData("Open Mode:         " + strOpenMode[iValue], indent_level); //$NON-NLS-1$
		
		//convert ascii value to displayable string
		switch(fileHDLInfo.getLocksFlag()){
			case 'N':
				iValue = 0;
				break;
			case 'S':
				iValue = 1;
				break;
			case 'M':
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		//Print value
		m_logger.putData("Record Lock Type:  " + strNoneSimpleMultipleNA[iValue], indent_level); //$NON-NLS-1$
		
		//Convert numeric value to displayable string
		flag = fileHDLInfo.getWaitFlag();
		// The wait flag is used directly as the array index, so only 0 to 2 are kept. Anything
		// outside that range becomes 3, which is "N/A", so the index can never go out of bounds.
		if(flag<0 || flag>2)
			flag = 3;
		//Print value
		m_logger.putData("Wait State:        " + strNoneRecFileNA[flag], indent_level); //$NON-NLS-1$
		
		//Convert numeric value to displayable string
		switch(fileHDLInfo.getTransState()){
			// Transaction state codes map as 0 to "None", 19 to "Exclusive Lock" and 1019 to
			// "Concurrent Lock". Any other code shows "N/A".
			case 0:
				iValue = 0;
				break;
			case 19:
				iValue = 1;
				break;
			case 1019:
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		//Print value
		m_logger.putData("Transaction State: " + strNoneExclusiveConcurrentNA[iValue], indent_level); //$NON-NLS-1$
	}

	private void processActiveUsers()
	throws DTIException {
		MkdeClient mkdeClient = MkdeClient.getObject(m_conObj, m_loggerName);
		try {
		long count = mkdeClient.getCount();
		PVCLIENTID mkdeClientID = new PVCLIENTID();
		
		m_logger.putHeader("Active Users: " + count, 0); //$NON-NLS-1$
		for(long clientLoop = 0; clientLoop < count; clientLoop++){
			// Users are numbered from 1 in the output while the lookup index starts at 0.
			m_logger.putHeader("Active User Info: #" + (clientLoop + 1), 1); //$NON-NLS-1$
			
			// The same PVCLIENTID object is refilled on every pass. Each client's info and handle
			// calls below must come after this call.
			mkdeClient.getMkdeClientId(clientLoop, mkdeClientID);
			
			processActiveUserInfo(mkdeClient, mkdeClientID, 1);
			
			// The handle count belongs to the client just fetched, and the handle indexes below
			// run from 0 up to this count.
			long handles = mkdeClient.getMkdeClientHandlesData(mkdeClientID);
			
			m_logger.putHeader("User Handles: " + handles, 2); //$NON-NLS-1$
			for(long handleLoop = 0; handleLoop < handles; handleLoop++){
				m_logger.putHeader("Handle Info: #" + (handleLoop + 1), 3); //$NON-NLS-1$
				processActiveUserHandleInfo(mkdeClient, mkdeClientID, handleLoop, 3);
			}
		}
		
		} finally {
		//Clean up resources
		mkdeClient.dispose();
		}
	}
	
	private void processActiveUserInfo(MkdeClient mkdeClient, PVCLIENTID mkdeClientID, int indentLevel)
	throws DTIException {
		//Define display strings
		String strSite[] = {"Remote", "Local", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String strNoneExclusiveConcurrentNA[]= {"None", "Exclusive Lock", "Concurrent Lock", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		//Define local variables
		int iValue;
		
		//Define local holding variable for client information
		PVMKDECLIENTINFO mkdeClientInfo = new PVMKDECLIENTINFO();
		mkdeClient.getMkdeClientInfo(mkdeClientID, mkdeClientInfo);
		
		//Translate information
		m_logger.putData("User Name:           " 		//$NON-NLS-1$
				+ mkdeClientInfo.getUserName(), indentLevel);
		m_logger.putData("Client ID:           " 		//$NON-NLS-1$
				+ mkdeClientID.getClientID(), indentLevel);
		
		//Get connection number
		long connectionNumber = mkdeClientInfo.getConnectionNumber();
		//Show out-of-range connection numbers as NA
		String strNum;
		// Connection numbers outside 0 to 32000 are printed as "NA" instead of the raw value. For
		// example, -1 or 32001 both print "NA".
		if (connectionNumber <= 32000 && connectionNumber >= 0)
			strNum = "" + connectionNumber; //$NON-NLS-1$
		else
			strNum = "NA"; //$NON-NLS-1$
		
		m_logger.putData("Connection Number:   " //$NON-NLS-1$
				+ strNum, indentLevel);
		
		m_logger.putData("Task Number:         " 		//$NON-NLS-1$
				+ mkdeClientID.getTaskNumber(), indentLevel);
		
		//Translate client site
		switch (mkdeClientInfo.getClientSite()) {
			// Site 0 is shown as "Remote" and 1 as "Local". Any other value shows "N/A".
			case 0:
				iValue = 0;
				break;
			case 1:
				iValue = 1;
				break;
			default:
				iValue = 2;
		}
		m_logger.putData("Site:                " 			//$NON-NLS-1$
				+ strSite[iValue], indentLevel);
		
		m_logger.putData("Network Address:     " 	//$NON-NLS-1$
				+ mkdeClientInfo.getNetAddress(), indentLevel);
		m_logger.putData("Locks Used:          " 		//$NON-NLS-1$
				+ mkdeClientInfo.getCurrentLocks(), indentLevel);
		
		//Translate transaction state
		switch(mkdeClientInfo.getTransState()) {
			// Same transaction state mapping as for handles: 0, 19 and 1019 are listed, and all
			// other codes fall to "N/A".
			case 0:
				iValue = 0;
				break;
			case 19:
				iValue = 1;
				break;
			case 1019:
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		m_logger.putData("Transaction State:   " //$NON-NLS-1$
				+ strNoneExclusiveConcurrentNA[iValue], indentLevel);
		
		m_logger.putData("Records Read:        " 		//$NON-NLS-1$
				+ mkdeClientInfo.getRecordsRead(), indentLevel);
		m_logger.putData("Records Inserted:    "	//$NON-NLS-1$
				+ mkdeClientInfo.getRecordsInserted(), indentLevel);
		m_logger.putData("Records Deleted:     " 	//$NON-NLS-1$
				+ mkdeClientInfo.getRecordsDeleted(), indentLevel);
		m_logger.putData("Records Updated:     " 	//$NON-NLS-1$
				+ mkdeClientInfo.getRecordsUpdated(), indentLevel);
		m_logger.putData("Disk Accesses:       " 	//$NON-NLS-1$
				+ mkdeClientInfo.getDiskAccesses(), indentLevel);
		m_logger.putData("Cache Accesses:      " 	//$NON-NLS-1$
				+ mkdeClientInfo.getCacheAccesses(), indentLevel);
		
	}
	
	private void processActiveUserHandleInfo(MkdeClient mkdeClient, PVCLIENTID mkdeClientID, long handleNumber, int indentLevel)
	throws DTIException {
		//Define display strings
		String strOpenMode[] = {"Normal", "Accelerated", "Read-only", "Verify", "Exclusive", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String strNoneSimpleMultipleNA[] = {"None", "Single Lock", "Multiple Locks", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String strNoneRecFileNA[] = {"None", "Record", "File", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String strNoneExclusiveConcurrentNA[]= {"None", "Exclusive Lock", "Concurrent Lock", "N/A"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		//Define local variable
		int iValue;
		
		PVMKDECLIENTHDLINFO mkdeClientHandleInfo = new PVMKDECLIENTHDLINFO();
		mkdeClient.getMkdeClientHandlesInfo(mkdeClientID, handleNumber, mkdeClientHandleInfo);
		
		//Translate open mode to readable value
		short flag = mkdeClientHandleInfo.getOpenMode();
		// Same open mode mapping as for file handles: 0 to -4 are negated into indexes 0 to 4, and
		// anything else shows "N/A".
		if(flag<=0 && flag>=-4)
			iValue = flag*-1;//Since the returned values are negative, must be multiplied by -1
		else
			iValue = 5;
		m_logger.putData("Open Mode:           " 	//$NON-NLS-1$
				+ strOpenMode[iValue], indentLevel);
		
		//Translate readable value
		switch(mkdeClientHandleInfo.getLocksFlag()){
			case 'N':
				iValue = 0;
				break;
			case 'S':
				iValue = 1;
				break;
			case 'M':
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		m_logger.putData("Record Lock Type:    " 		//$NON-NLS-1$
				+ strNoneSimpleMultipleNA[iValue], indentLevel);
		
		//Translate readable value
		flag = mkdeClientHandleInfo.getWaitFlag();
		// As with file handles, a wait flag outside 0 to 2 is forced to 3 ("N/A") before it is
		// used as an index.
		if(flag<0 || flag>2)
			flag = 3;
		m_logger.putData("Wait State:          " 		//$NON-NLS-1$
				+ strNoneRecFileNA[flag], indentLevel);
		
		//Translate readable value
		switch (mkdeClientHandleInfo.getTransState()) {
			// Same 0, 19 and 1019 transaction state mapping, with the last slot, "N/A", for
			// anything else.
			case 0:
				iValue = 0;
				break;
			case 19:
				iValue = 1;
				break;
			case 1019:
				iValue = 2;
				break;
			default:
				iValue = 3;
		}
		m_logger.putData("Transaction State:   " 	//$NON-NLS-1$
				+ strNoneExclusiveConcurrentNA[iValue], indentLevel);
	}
	
	private void processActiveConnections()
	throws DTIException {
		SQLConnectionInfo sqlConnectionInfo = SQLConnectionInfo.getObj(m_conObj, m_loggerName);
		try {
		
		long connectionCount = sqlConnectionInfo.getCount();
		m_logger.putHeader("Active Sessions: " + connectionCount, 0); //$NON-NLS-1$
		for(long i=0; i < connectionCount; i++){
			// Sessions are numbered from 1 in the output, and the 0-based index is passed for the
			// lookup.
			m_logger.putHeader("Session Info: #" + (i+1), 1); //$NON-NLS-1$
			processActiveConnectionInfo(sqlConnectionInfo, i, 1);
		}
		
		} finally {
		//Clean up resources
		sqlConnectionInfo.dispose();
		}
	} 
	
	private void processActiveConnectionInfo(SQLConnectionInfo sqlConnectionInfo, long connectionNumber, int indentLevel)
	throws DTIException {
		//Define a variable for holding the pvsqlconninfo object
		PVSQLCONNINFO sqlConnectionData = new PVSQLCONNINFO();
		
		//Retrieve the connection information for the current session
		sqlConnectionInfo.getInfo(connectionNumber, sqlConnectionData);
		
		//Translate information
		m_logger.putData("User Name:              " 						//$NON-NLS-1$
				+ sqlConnectionData.getSzUserName(), indentLevel);
		m_logger.putData("Client Host Name:       " 				//$NON-NLS-1$
				+ sqlConnectionData.getSzHostName(), indentLevel);
		m_logger.putData("Network Address:        " 				//$NON-NLS-1$
				+ sqlConnectionData.getSzIP(), indentLevel);
		m_logger.putData("Client Application:     " 			//$NON-NLS-1$
				+ sqlConnectionData.getSzAppDesc(), indentLevel);
		m_logger.putData("Data Source Name:       " 				//$NON-NLS-1$
				+ sqlConnectionData.getSzDSN(), indentLevel);
		
		//Translate connection status flag from int to String to be displayed
		String connectionStatus = ""; //$NON-NLS-1$
		// Only status 0 ("Idle") and 1 ("Active") are printed. For any other value the whole
		// status line is left out, rather than printed as N/A.
		int status = sqlConnectionData.getUi16Status();
		//Translate connection status
		if(status == 0)
			connectionStatus = "Idle"; //$NON-NLS-1$
		if(status == 1)
			connectionStatus = "Active"; //$NON-NLS-1$
		//Display if value is valid
		if (!connectionStatus.equals("")) //$NON-NLS-1$
			m_logger.putData(
					"Connection Status:      " + connectionStatus, indentLevel); //$NON-NLS-1$
		
		//Remaining informatin
		m_logger.putData("Active/Idle Period(ms): " 			//$NON-NLS-1$
				+ sqlConnectionData.getUi32CurStatusTime(), indentLevel);
		m_logger.putData("Total Connection Time:  " 			//$NON-NLS-1$
				+ sqlConnectionData.getUi32ConnectTime(), 1);
	} 
	
	private void processResourceStats()
	throws DTIException {
		//Get resource usage object
		MkdeMisc mkdeMisc = MkdeMisc.getObject(m_conObj, m_loggerName);
		//Get resource usage information
		PVMKDEUSAGEEX mkdeResourceUsage = new PVMKDEUSAGEEX();
		mkdeMisc.getMkdeUsageEx(mkdeResourceUsage);
		//Print section header
		m_logger.putHeader("Resource Usage", 0); //$NON-NLS-1$
		//Print fields
		m_logger.putData("                 Current\tPeak\t\tMaximum", 1); //$NON-NLS-1$
		// Each row is Current, Peak and Maximum separated by tabs, to line up under the column
		// heading printed above.
		m_logger.putData("Files:           " //$NON-NLS-1$
				+ mkdeResourceUsage.getCurFilesInUse() + "\t\t"  //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakFilesInUse() + "\t\t"  //$NON-NLS-1$
				+ mkdeResourceUsage.getMaxFiles(), 1);
		m_logger.putData("Handles:         " //$NON-NLS-1$
				+ mkdeResourceUsage.getCurHandlesInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakHandlesInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getMaxHandles(), 1);
		m_logger.putData("Clients:         " //$NON-NLS-1$
				+ mkdeResourceUsage.getCurClients() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakClients() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getMaxClients(), 1);
		m_logger.putData("Worker Threads:  "//$NON-NLS-1$
				+ mkdeResourceUsage.getCurThreads() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakThreads() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getMaxThreads(), 1);
		m_logger.putData("Licenses In Use: "//$NON-NLS-1$
				+ mkdeResourceUsage.getCurrentLicensesInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakLicensesInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getMaxLicenses(), 1);
		// Transactions and locks print the text "unlimited" in the Maximum column instead of a
		// value from the engine.
		m_logger.putData("Transactions:    "//$NON-NLS-1$
				+ mkdeResourceUsage.getCurTransInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakTransInUse() + "\t\t" //$NON-NLS-1$
				+ "unlimited", 1); //$NON-NLS-1$
		m_logger.putData("Locks:           " //$NON-NLS-1$
				+ mkdeResourceUsage.getCurLocksInUse() + "\t\t" //$NON-NLS-1$
				+ mkdeResourceUsage.getPeakLocksInUse() + "\t\t" //$NON-NLS-1$
				+ "unlimited", 1); //$NON-NLS-1$
	} 
	
	private void processCommunicationStats()
	throws DTIException {
		//Communication statistics object
		MkdeMisc mkdeMisc = MkdeMisc.getObject(m_conObj, m_loggerName);
		//Get communication statistics
		PVCOMMSTATEX mkdeCommStatEx = new PVCOMMSTATEX();
		//Use Object to retrieve values
		mkdeMisc.getMkdeCommStatEx(mkdeCommStatEx);
		//Create variable to hold the protocol status
		PVCOMMPROTOCOLSTAT nprotocolStat = null;
		//Initialize String variable
		String lblProtType = ""; //$NON-NLS-1$
		
		//Print header
		m_logger.putHeader("Communication Statistics", 0); //$NON-NLS-1$
		// Overall engine requests come first, then one line per recognised protocol.
		m_logger.putData(
				"Total Requests Processed:" +  //$NON-NLS-1$
				"\t" //$NON-NLS-1$
				+ mkdeCommStatEx.getTotalEngineRequestsProcessed(), 1);
		
		//Loop through each protocol counter stored within the object
		for(int protocolLoop = 0; protocolLoop < mkdeCommStatEx.getNumProtocols(); protocolLoop++){
			//Get current protocol
			nprotocolStat = mkdeCommStatEx.getNprotocolStat(protocolLoop);
			//Initialize variable first
			lblProtType = ""; //$NON-NLS-1$
			//Print data (protocol ids: 1 = SPX, 4 = TCP/IP, 12 = NETBIOS)
			switch((int)nprotocolStat.getProtocolId()){
				// Only protocol ids 1, 4 and 12 have labels. Any other id leaves the label empty,
				// so no line is printed for it.
				case 1: 
					lblProtType = "SPX Requests Processed" + "\t"; //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 4:
					lblProtType = "TCP/IP Requests Processed:" + "\t"; //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 12:
					lblProtType = "NETBIOS Requests Processed:" + "\t"; //$NON-NLS-1$ //$NON-NLS-2$
					break;
			}
			// An empty label means the protocol id was not recognised, so that protocol is
			// skipped.
			if (!lblProtType.equals("")) //$NON-NLS-1$
				m_logger.putData(lblProtType 
						+ nprotocolStat.getTotalRequestsProcessed(), 1);
		}
		
		//Translate
		m_logger.putData("Total Connection Timeouts:" //$NON-NLS-1$
				+ "\t" + mkdeCommStatEx.getTotalTimeouts(), 1); //$NON-NLS-1$
		m_logger.putData("Total Connection Recoveries:" //$NON-NLS-1$
				+ "\t" + mkdeCommStatEx.getTotalRecoveries(), 1); //$NON-NLS-1$
		
		//Print columns
		m_logger.putData("                                Current\t\tPeak\t\tMaximum", 1); //$NON-NLS-1$
		//Print remainder
		m_logger.putData("Communication Threads:          " //$NON-NLS-1$
				+ mkdeCommStatEx.getCurrentActiveThreads()
				+ "\t\t" //$NON-NLS-1$
				+ mkdeCommStatEx.getPeakActiveThreads()
				+ "\t\t" //$NON-NLS-1$
				+ mkdeCommStatEx.getMaxActiveThreads(), 1);
		
		// Same Current, Peak and Maximum tab layout as the column heading just above.
		m_logger.putData("Total Remote Sessions:          " //$NON-NLS-1$
				+ mkdeCommStatEx.getCurrentRemoteSessions()
				+ "\t\t" //$NON-NLS-1$
				+ mkdeCommStatEx.getPeakRemoteSessions()
				+ "\t\t" //$NON-NLS-1$
				+ mkdeCommStatEx.getMaxRemoteSessions(), 1);
		
		//Loop through each protocol counter stored within the object
		for(int protocolLoop = 0; protocolLoop < mkdeCommStatEx.getNumProtocols(); protocolLoop++){
			//Get current protocol
			nprotocolStat = mkdeCommStatEx.getNprotocolStat(protocolLoop);
			//Initialize variable first
			lblProtType = ""; //$NON-NLS-1$
			//Print data
			switch((int)nprotocolStat.getProtocolId()){
				// In this loop, per-protocol remote sessions show only the current and peak
				// values. There is no maximum column.
				case 1: 
					lblProtType = "SPX Remote Sessions:            "; //$NON-NLS-1$
					break;
				case 4:
					lblProtType = "TCP/IP Remote Sessions:         "; //$NON-NLS-1$
					break;
				case 12:
					lblProtType = "NETBIOS Remote Sessions:        "; //$NON-NLS-1$
					break;
			}
			if (!lblProtType.equals("")) //$NON-NLS-1$
				m_logger.putData(lblProtType
						+ nprotocolStat.getCurrentRemoteSessions()
						+ "\t\t" //$NON-NLS-1$
						+ nprotocolStat.getPeakRemoteSessions(), 1);
		}
	} 
	
}
