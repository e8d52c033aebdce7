package com.altevio.psql.utilities.ddfbuilder.btrieve;

import com.altevio.psql.utilities.core.BtrieveConstants;
import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IAuthenticator;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ui.LoginHandler;
import com.altevio.psql.utilities.ui.validators.OwnerNameValidator;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pervasive.database.DBURI;
import pervasive.database.DBUtil;
import pervasive.database.Database;
import pervasive.database.Driver;
import pervasive.database.PsqlException;
import pervasive.database.PsqlIOException;
import pervasive.database.PsqlSecurityException;
import pervasive.database.SCursor;
import pervasive.database.Session;
import pervasive.database.Timestamp;

/**
 * Wraps one Btrieve file named by a DBURI. It opens the file with an owner name, reads its
 * specification with Stat, creates files from a FileSpec, and steps through records. Record
 * addresses are cached in chunks of CHUNK_SIZE for positional reads. Database connections are
 * shared by all instances through one static session and dbMap.
 */
public class BtrieveAccess {

	private static final String LPAREN = "("; //NON-NLS-1$
	private static final String RPAREN = ")"; //NON-NLS-1$
	private static final String DATE_FORMAT = "MM/dd/yyyy"; //NON-NLS-1$
	private static final String TIME_FORMAT = "hh:mm:ss a"; //NON-NLS-1$

	// Length of one alternate collating sequence entry
	private final static int ACS_LENGTH = 265;

	/**
	 * Both formatters are static, so when one constructor falls back to the short locale format,
	 * every instance uses the fallback.
	 */
	private static DateFormat sdf = new SimpleDateFormat();
	private static DateFormat stf = new SimpleDateFormat();

	private FileSpec m_fileSpec = null;
	private DBURI m_uri = null;
	private String m_ownerName = null;
	private boolean m_isOpen = false;

	/**
	 * Number of record addresses cached per chunk. getPosition also uses it as the divisor that
	 * maps a position to a cache slot.
	 */
	public static int CHUNK_SIZE = 100;

	/**
	 * Upper bound on the bytes shown for a Clob or Blob column; longer content is cut to this
	 * length.
	 */
	private static final int MAX_BLOB_LEN = 256;
	private static final int DAY_TO_MS_FACTOR = 24 * 60 * 60 * 1000;

	/**
	 * Holds the addresses of positions startFetchPosition (inclusive) to endFetchPosition
	 * (exclusive). Both bounds are -1 until the first chunk loads.
	 */
	Object[] positionCache;
	int endFetchPosition = -1;
	int startFetchPosition = -1;

	SCursor m_cursor;
	private Database database;

	/**
	 * One session for the whole process, opened when the class loads and closed only by dispose().
	 */
	private static Session m_session = null;
	/**
	 * Open databases keyed by "host:dbName", so instances that point at the same database share
	 * one connection.
	 */
	private static Map<String, Database> dbMap = null;

	static {
		m_session = Driver.establishSession();
		dbMap = new HashMap<>();
	}

	//
	// BtrieveAccess:constructors
	//

	public BtrieveAccess(DBURI uri) throws BtrieveException {
		m_uri = uri;

		// Date format should be based on locale
		try {
			((java.text.SimpleDateFormat) sdf).applyLocalizedPattern(DATE_FORMAT);
			((java.text.SimpleDateFormat) stf).applyLocalizedPattern(TIME_FORMAT);
		} catch (IllegalArgumentException e){
			sdf = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
			stf = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
		}
		// Connecting here means a login failure or cancel surfaces from the constructor as a
		// BtrieveException.
		connect();
	}

	
	/**
	 * Reloads the chunk when sortPosVal is outside the cached range, but the chunk starts at pos.
	 * With a range of 100 to 199, a sortPosVal of 200 reloads from pos.
	 */
	public void loadCacheIfNecessary(int pos,  int sortPosVal) {
		if (positionCache == null
				|| sortPosVal >= endFetchPosition
				|| sortPosVal < startFetchPosition) {
			int length = initPositionList(pos);
			startFetchPosition = pos;
			endFetchPosition = pos + length;
		}
	}
	
	/**
	 * Returns the cached record address for pos, loading a chunk from pos first if pos is outside
	 * the cached range. The slot is pos less the chunk's start, so pos 250 in a chunk from 200 reads slot 50.
	 */
	public Integer getPosition(int pos, boolean isEndFetch) {
		if (positionCache == null
				|| pos >= endFetchPosition
				|| pos < startFetchPosition) {
			int length = initPositionList(pos);
			startFetchPosition = pos;
			endFetchPosition = pos + length;
		}
		
		// The chunk starts at startFetchPosition, for end fetches too.
		int index = pos - startFetchPosition;

		// A file with no records caches no slot and has no position.
		return index < positionCache.length ? (Integer) positionCache[index] : null;
	}

	/**
	 * Closes and forgets the shared Database for this host and database, which affects every
	 * instance using it. A database must be registered for the key.
	 */
	public synchronized void disconnectDB() {
		String key = m_uri.getHost() + ":" + m_uri.getDBName(); //NON-NLS-1$
		Object o = dbMap.get(key);
		((Database) o).close();
		dbMap.remove(key);
	}

	/**
	 * Call only at shutdown. Afterwards the session and dbMap are null, so connect() can no longer
	 * be used.
	 */
	public static void dispose() {
		if (m_session != null)
			m_session.close();
		m_session = null;

		for (Iterator iterator = dbMap.values().iterator(); iterator.hasNext();) {
			Database d = (Database) iterator.next();
			d.close();
			d = null;
		}
		dbMap.clear();
		dbMap = null;

	}

	/**
	 * Closes only this instance's cursor; the shared Database stays open. Clearing the flag makes
	 * the next open() issue a fresh Open call.
	 */
	public synchronized void disconnect() {
		if (m_cursor != null) {
			m_cursor.close();
		}
		m_cursor = null;
		m_isOpen = false;
	}

	/**
	 * Reuses the Database registered for host:dbName, or logs in and registers one, then creates a
	 * new cursor on it. Security failures keep their error code; I/O and other failures are logged
	 * and reported as -1.
	 */
	public synchronized void connect() throws BtrieveException {

		try {
			String key = m_uri.getHost() + ":" + m_uri.getDBName(); //NON-NLS-1$
			Database d = dbMap.get(key);

			if (d == null) {
				d = loginToDatabase();
				dbMap.put(key, d);
			}
			m_cursor = d.createSCursor(64129);
		} catch (PsqlSecurityException e) {
			throw new BtrieveException(e.getLocalizedMessage(), e.getErrorCode());
		} catch (PsqlIOException e) {
			DDFBuilderPlugin.getDefault().log(e);
			throw new BtrieveException(e.getLocalizedMessage(), -1);
		} catch(PsqlException e) {
			DDFBuilderPlugin.getDefault().log(e);
			throw new BtrieveException(e.getLocalizedMessage(), -1);
		}
	}

	/**
	 * On a security failure the login dialog runs. On success LoginAuthenticator assigns the
	 * database field, which is why the field and not a local is returned. If the user cancels, the
	 * original exception is rethrown.
	 */
	private Database loginToDatabase() throws PsqlException {
		try {
			database = m_session.connectToDatabase(m_uri.toString());
		} catch(PsqlSecurityException e) {
			if (!new LoginHandler().login(new LoginAuthenticator())) {
				throw e;
			}
		}
		return database;
	}

	/**
	 * index must lie within BtrieveConstants.iBTRIEVE_TYPE_ARRAY.
	 */
	public static int getType(int index) {
		return BtrieveConstants.iBTRIEVE_TYPE_ARRAY[index];
	}

	public static String[] getTypes() {
		return BtrieveConstants.sBTRIEVE_TYPE_ARRAY;
	}

	/**
	 * Case-insensitive name lookup. An unmatched name gives 99, which getBtrieveTypeString shows
	 * as "Unknown".
	 */
	public static int getType(String s) {
		for (int i = 0; i < BtrieveConstants.sBTRIEVE_TYPE_ARRAY.length; i++) {
			if (s.equalsIgnoreCase(BtrieveConstants.sBTRIEVE_TYPE_ARRAY[i])) {
				return BtrieveConstants.iBTRIEVE_TYPE_ARRAY[i];
			}
		}
		return 99;
	}

	/**
	 * Display name for an extended type code, including the pseudo-codes -1 and -29. Unlisted
	 * codes come back as their number, for example 33 gives "33".
	 */
	public static String getBtrieveTypeString(byte type) {
		String typeString;
		switch (type) {
			case 0:
				typeString = "String"; //NON-NLS-1$
				break;
			case 1:
				typeString = "Integer";	//NON-NLS-1$
				break;
			case 2:
				typeString = "Float";	//NON-NLS-1$
				break;
			case 3:
				typeString = "Date";	//NON-NLS-1$
				break;
			case 4:
				typeString = "Time";	//NON-NLS-1$
				break;
			case 5:
				typeString = "Decimal";	//NON-NLS-1$
				break;
			case 6:
				typeString = "Money";	//NON-NLS-1$
				break;
			case 7:
				typeString = "Logical";	//NON-NLS-1$
				break;
			case 8:
				typeString = "Numeric";	//NON-NLS-1$
				break;
			case 9:
				typeString = "Bfloat";	//NON-NLS-1$
				break;
			case 10:
				typeString = "Lstring";	//NON-NLS-1$
				break;
			case 11:
				typeString = "Zstring";	//NON-NLS-1$
				break;
			case 12:
				typeString = "Note";	//NON-NLS-1$
				break;
			case 13:
				typeString = "Lvar";	//NON-NLS-1$
				break;
			case 14:
				typeString = "Unsigned Binary";	//NON-NLS-1$
				break;
			case 15:
				typeString = "Auto Increment";	//NON-NLS-1$
				break;
			case 16:
				typeString = "Bit";	//NON-NLS-1$
				break;
			case 17:
				typeString = "Numeric STS";	//NON-NLS-1$
				break;
			case 18:
				typeString = "Numeric SA";	//NON-NLS-1$
				break;
			case 19:
				typeString = "Currency";	//NON-NLS-1$
				break;
			case 20:
				typeString = "Tstamp";	//NON-NLS-1$
				break;
			case 34:
				typeString = "Tstamp2";	//NON-NLS-1$
				break;
			case 32:
				typeString = "AutoTstamp";	//NON-NLS-1$
				break;
			case 21:
				typeString = "Clob";	//NON-NLS-1$
				break;
			case 22:
				typeString = "Blob";	//NON-NLS-1$
				break;
			case 23:
				typeString = "Gdecimal";	//NON-NLS-1$
				break;
			case 24:
				typeString = "Constant String";	//NON-NLS-1$
				break;
			case 25:
				typeString = "Wstring";	//NON-NLS-1$
				break;
			case 26:
				typeString = "Wzstring";	//NON-NLS-1$
				break;
			case 27:
				typeString = "Guid";	//NON-NLS-1$
				break;
			case -1:
				typeString = "Null";	//NON-NLS-1$
				break;
			case 28:
				typeString = "Numeric SLB";	//NON-NLS-1$
				break;
			case 29:
				typeString = "Numeric SLS";	//NON-NLS-1$
				break;
			case 30:
				typeString = "DateTime";	//NON-NLS-1$
				break;
			case 31:
				typeString = "Numeric STB";	//NON-NLS-1$
				break;
			case 98:
				typeString = "Clob(W)";	//NON-NLS-1$
				break;
			case -29:
				typeString = "Constraint";	//NON-NLS-1$
				break;				
			case 99:
				typeString = "Unknown";	//NON-NLS-1$
				break;
			default:
				typeString = type + "";
		}

		return typeString;
	}

	/**
	 * Same names with the code appended, for example 25 gives "Wstring(25)"; unlisted codes still
	 * return just the number.
	 */
	public static String getBtrieveTypeStringWithNumber(byte type) {
		String typeString;
		switch (type) {
			case 0:
				typeString = "String(" + type + ")"; //NON-NLS-1$ //NON-NLS-2$
				break;
			case 1:
				typeString = "Integer(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 2:
				typeString = "Float(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 3:
				typeString = "Date(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 4:
				typeString = "Time(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 5:
				typeString = "Decimal(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 6:
				typeString = "Money(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 7:
				typeString = "Logical(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 8:
				typeString = "Numeric(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 9:
				typeString = "Bfloat(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 10:
				typeString = "Lstring(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 11:
				typeString = "Zstring(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 12:
				typeString = "Note(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 13:
				typeString = "Lvar(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 14:
				typeString = "Unsigned Binary(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 15:
				typeString = "Auto Increment(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 16:
				typeString = "Bit(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 17:
				typeString = "Numeric STS(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 18:
				typeString = "Numeric SA(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 19:
				typeString = "Currency(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 20:
				typeString = "Tstamp(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 34:
				typeString = "Tstamp2(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 32:
				typeString = "AutoTstamp(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 21:
				typeString = "Clob(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 22:
				typeString = "Blob(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 23:
				typeString = "Gdecimal(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 24:
				typeString = "Constant String(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 25:
				typeString = "Wstring(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 26:
				typeString = "Wzstring(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 27:
				typeString = "Guid(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case -1:
				typeString = "Null(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 28:
				typeString = "Numeric SLB(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 29:
				typeString = "Numeric SLS(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 30:
				typeString = "DateTime(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 31:
				typeString = "Numeric STB(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case 98:
				typeString = "Clob(W)(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			case -29:
				typeString = "Constraint(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;				
			case 99:
				typeString = "Unknown(" + type + ")";	//NON-NLS-1$ //NON-NLS-2$
				break;
			default:
				typeString = type + "";
		}

		return typeString;
	}

	/**
	 * Opens the file (a no-op when already open) and refreshes the spec from Stat. The same
	 * FileSpec object is reused across calls.
	 */
	public FileSpec getFileSpec(String owner) throws BtrieveException {
		if (!open(owner))
			throw new BtrieveException(NLS.bind(Messages.BtrieveAccess_open_failed, m_uri, Integer.valueOf(BtrieveError.B_INVALID_OWNER)), BtrieveError.B_INVALID_OWNER);
		stat();
		return m_fileSpec;
	}

	/**
	 * close - closes an open BtrieveFile. A call to close removes resources
	 * associated with the BtrieveFile, but not necessarily the data file
	 * itself. Consult the Btrieve manual for more information about Btrieve
	 * files.
	 * @return Return Status
	 * @throws BtrieveException if any communication error occurs
	 */
	public int close() throws BtrieveException {

		// Cleared before the Close call, so an I/O failure still leaves this instance marked
		// closed.
		m_isOpen = false;
		int status = 0;
		try {
			status = m_cursor.BTRV(1); // Close
		} catch (PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), status);
		}

		// The cursor is released here, so the next open() or create() reconnects.
		disconnect();

		return status;
	}

	/**
	 * create - creates a Btrieve file using the given file specification.
	 * Note that the isOpen() method strictly keeps track
	 * of whether open() and close() have been called; the file is,
	 * therefore, not necessarily considered to be open
	 * if the <code>create</code> method is called after
	 * <code>open</code>.
	 * @param name File name to use for the new file
	 * @param spec File specification of the new file
	 * @return Return Status
	 * @throws BtrieveException if any communication error occurs
	 */
	public int create(String name, FileSpec spec) throws BtrieveException {

		if(m_cursor == null)
			connect();
		// Data buffer layout: a 16-byte header, then 16 bytes per key segment, then ACS_LENGTH
		// bytes per collating sequence. Two segments and one ACS give 16 + 32 + 265 = 313 bytes.
		int offset = 0;
		m_cursor.setDUnsigned2(0, spec.getRecordLength());
		m_cursor.setDInt2(2, spec.getPageSize());
		m_cursor.setDInt2(4, spec.getNumKeys());
		// This one-byte write lands on the second byte of the two-byte key count written at offset
		// 4, so it must come after that write. stat() reads the key count as one byte at 4 and the
		// version at 5.
		m_cursor.setDInt1(5, spec.getVersion());
		m_cursor.setDInt2(10, spec.getFlags());
		m_cursor.setDInt1(12, spec.getDuplicatePointers());
		m_cursor.setDInt1(13, spec.getReserved());
		m_cursor.setDInt2(14, spec.getPreallocatedPages());
		offset += 16;

		BtrieveKey[] keys = spec.getKeys();
		for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
			BtrieveSegment[] segments = keys[keyIndex].getSegments();
			for (int segIndex = 0; segIndex < segments.length; segIndex++) {
				m_cursor.setDUnsigned2(offset, segments[segIndex].getOffset());
				offset += 2;
				m_cursor.setDUnsigned2(offset, segments[segIndex].getLength());
				offset += 2;
				m_cursor.setDInt2(offset, (short) (segments[segIndex].getFlags() | keys[keyIndex].getFlags()));
				offset += 2;
				m_cursor.setDInt4(offset, segments[segIndex].getUniqueValues());
				offset += 4;
				m_cursor.setDInt1(offset, segments[segIndex].getExtendedDataType());
				offset += 1;
				m_cursor.setDInt1(offset, segments[segIndex].getNullValue());
				offset += 1;
				m_cursor.setDInt2(offset, segments[segIndex].getReserved());
				offset += 2;
				m_cursor.setDInt1(offset, segments[segIndex].getKeyNum());
				offset += 1;
				m_cursor.setDInt1(offset, segments[segIndex].getACSNum());
				offset += 1;
			}
		}

		BtrieveACS[] acs = spec.getACS();
		for (int acsIndex = 0; acsIndex < acs.length; acsIndex++) {
			byte[] myACS = acs[acsIndex].getACS();
			m_cursor.setDBytes(offset, ACS_LENGTH, myACS);
			offset += ACS_LENGTH;
		}

		m_cursor.setDataSize(offset);

		// The key buffer holds the file name followed by a zero byte.
		byte[] fspecBytes = name.getBytes();
		m_cursor.setKBytes(0, fspecBytes.length, fspecBytes);
		m_cursor.setKInt1(fspecBytes.length, (byte) 0);
		m_cursor.setKeySize(fspecBytes.length);
		m_cursor.setKeyNumber(-1);

		int status = 0;
		try {
			status = m_cursor.BTRV(14); // Create
		} catch (PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), status);
		}
		return status;
	}

	public String getOwner() {
		return m_ownerName;
	}

	/**
	 * open - opens a Btrieve file. Calling open requires that a specific
	 * file, or data set, already exists and can be accessed by the agent.
	 * If it does not yet exist, create the file (see create).
	 * @param owner The owner or lock name to use to open the file.
	 * @return boolean specifying whether the file was opened or not
	 * @throws BtrieveException if any communication error occurs
	 */
	public boolean open(String owner) throws BtrieveException {

		// If already open, returns at once and ignores the owner argument.
		if(m_isOpen)
			return true;
		if(m_cursor == null)
			connect();

		int status = 0;
		final int[] dialogReturn = new int[1];
		int openmode = 0;
		// Kept so getOwner reports the owner of the last attempt, including one typed into the
		// dialog.
		m_ownerName = owner;

		// Uses the byte length of the escaped URI, which can exceed its character count for
		// non-ASCII text.
		int keysize = m_uri.toEscapedString().getBytes().length;
		DBUtil.setOwnerName(m_cursor, m_ownerName);
		m_cursor.setKString(0, keysize, m_uri.toEscapedString());

		try {
			status = m_cursor.BTRV(0, openmode); // Open

			// Status 51 asks the user for an owner name. syncExec runs the dialog on the UI thread
			// and blocks this thread until it closes. The one-element array carries the result out
			// of the Runnable.
			if (status == BtrieveError.B_INVALID_OWNER) {
		        final OwnerNameDialog dialog = new OwnerNameDialog(null, Messages.BtrieveMgr_Owner_Login, Messages.BtrieveMgr_Owner_Name+": "+ m_uri.getDBFile(), "", new OwnerNameValidator()); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$ //NON-NLS-4$
		        Display.getDefault().syncExec(new Runnable() {
		            public void run() {
		                dialogReturn[0] = dialog.open();
		            }
		        });
				if(dialogReturn[0] == InputDialog.CANCEL) {
					return false;
				}
				m_ownerName = dialog.getValue();
				// Before the retry the cursor is dropped and the shared Database for this host and
				// database is closed and replaced.
				disconnect();
				disconnectDB();
				connect();
				DBUtil.setOwnerName(m_cursor, m_ownerName);
				m_cursor.setKString(0, keysize, m_uri.toEscapedString());
				status = m_cursor.BTRV(0, openmode); // Open

				// A second 51 ends with an error dialog and false; there is no further retry.
				if(status == BtrieveError.B_INVALID_OWNER) {
					final String invalidOwnerMsg = NLS.bind(Messages.BtrieveAccess_invalid_owner, Integer.valueOf(status));
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog msgDialog = new MessageDialog(null, Messages.BtrieveMgr_Btrieve_Error, null, 
									invalidOwnerMsg, MessageDialog.ERROR, new String[] {Messages.Ok}, 0);
							msgDialog.open();
						}
					});
					return false;
				}
			}
		} catch (PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), status);
		}

		// Any other nonzero status throws. 161 gets the user-count message; the rest get the
		// generic failure naming the URI.
		if (status != 0) {
			if(status == 161) {
				throw new BtrieveException(NLS.bind(Messages.BtrieveAccess_user_count, Integer.valueOf(status)), status);		
			} else {
			    throw new BtrieveException(NLS.bind(Messages.BtrieveAccess_open_failed, m_uri, Integer.valueOf(status)), status);
			}
		}
		m_isOpen = true;
		return m_isOpen;
	}

	/**
	 * stat - retrieves the file specification
	 * (FileSpec) of a Btrieve file that has been opened for use
	 * and stores it in this object.
	 * @return the Btrieve return status
	 * @throws BtrieveException if any communication error occurs
	 */
	private int stat() throws BtrieveException {

		int status = 0;
		try {
			m_cursor.setKeyNumber(255);
			status = m_cursor.BTRV(15); // Stat

			if (m_fileSpec == null)
				m_fileSpec = new FileSpec();
			else
				m_fileSpec.clear();

			int offset = 0;
			m_fileSpec.setRecordLength(m_cursor.getDUnsigned2(offset));
			offset += 2;
			m_fileSpec.setPageSize(m_cursor.getDInt2(offset));
			offset += 2;
			m_fileSpec.setNumIndexes(m_cursor.getDInt1(offset));
			offset += 1;
			m_fileSpec.setVersion(m_cursor.getDInt1(offset));
			offset += 1;
			m_fileSpec.setNumRecords(m_cursor.getDInt4(offset));
			offset += 4;
			m_fileSpec.setFlags(m_cursor.getDInt2(offset));
			offset += 2;
			m_fileSpec.setDuplicatePointers(m_cursor.getDInt1(offset));
			offset += 1;
			m_fileSpec.setReserved(m_cursor.getDInt1(offset));
			offset += 1;
			m_fileSpec.setPreallocatedPages(m_cursor.getDInt2(offset));
			offset += 2;

			/*
			 * Code for getting all segmented keys
			 */
			int segmentCount = 0;
			// Segment numbers start at 1 for each key. A key keeps its following segments while
			// the previous segment reports isSegmentedKey(). A three-segment key takes 48 bytes,
			// numbered 1, 2, 3.
			int segNumber = 1;
			for (int keyIndex = 0; keyIndex < m_fileSpec.getNumKeys(); keyIndex++) {

				BtrieveSegment segment = getKey(offset);
				segment.setSegNumber(segNumber);
				m_fileSpec.addSegment(segment);
				segmentCount++;
				segNumber++;
				offset += 16;

				while (segment.isSegmentedKey()) {
					segment = getKey(offset);
					segment.setSegNumber(segNumber);
					m_fileSpec.addSegment(segment);
					segmentCount++;
					segNumber++;
					offset += 16;
				}
				segNumber = 1;
			}
			m_fileSpec.setNumSegments(segmentCount);

			/*
			 * Code for getting 265 byte long ACS
			 */

			int acsOffset = offset;
			// Collating sequences are read in ACS_LENGTH steps from the end of the segment blocks
			// while the offset is within getRecLength().
			if (acsOffset < m_cursor.getRecLength()) {
				while (acsOffset < m_cursor.getRecLength()) {
					byte[] readBytes = m_cursor.getDBytes(acsOffset, ACS_LENGTH);
					m_fileSpec.addACS(readBytes);
					acsOffset += ACS_LENGTH;
				}
			}

		} catch (PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), status);
		}

		return status;
	}

	/**
	 * Decodes one 16-byte segment block. The local offset changes don't reach the caller, which
	 * adds 16 itself.
	 */
	private BtrieveSegment getKey(int offset) {
		BtrieveSegment segment = new BtrieveSegment();
		segment.setPosition(m_cursor.getDUnsigned2(offset));
		offset += 2;
		segment.setLength(m_cursor.getDUnsigned2(offset));
		offset += 2;
		segment.setFlags(m_cursor.getDInt2(offset));
		offset += 2;
		segment.setUniqueValues(m_cursor.getDInt4(offset));
		offset += 4;
		segment.setExtendedDataType(m_cursor.getDInt1(offset));
		offset += 1;
		segment.setNullValue(m_cursor.getDInt1(offset));
		offset += 1;
		segment.setReserved(m_cursor.getDInt2(offset));
		offset += 2;
		segment.setKeyNumber(m_cursor.getDInt1(offset));
		offset += 1;
		segment.setACSNumber(m_cursor.getDInt1(offset));
		offset += 1;

		return segment;
	}

	/**
	 * Needs m_fileSpec from a previous getFileSpec(). Unless schemaOnly, emits one data element
	 * per record, stepping until a nonzero status.
	 */
	public String toXML(boolean schemaOnly) throws BtrieveException {
		String xml = ""; //NON-NLS-1$

		xml += XMLHelper.startElement(BtrieveParser.FILE_TAG);
		xml += XMLHelper.addAttribute(BtrieveParser.FILE_NAME, m_uri.toString());
		xml += XMLHelper.endAttribute();

		xml += m_fileSpec.toXML();

		// iterate through all the data
		if (!schemaOnly) {
			int recordLength = m_fileSpec.getRecordLength();
			byte[] dataRow = new byte[recordLength];
			int status = stepFirst(dataRow, recordLength);
			if (status == 0) {
				xml += dataRowToXML(dataRow, recordLength);
				while (status == 0) {
					try {
						status = stepNext(dataRow, recordLength);
						if (status == 0) {
							xml += dataRowToXML(dataRow, recordLength);
						}
					} catch (PsqlIOException e) {
						throw new BtrieveException(e.getLocalizedMessage(), -1);
					}
				}
			}
		}

		xml += XMLHelper.endSection(BtrieveParser.FILE_TAG);

		return xml;
	}

	/**
	 * Tagged as DATA_ENCODING_BASE64_GZIP, so the option passed to encodeBytes has to stay
	 * consistent with that tag.
	 */
	private String dataRowToXML(byte[] dataRow, int length) {
		String xml = ""; //NON-NLS-1$
		xml += XMLHelper.startElement(BtrieveParser.DATA_TAG);
		xml += XMLHelper.addAttribute(BtrieveParser.DATA_LENGTH, length);
		xml += XMLHelper.addAttribute(BtrieveParser.DATA_ENCODING, BtrieveParser.DATA_ENCODING_BASE64_GZIP);
		String data = Base64.encodeBytes(dataRow, 0, length, 10);

		xml += XMLHelper.addAttribute(BtrieveParser.DATA_VALUE, data);
		xml += XMLHelper.endElement(BtrieveParser.DATA_TAG);
		return xml;
	}

	/**
	 * toHEX - writes a byte array's contents to a string buffer in hexadecimal format.
	 * @param buffer the byte array to be written to a string
	 * @param spaceDelimited whether or not to place spaces between the hex bytes of text
	 * @param formatted whether or not to format the output (e.g. wrap lines for readability)
	 * @param wrapBytes the maximum number of bytes per line for formatted output
	 * @return a String containing the hexadecimal value of the bytes
	 */
	public String toHEX(byte[] buffer, boolean spaceDelimited, boolean formatted, int wrapBytes) {
		StringBuffer hexBuf = new StringBuffer();

		String temp;

		for (int i = 0; i < buffer.length; i++) {

			if (formatted && i > 0 && i % wrapBytes == 0) {
				hexBuf.append('\r');
			}
			temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				hexBuf.append("0"); //NON-NLS-1$
			}
			hexBuf.append((temp).toUpperCase());
			if (spaceDelimited) {
				hexBuf.append(" "); //NON-NLS-1$
			}
		}
		return hexBuf.toString();
	}
	
	/**
	 * The status is returned rather than thrown; an I/O failure is reported as -1.
	 */
	public int clearOwner() throws BtrieveException {
		try {
			
			return m_cursor.BTRV(30); // Clear Owner
		} catch (PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), -1);
		}
	}
	
	/**
	 * The name goes into both the data and key buffers, each followed by a zero byte not counted
	 * in the sizes. options is passed as the key number.
	 */
	public int setOwner(String str, int options) throws BtrieveException{
		try {			
			m_cursor.setDBytes(0, str.length(), str.getBytes());
			m_cursor.setDInt1(str.length(), (byte) 0);
			m_cursor.setDataSize(str.length());

			m_cursor.setKBytes(0, str.length(), str.getBytes());
			m_cursor.setKInt1(str.length(), (byte) 0);
			m_cursor.setKeySize(str.length());
			m_cursor.setKeyNumber(options);

			return m_cursor.BTRV(29); // Set Owner
		} catch(PsqlIOException e) {
			throw new BtrieveException(e.getLocalizedMessage(), -1);
		}
	}

	/**
	 * toASCII - writes a byte array's contents to a string buffer in ASCII format.
	 * @param buffer the byte array to be written to a string
	 * @param offset not used; conversion always starts at the beginning of the array
	 * @param length the length to convert to ASCII
	 * @param formatted whether or not to format the output (e.g. wrap lines for readability)
	 * @param wrapBytes the maximum number of bytes per line for formatted output
	 * @return a String containing the ASCII value of the bytes
	 */
	public String toASCII(byte[] buffer, int offset, int length, boolean formatted, int wrapBytes) {
		StringBuffer asciiBuf = new StringBuffer();
		
		for (int i = 0; i < length; i++) {
			if (formatted && i > 0 && i % wrapBytes == 0) {
				asciiBuf.append('\r');
			}
			if (buffer[i] == 0) {
				asciiBuf.append((char)0xD8);
			}else if (buffer[i] < 32 || buffer[i] == 127) {
				asciiBuf.append('.');
			} else {
				asciiBuf.append((char) buffer[i]);
			}			
		}

		return asciiBuf.toString();
	}
	
	/**
	 * bytes must hold at least the record length; the status is returned, not thrown.
	 */
	public int insert(byte[] bytes) throws PsqlIOException {
		m_cursor.setDBytes(0, m_fileSpec.getRecordLength(), bytes);
		return m_cursor.BTRV(2); // Insert
	}
	
	/**
	 * -1 moves to the last record; any other value moves to the next one.
	 */
	public byte[] getBytes(int index) throws PsqlIOException {
		if (index == -1)
			m_cursor.BTRV(12); // Get Last
		else
			m_cursor.BTRV(6); // Get Next
		return m_cursor.getDBytes(0, m_fileSpec.getRecordLength());
	}

	/**
	 * A negative offset or length returns an empty array without moving the cursor. Otherwise
	 * index -1 means the first record, and any other index is written as the record address for
	 * Get Direct.
	 */
	public byte[] getBytes(int startOffset, int length, int index) throws PsqlIOException {
		String txt = "";
		
		
		if(startOffset < 0 || length < 0) {
			return txt.getBytes();
		}
		
		if(index == -1) {
			m_cursor.BTRV(33); // Step First
		}
		else {
			m_cursor.setDInt4(0, index);
			m_cursor.BTRV(23); // Get Direct
		}
				
		return m_cursor.getDBytes(startOffset, length);
	}
	
	public String getHEXString(int startOffset, int length, int index) throws PsqlIOException {
		return toHEX(getBytes(startOffset, length, index), true, false, -1);
	}

	/**
	 * Positioning errors are only printed; the value is then read from whatever the data buffer
	 * holds.
	 */
	public String getASCIIString(int extendedType, int offset, int length, int blobRowPosition, int ndpIndex, int index) {
		if(offset < 0 || length < 0) {
			return "";
		}
		try {
			if(index == -1) {
				m_cursor.BTRV(33); // Step First
			}
			else {
				m_cursor.setDInt4(0, index);
				m_cursor.BTRV(23); // Get Direct
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getByteString(extendedType, offset, length, ndpIndex);
	}

	/**
	 * Here index is a record position reached by stepping from the nearer end, not a record
	 * address.
	 */
	public String getByteStringAtPos(int extendedType, int offset, int length, int blobRowPos, int ndpIndex, int index) {

		if(offset < 0 || length < 0) {
			return "";
		}
		try {
			if(index == -1) {
				m_cursor.BTRV(33); // Step First
			} else {
				
				initCursorPosition(index);	
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return getByteString(extendedType, offset, length, ndpIndex);
	}

	/**
	 * Formats one column of the current data buffer by extended type; types without a case give
	 * "". ndpIndex goes to the numeric readers and serves as the bit mask for Bit columns.
	 */
	private String getByteString(int extendedType, int offset, int length, int ndpIndex) {
		String colValue = "";

		switch (extendedType) {
			case -29:
				colValue = "****";	//NON-NLS-1$
				break;
			case -1:
				colValue = "****";	//NON-NLS-1$
				break;
			case 0:
				colValue = (new String(m_cursor.getDBytes(offset, length)));
				break;
			case 1:
				// Lengths 1 and 2 are read exactly, 3 to 4 as four bytes, 5 to 8 as eight; longer
				// lengths leave "".
				if (length == 1) {
					colValue = (m_cursor.getDInt1(offset) + ""); //NON-NLS-1$
				} else if (length == 2) {
					colValue = (m_cursor.getDInt2(offset) + ""); //NON-NLS-1$
				} else if (length <= 4) {
					colValue = (m_cursor.getDInt4(offset) + ""); //NON-NLS-1$
				} else if (length <= 8) {
					colValue = (m_cursor.getDInt8(offset) + ""); //NON-NLS-1$
				}
				break;
			case 2:
				if (length == 4) {
					colValue = Float.toString(m_cursor.getDFloat4(offset));
				} else {
					colValue = Double.toString(m_cursor.getDFloat8(offset));
				}
				break;
			case 3:
				colValue = getDate(offset);
				break;
			case 4:
				colValue = getTime(offset);
				break;
			case 5:
				colValue = String.valueOf(m_cursor.getDDecimalAsBigDecimal(offset, length, ndpIndex));
				break;
			case 6:
				colValue = m_cursor.getDMoney(offset, length) + "";
				break;
			case 7:
				colValue = "" + m_cursor.getDLogical(offset, length, 1); //NON-NLS-1$
				break;
			case 8:
				colValue = m_cursor.getDNumeric(offset, length, ndpIndex) + "";
				break;
			case 9:
				if (length == 4) {
					colValue = Float.toString(m_cursor.getDBFloat4(offset));
				} else {
					colValue = Double.toString(m_cursor.getDBFloat8(offset));
				}
				break;
			case 10:
				colValue = m_cursor.getDLString(offset, length);
				break;
			case 11:
				colValue = m_cursor.getDZString(offset, length);
				break;
			case 12:
				// Note and Lvar values are read starting two bytes past offset.
				colValue = (new String(m_cursor.getDBytes(offset + 2, length)));
				break;
			case 13:
				colValue = (new String(m_cursor.getDBytes(offset + 2, length)));
				break;
			case 14:
				if (length == 1) {
					colValue = m_cursor.getDUnsigned1(offset) + "";
				} else if (length == 2) {
					colValue = m_cursor.getDUnsigned2(offset) + "";
				} else if (length <= 4) {
					colValue = m_cursor.getDUnsigned4(offset) + "";
				} else if (length <= 8) {
					colValue = m_cursor.getDUnsigned8(offset) + "";
				}
				break;
			case 15:
				if (length == 2) {
					colValue = Short.toString(m_cursor.getDInt2(offset));
				} else if (length == 4) {
					colValue = Integer.toString(m_cursor.getDInt4(offset));
				} else {
					colValue = Long.toString(m_cursor.getDInt8(offset));
				}
				break;
			case 16:
				// Reads at least one byte. The result is true when every bit of ndpIndex is set in
				// the first byte: mask 4 with byte 0x06 gives true.
				if (length < 1)
					length = 1;
				byte[] data = m_cursor.getDBytes(offset, length);
				if ((data[0] & ndpIndex) == ndpIndex) {
					colValue = com.altevio.psql.utilities.sqleditor.Messages.SQLDM_TRUE.get();
				} else {
					colValue = com.altevio.psql.utilities.sqleditor.Messages.SQLDM_FALSE.get();
				}
				break;
			case 17:
				if (length <= 4) {
					colValue = "" + m_cursor.getDNumericSTS(offset, length, ndpIndex); //NON-NLS-1$
				} else {
					colValue = "" + m_cursor.getDNumericSTSAsBigDecimal(offset, length, ndpIndex); //NON-NLS-1$
				}
				break;
			case 18:
				if (length <= 4) {
					colValue = "" + m_cursor.getDNumericSA(offset, length, ndpIndex); //NON-NLS-1$
				} else {
					colValue = "" + m_cursor.getDNumericSAAsBigDecimal(offset, length, ndpIndex); //NON-NLS-1$
				}
				break;
			case 19:
				colValue = BigDecimal.valueOf(m_cursor.getDCurrency(offset)).toString();
				break;
			case 30:
				colValue = getDateTime(offset);
				break;
			case 21:
				// The column holds a 4-byte length, then a 4-byte offset into the data buffer. An
				// offset or length outside the buffer leaves the value "".
				int clobLength = (m_cursor.getDInt4(offset));
				int clobOffset = m_cursor.getDInt4(offset + 4);

				if (clobLength > MAX_BLOB_LEN)
					clobLength = MAX_BLOB_LEN;

				try {
					colValue = (new String(m_cursor.getDBytes(clobOffset, clobLength)));
				} catch (ArrayIndexOutOfBoundsException ae) {
				} catch (NegativeArraySizeException ne) {
				}
				break;
			case 98:
				clobLength = (m_cursor.getDInt4(offset));
				clobOffset = m_cursor.getDInt4(offset + 4);

				if (clobLength > MAX_BLOB_LEN)
					clobLength = MAX_BLOB_LEN;

				try {
					colValue = (new String(m_cursor.getDWZString(clobOffset, clobLength)));
				} catch (ArrayIndexOutOfBoundsException ae) {
				} catch (NegativeArraySizeException ne) {
				}
				break;
			case 22:
				int blobLength = (m_cursor.getDInt4(offset));
				int blobOffset = m_cursor.getDInt4(offset + 4);
				// If the read fails the "0x" prefix is lost too, because colValue stays "".
				StringBuffer sb = new StringBuffer("0x");

				if (blobLength > MAX_BLOB_LEN)
					blobLength = MAX_BLOB_LEN;

				try {
					colValue = (sb.append(toHEX(m_cursor.getDBytes(blobOffset, blobLength), false, false, -1)).toString());
				} catch (ArrayIndexOutOfBoundsException ae) {
				} catch (NegativeArraySizeException ne) {
				}
				break;			
			case 25:
				colValue = (m_cursor.getDWString(offset, length));
				break;
			case 23:
				colValue = "****";	//NON-NLS-1$
				break;
			case 26:
				colValue = (m_cursor.getDWZString(offset, length));
				break;
			case 24:
				colValue = (new String(m_cursor.getDBytes(offset, length)));
				break;
			case 20:
				try {
					colValue = getTimeStamp(offset);
				} catch(IllegalArgumentException iae) {
					colValue = "";//NON-NLS-1$
				}
				break;
			case 27:
				colValue = "****";	//NON-NLS-1$
				break;				
		}

		return colValue;
	}

	private String getDateTime(int offset) {
		long num = m_cursor.getDInt4(offset);
		// The second int counts days from 1900-01-01 GMT, and the first is added as milliseconds.
		// Day 1 with 0 gives 1900-01-02 00:00 GMT, before the zone and DST offset in effect now is
		// subtracted.
		long day = m_cursor.getDInt4(offset + 4) * 86400000L;

		try {
			SimpleDateFormat gmtFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SS z"); //NON-NLS-1$
			Date d=gmtFormat.parse("01/01/1900 00:00:00:00 GMT"); //NON-NLS-1$
			day = d.getTime() + day; 

			Calendar cal = Calendar.getInstance();
			long off = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

			day = (day - off) + num;

			Date date = new Date(day);

			return sdf.format(date) + " " + stf.format(date);
		}
		catch (ParseException px) {
			return "****";	//NON-NLS-1$
		} 
	}

	private String getDate(int offset) {
		String dateStr;
		Date date = m_cursor.getDDate(offset);
		// A date equal to this constant shows as 00/00/0000 instead of being formatted.
		if(date.getTime() == -62170135200000L) {
			dateStr = "00/00/0000";
		} else {
			dateStr = sdf.format(date);
		}
		
		return dateStr;
	}
	
	private String getTimeStamp(int offset) {
		String timestampStr;
		Timestamp ts = m_cursor.getDTimestamp(offset);
		// A timestamp or time equal to this constant shows as all zeros instead of being
		// formatted.
		if(ts.getTime() == -62135769600000L) {
			timestampStr = "0000-00-00 00:00:00.0";
		} else {
			timestampStr = ts.toString();
		}
		
		return timestampStr;
	}

	private String getTime(int offset) {
		String timeStr;
		Date date = m_cursor.getDTime(offset);
		if(date.getTime() == -62135769600000L) {
			timeStr = "00:00:00.0";
		} else {
			timeStr = stf.format(date);
		}
		
		return timeStr;	}

	/**
	 * stepFirst - moves to the first record and copies its data.
	 * @param data the byte array to fill with data
	 * @param length the number of bytes to read
	 * @return the Btrieve return status
	 */
	public int stepFirst(byte[] data, int length) {
		int status = 0;
		try {
			status = m_cursor.BTRV(33); // Step First
			byte[] recData = m_cursor.getDBytes(0, length);
			for (int i = 0; i < length; i++) {
				data[i] = recData[i];
			}
		} catch (Throwable e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}

	/**
	 * getDirect - retrieves the record associated with a record address.
	 * @param data the byte array to fill with data
	 * @param length the number of bytes to read
	 * @return the Btrieve return status
	 */
	public int getDirect(byte[] data, int length) {
		if(m_cursor == null) {
			return -1;
		}
		int status = 0;
		try {
			status = m_cursor.BTRV(23);
			byte[] recData = m_cursor.getDBytes(0, length);
			for (int i = 0; i < length; i++) {
				data[i] = recData[i];
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Caches up to CHUNK_SIZE addresses from pos, fewer near the end: with 250 records and pos 200
	 * it caches 50. A pos past the record count makes the size negative; that exception is caught
	 * and 0 returned.
	 */
	private int initPositionList(int pos) {
		int curChunkSize = CHUNK_SIZE;
		int recCount = m_fileSpec.getNumRecords();
		if (pos + curChunkSize > recCount) {
			curChunkSize = recCount - pos;
		}
		
		try {
			positionCache = new Object[curChunkSize];
			
			initCursorPosition(pos + 1);
			// step through the records and cache their addresses

			for (int i = 0; i < curChunkSize; i++) {
				int address = m_cursor.getAddress();				
				positionCache[i] = new Integer(address);
				this.m_cursor.BTRV(24); // Step Next
			}
			return curChunkSize;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * pos is 1-based, and 0 acts like 1. With 1000 records, pos 300 is Step First plus 299 Step
	 * Next calls, and pos 900 is Step Last plus 100 Step Previous calls.
	 */
	private void initCursorPosition(int pos) throws PsqlIOException {
		//get the number of records we have and assess the most efficient way to get to the
		//position (less jumps from top or bottom)
		int recCount = m_fileSpec.getNumRecords();
		if(pos <= (recCount/2)) {
			m_cursor.BTRV(33); // Step First
			//loop through all records to get to our scrollpane position
			for (int i = 1; i < pos; i++) {
				this.m_cursor.BTRV(24); // Step Next
			}
		} else {
			int offset = recCount - pos;			
			m_cursor.BTRV(34); // Step Last
			//loop through all records to get to our scrollpane position
			for (int i = 0; i < offset; i++) {
				this.m_cursor.BTRV(35); // Step Previous
			}
		}
		
	}

	/**
	 * stepNext - moves to the next record and copies its data.
	 * @param data the byte array to fill with data
	 * @param length the number of bytes to read
	 * @return the Btrieve return status
	 */
	public int stepNext(byte[] data, int length) throws PsqlIOException {
		int status = 0;
		int ret =  this.m_cursor.BTRV(24); // Step Next
		byte[] recData = this.m_cursor.getDBytes(0, length);
		for (int i = 0; i < length; i++) {
			data[i] = recData[i];
		}		
		return ret;
	}

	/**
	 * stepPrevious - moves to the previous record and copies its data.
	 * @param data the byte array to fill with data
	 * @param length the number of bytes to read
	 * @return the Btrieve return status
	 */
	public int stepPrevious(byte[] data, int length) throws PsqlIOException {
		int status = 0;
		int ret =  this.m_cursor.BTRV(35); // Step Previous
		byte[] recData = this.m_cursor.getDBytes(0, length);
		for (int i = 0; i < length; i++) {
			data[i] = recData[i];
		}
		return ret;
	}

	/**
	 * stepLast - moves to the last record.
	 * @param data not filled by this method
	 * @param length the number of bytes to read
	 * @return the Btrieve return status
	 */
	public int stepLast(byte[] data, int length) {
		int status = 0;
		try {
			status = this.m_cursor.BTRV(34); // Step Last
			byte[] recData = this.m_cursor.getDBytes(0, length);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return status;
	}

	public boolean isOpen() {
		return m_isOpen;
	}

	/**
	 * Rebuilds m_uri from the two credential values in parms, so later reconnects use the new URI.
	 */
	class LoginAuthenticator implements IAuthenticator {
		
		public void authenticate(Object[] parms) throws DBException {
			m_uri = new DBURI((String)parms[0],m_uri.getHost(), m_uri.getDBName(), (String)parms[1], m_uri.getTable(), m_uri.getDBFile(), m_uri.getFile(), null);
			try {
				database = m_session.connectToDatabase(m_uri.toString());
			} catch(PsqlSecurityException e) { // report a failed login as a LoginException
				throw new LoginException(new DBException(e));
			} catch (PsqlException e) {
				throw new DBException(e);
			}
		}

		public String[] getCredentialIds() {
			return null;
		}

		public String getObjectName() {
			return m_uri.getHost();
		}
	}
	
	/**
	 * Echoes the owner name as '*' while it is typed.
	 */
	private class OwnerNameDialog extends InputDialog {

		public OwnerNameDialog(Shell parentShell, String dialogTitle,
				String dialogMessage, String initialValue,
				IInputValidator validator) {
			super(parentShell, dialogTitle, dialogMessage, initialValue,
					validator);
		}
		
		protected Control createDialogArea(Composite parent) {
			Control c = super.createDialogArea(parent);
			getText().setEchoChar('*');
			return c;
		}
	}

}
