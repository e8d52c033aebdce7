/*
 * Collects the settings for a new Btrieve file (server, database, data path, file name, version
 * and owner) and creates that file through BtrieveAccess. Callers set these fields and fill the
 * FileSpec from getFileSpec. Then save creates the file and, when an owner name is set, opens it
 * and applies the owner. The constructor makes one FileSpec that is shared by reference, so edits
 * made through getFileSpec are what save writes.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveError;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;

import pervasive.database.DBURI;

public class BtrieveFileDataModel
{
	public static String sVERSION_13 = "13.0"; //$NON-NLS-1$
	public static String sVERSION_95 = "9.5"; //$NON-NLS-1$
	public static String sVERSION_9X = "9.X"; //$NON-NLS-1$
	public static String sVERSION_8X = "8.X"; //$NON-NLS-1$
	public static String sVERSION_7X = "7.X"; //$NON-NLS-1$
	public static String sVERSION_6X = "6.X"; //$NON-NLS-1$
	/**
	 * Ordered oldest to newest; index iDefaultVersion (3) is sVERSION_9X.
	 */
	public static String[] VERSION_LIST = {sVERSION_6X, sVERSION_7X, sVERSION_8X, sVERSION_9X, sVERSION_95, sVERSION_13};
	public static int iDefaultVersion = 3;
	
	FileSpec m_spec;
	String m_server;
	String m_db;
	String m_datapath;
	String m_fileName;
	String m_ownerName;
	/**
	 * Passed unchanged to setOwner; the OWNER_* constants are its values, and it is 0 (OWNER_READ)
	 * if never set.
	 */
	int m_ownerMode;
	
	public static int OWNER_READ = 0;
	public static int OWNER_WRITE = 1;
	public static int OWNER_READ_ENCRYPT = 2;
	public static int OWNER_WRITE_ENCRYPT = 3;
	
		
	public BtrieveFileDataModel (String server, String db, String datapath) {
		m_server= server;
		m_db = db;
		m_datapath = datapath;
		m_spec = new FileSpec();
	}
	
	public void setOwnerName(String name) {
		m_ownerName = name;
	}
	
	public void setOwnerMode(int mode) {
		m_ownerMode = mode;
	}
	
	public void setFileName(String name) {
		m_fileName = name;
	}
	
	/**
	 * A string matching none of the VERSION_* constants leaves the spec's version as it was; a
	 * null v throws NullPointerException.
	 */
	public void setFileVersion(String v) {
		if (v.equals(sVERSION_13)) {
			m_spec.setVersion((byte) -48);
		} else if (v.equals(sVERSION_95)) {
			m_spec.setVersion((byte) -107);
		} else if (v.equals(sVERSION_9X)) {
			m_spec.setVersion((byte) -112);
		} else if (v.equals(sVERSION_8X)) {
			m_spec.setVersion((byte) -128);
		} else if (v.equals(sVERSION_7X)) {
			m_spec.setVersion((byte) 112);
		} else if (v.equals(sVERSION_6X)) {
			m_spec.setVersion((byte) 96);
		}
	}
	
	public String getDataPath() {
		return m_datapath;
	}
	
	public FileSpec getFileSpec() {
		return m_spec;
	}
	
	public String getServerName() {
		return m_server;
	}
	
	public String getDbName() {
		return m_db;
	}
	
	/**
	 * A nonzero status from create or setOwner closes the access and is thrown as a
	 * BtrieveException whose message is that status number.
	 */
	public void save() throws BtrieveException {
		// Build the default URI
		DBURI uri = DBURI.createFileURI(m_server, m_db, m_fileName);
		BtrieveAccess access = new BtrieveAccess(uri);
		int status;
		try {
			status = access.create(m_fileName, m_spec);
		} catch (BtrieveException e) {
			access.close();
			throw e;
		}
		
		if (status != 0) {
			access.close();
			throw new BtrieveException(String.valueOf(status), status);
		}
		
		// Set the owner name if specified
		if ( (m_ownerName != null) && (m_ownerName.length() > 0) ) {
			if (m_ownerName.length() > 8) 
				// Invalid owner name
				throw new BtrieveException(String.valueOf(BtrieveError.B_INVALID_OWNER), BtrieveError.B_INVALID_OWNER);
			
			// Open the file
			access.open(""); //$NON-NLS-1$
			status = access.setOwner(m_ownerName, m_ownerMode);
			if (status != 0) {
				access.close();
				throw new BtrieveException(String.valueOf(status), status);
			}			
		}
		access.close();
	}
	
}
