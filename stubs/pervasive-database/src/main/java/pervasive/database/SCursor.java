/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code: it works on the stand-in's own files (EngineFile).
 */
package pervasive.database;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in: one position block with its data buffer, key buffer and key number. BTRV(op) runs an
 * operation on them and returns its status:
 * 0 Open (key buffer: URI or path; data buffer: owner name; key number: mode, -2 read-only,
 * -4 exclusive), 1 Close, 2 Insert (record length bytes of the data buffer), 6 Get Next and
 * 12 Get Last (in the order of the current key), 14 Create (data buffer: the spec; key buffer: file
 * name; key number -1: fail with 59 if it exists), 15 Stat, 22 Get Position, 23 Get Direct
 * (address in the data buffer), 24/33/34/35 Step Next/First/Last/Previous (physical order),
 * 29 Set Owner (name in data and key buffer, key number: mode 0..3), 30 Clear Owner,
 * 66 defragmenter (see Defragmenter). Other operations give status 1.
 */
public class SCursor {
	private static final int OP_OPEN = 0, OP_CLOSE = 1, OP_INSERT = 2, OP_GET_NEXT = 6, OP_GET_LAST = 12,
			OP_CREATE = 14, OP_STAT = 15, OP_GET_POSITION = 22, OP_GET_DIRECT = 23, OP_STEP_NEXT = 24,
			OP_SET_OWNER = 29, OP_CLEAR_OWNER = 30, OP_STEP_FIRST = 33, OP_STEP_LAST = 34, OP_STEP_PREVIOUS = 35,
			OP_DEFRAG = 66;
	private static final int INVALID_FUNCTION = 1;

	private final Database database;
	private final byte[] data;
	private int dataSize;
	private int recLength;
	private byte[] key = new byte[255];
	private int keySize;
	private int keyNumber;
	private boolean closed;

	private EngineFile file;
	private boolean readOnly;
	private boolean ownerAccess;
	private int current = -1;
	private int generation;

	SCursor(Database database, int dataBufferSize) {
		this.database = database;
		this.data = new byte[dataBufferSize];
	}

	public Database getDatabase() {
		return database;
	}

	Charset charset() {
		return Charset.forName(database.getCharsetName());
	}

	/** Closes the file this position block has open and makes the cursor unusable. */
	public synchronized void close() {
		if (file != null) {
			file.release(this);
			file = null;
		}
		closed = true;
	}

	public int BTRV(int op, int keyNumber) throws PsqlIOException {
		setKeyNumber(keyNumber);
		return BTRV(op);
	}

	public synchronized int BTRV(int op) throws PsqlIOException {
		if (closed) {
			throw new PsqlInvalidObjectException("cursor closed"); //$NON-NLS-1$
		}
		try {
			switch (op) {
			case OP_OPEN:
				return open();
			case OP_CREATE:
				return create();
			case OP_DEFRAG:
				return Defragmenter.operate(this, keyNumber);
			default:
				break;
			}
			if (op != OP_CLOSE && op != OP_INSERT && op != OP_GET_NEXT && op != OP_GET_LAST && op != OP_STAT
					&& op != OP_GET_POSITION && op != OP_GET_DIRECT && op != OP_STEP_NEXT && op != OP_SET_OWNER
					&& op != OP_CLEAR_OWNER && op != OP_STEP_FIRST && op != OP_STEP_LAST && op != OP_STEP_PREVIOUS) {
				return INVALID_FUNCTION;
			}
			if (file == null) {
				return EngineFile.FILE_NOT_OPEN;
			}
			if (generation != file.generation) {
				current = -1;
				generation = file.generation;
			}
			switch (op) {
			case OP_CLOSE:
				file.release(this);
				file = null;
				return 0;
			case OP_INSERT:
				return insert();
			case OP_GET_NEXT:
			case OP_GET_LAST:
				return getByKey(op);
			case OP_STAT:
				return stat();
			case OP_GET_POSITION:
				if (current < 0) {
					return EngineFile.POSITION_NOT_SET;
				}
				EngineFile.le(data).putInt(0, file.address(current));
				recLength = 4;
				return 0;
			case OP_GET_DIRECT:
				return getDirect();
			case OP_SET_OWNER:
				return setOwner();
			case OP_CLEAR_OWNER:
				if (!file.hasOwner()) {
					return 0;
				}
				if (!ownerAccess) {
					return EngineFile.INVALID_OWNER;
				}
				file.clearOwner();
				return 0;
			default:
				return step(op);
			}
		} catch (EngineFile.Fail f) {
			return f.status;
		}
	}

	// ------------------------------------------------------------------ operations

	private int open() throws EngineFile.Fail {
		File f = database.resolve(keyText(charset()));
		if (f == null) {
			return EngineFile.FILENAME_BAD;
		}
		EngineFile ef = EngineFile.acquire(f, this, keyNumber == -4);
		byte[] given = zeroTerminated(data, Math.min(dataSize, data.length));
		boolean ro = keyNumber == -2;
		boolean ownerOk = true;
		if (ef.hasOwner()) {
			ownerOk = Arrays.equals(given, ef.owner);
			if (!ownerOk) {
				if (given.length == 0 && (ef.ownerMode == 1 || ef.ownerMode == 3)) {
					ro = true;
				} else {
					ef.release(this);
					return EngineFile.INVALID_OWNER;
				}
			}
		}
		if (file != null) {
			file.release(this);
		}
		file = ef;
		generation = ef.generation;
		readOnly = ro;
		ownerAccess = ownerOk;
		current = -1;
		return 0;
	}

	private int create() {
		String name = new String(zeroTerminated(key, Math.min(keySize, key.length)), charset());
		File f = database.resolveNew(name);
		if (f == null) {
			return EngineFile.FILENAME_BAD;
		}
		return EngineFile.create(f, data, dataSize, keyNumber != -1);
	}

	private int insert() throws EngineFile.Fail {
		if (readOnly) {
			return EngineFile.ACCESS_DENIED;
		}
		if (data.length < file.recLen) {
			return EngineFile.DATALENGTH;
		}
		current = file.insert(Arrays.copyOf(data, file.recLen));
		recLength = file.recLen;
		return 0;
	}

	private int stat() throws EngineFile.Fail {
		byte[] s = file.stat();
		if (s.length > data.length) {
			return EngineFile.DATALENGTH;
		}
		System.arraycopy(s, 0, data, 0, s.length);
		recLength = s.length;
		return 0;
	}

	private int getDirect() throws EngineFile.Fail {
		int slot = file.slotAt(EngineFile.le(data).getInt(0));
		byte[] rec = slot < 0 ? null : file.read(slot);
		if (rec == null) {
			return EngineFile.INVALID_ADDRESS;
		}
		return deliver(slot, rec);
	}

	private int step(int op) throws EngineFile.Fail {
		List<Integer> used = file.usedSlots();
		int at = used.indexOf(current);
		int next;
		switch (op) {
		case OP_STEP_FIRST:
			next = 0;
			break;
		case OP_STEP_LAST:
			next = used.size() - 1;
			break;
		default:
			if (at < 0) {
				return EngineFile.POSITION_NOT_SET;
			}
			next = op == OP_STEP_NEXT ? at + 1 : at - 1;
		}
		if (next < 0 || next >= used.size()) {
			return EngineFile.END_OF_FILE;
		}
		int slot = used.get(next);
		return deliver(slot, file.read(slot));
	}

	private int getByKey(int op) throws EngineFile.Fail {
		if (!file.hasKey(keyNumber)) {
			return EngineFile.INVALID_KEYNUMBER;
		}
		List<Integer> order = file.slotsInKeyOrder(keyNumber);
		int next;
		if (op == OP_GET_LAST) {
			next = order.size() - 1;
		} else {
			int at = order.indexOf(current);
			if (at < 0) {
				return EngineFile.POSITION_NOT_SET;
			}
			next = at + 1;
		}
		if (next < 0 || next >= order.size()) {
			return EngineFile.END_OF_FILE;
		}
		int slot = order.get(next);
		byte[] rec = file.read(slot);
		byte[] k = file.keyValue(keyNumber, rec);
		ensureKey(k.length);
		System.arraycopy(k, 0, key, 0, k.length);
		return deliver(slot, rec);
	}

	private int deliver(int slot, byte[] rec) {
		if (data.length < rec.length) {
			return EngineFile.DATALENGTH;
		}
		System.arraycopy(rec, 0, data, 0, rec.length);
		recLength = rec.length;
		current = slot;
		return 0;
	}

	private int setOwner() throws EngineFile.Fail {
		byte[] name = zeroTerminated(data, Math.min(dataSize, data.length));
		byte[] check = zeroTerminated(key, Math.min(keySize, key.length));
		if (file.hasOwner()) {
			return EngineFile.OWNER_SET;
		}
		if (name.length == 0 || name.length > EngineFile.OWNER_MAX || !Arrays.equals(name, check)) {
			return EngineFile.INVALID_OWNER;
		}
		if (keyNumber < 0 || keyNumber > 3) {
			return EngineFile.INVALID_KEYNUMBER;
		}
		if (readOnly) {
			return EngineFile.ACCESS_DENIED;
		}
		file.setOwner(name, keyNumber);
		ownerAccess = true;
		return 0;
	}

	/** The key buffer up to its size or its first zero byte. */
	String keyText(Charset cs) {
		return new String(zeroTerminated(key, Math.min(keySize, key.length)), cs);
	}

	/** Data buffer capacity, for operations outside this class. */
	byte[] dataBuffer() {
		return data;
	}

	void setResultLength(int length) {
		recLength = length;
	}

	private static byte[] zeroTerminated(byte[] b, int len) {
		int n = 0;
		while (n < len && b[n] != 0) {
			n++;
		}
		return Arrays.copyOf(b, n);
	}

	/**
	 * The record address of the current record (what Get Position returns), without touching the
	 * data buffer.
	 */
	public synchronized int getAddress() throws PsqlOperationException {
		if (file == null) {
			throw new PsqlOperationException(OP_GET_POSITION, EngineFile.FILE_NOT_OPEN);
		}
		if (generation != file.generation || current < 0) {
			throw new PsqlOperationException(OP_GET_POSITION, EngineFile.POSITION_NOT_SET);
		}
		return file.address(current);
	}

	/** Length of the data the last operation returned. */
	public int getRecLength() {
		return recLength;
	}

	// ------------------------------------------------------------------ buffers in

	public void setDataSize(int size) {
		dataSize = size;
	}

	public void setDInt1(int offset, byte value) {
		data[offset] = value;
	}

	public void setDInt2(int offset, short value) {
		EngineFile.le(data).putShort(offset, value);
	}

	public void setDInt4(int offset, int value) {
		EngineFile.le(data).putInt(offset, value);
	}

	public void setDUnsigned2(int offset, int value) {
		EngineFile.le(data).putShort(offset, (short) value);
	}

	public void setDBytes(int offset, int length, byte[] value) {
		System.arraycopy(value, 0, data, offset, length);
	}

	public void setKeyNumber(int keyNumber) {
		this.keyNumber = keyNumber;
	}

	public void setKeySize(int size) {
		ensureKey(size);
		keySize = size;
	}

	public void setKBytes(int offset, int length, byte[] value) {
		ensureKey(offset + length);
		System.arraycopy(value, 0, key, offset, length);
	}

	public void setKInt1(int offset, byte value) {
		ensureKey(offset + 1);
		key[offset] = value;
	}

	/** Writes the text (in the database charset) and a zero byte; the key size becomes offset + length. */
	public void setKString(int offset, int length, String value) {
		byte[] b = value.getBytes(charset());
		ensureKey(offset + length + 1);
		Arrays.fill(key, offset, offset + length + 1, (byte) 0);
		System.arraycopy(b, 0, key, offset, Math.min(length, b.length));
		keySize = offset + length;
	}

	private void ensureKey(int size) {
		if (size > key.length) {
			key = Arrays.copyOf(key, Math.max(size, key.length * 2));
		}
	}

	// ------------------------------------------------------------------ buffers out

	public byte getDInt1(int offset) {
		return data[offset];
	}

	public short getDInt2(int offset) {
		return EngineFile.le(data).getShort(offset);
	}

	public int getDInt4(int offset) {
		return EngineFile.le(data).getInt(offset);
	}

	public long getDInt8(int offset) {
		return EngineFile.le(data).getLong(offset);
	}

	public int getDUnsigned1(int offset) {
		return data[offset] & 0xff;
	}

	public int getDUnsigned2(int offset) {
		return getDInt2(offset) & 0xffff;
	}

	public long getDUnsigned4(int offset) {
		return getDInt4(offset) & 0xffffffffL;
	}

	public BigInteger getDUnsigned8(int offset) {
		return new BigInteger(1, reversed(offset, 8));
	}

	public byte[] getDBytes(int offset, int length) {
		byte[] b = new byte[length];
		System.arraycopy(data, offset, b, 0, length);
		return b;
	}

	public float getDFloat4(int offset) {
		return EngineFile.le(data).getFloat(offset);
	}

	public double getDFloat8(int offset) {
		return EngineFile.le(data).getDouble(offset);
	}

	/** Microsoft binary format single: exponent in the last byte (bias 129 against IEEE's 127 + 1.m). */
	public float getDBFloat4(int offset) {
		int exp = data[offset + 3] & 0xff;
		if (exp == 0) {
			return 0f;
		}
		int sign = data[offset + 2] & 0x80;
		int mant = getDInt4(offset) & 0x7fffff;
		return Float.intBitsToFloat((sign << 24) | ((exp - 2) << 23) | mant);
	}

	/** Microsoft binary format double: exponent in the last byte, 55-bit mantissa. */
	public double getDBFloat8(int offset) {
		int exp = data[offset + 7] & 0xff;
		if (exp == 0) {
			return 0d;
		}
		long sign = data[offset + 6] & 0x80L;
		long mant = getDInt8(offset) & 0x7fffffffffffffL;
		return Double.longBitsToDouble((sign << 56) | ((long) (exp - 129 + 1023) << 52) | (mant >>> 3));
	}

	/** Packed decimal: two digits a byte, the last half-byte the sign (0xD or 0xB negative). */
	public BigDecimal getDDecimalAsBigDecimal(int offset, int length, int scale) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int b = data[offset + i] & 0xff;
			digits.append(b >> 4);
			if (i < length - 1) {
				digits.append(b & 0xf);
			}
		}
		int sign = data[offset + length - 1] & 0xf;
		BigDecimal v = new BigDecimal(new BigInteger(digits.toString()), scale);
		return sign == 0xD || sign == 0xB ? v.negate() : v;
	}

	/** Money: packed decimal with two decimal places. */
	public BigDecimal getDMoney(int offset, int length) {
		return getDDecimalAsBigDecimal(offset, length, 2);
	}

	/** Logical: true when the 1- or 2-byte value is not zero (the third argument is not used). */
	public boolean getDLogical(int offset, int length, int format) {
		return length >= 2 ? getDInt2(offset) != 0 : data[offset] != 0;
	}

	/**
	 * Numeric: ASCII digits, the sign over-punched on the last one ('{', 'A'..'I' positive,
	 * '}', 'J'..'R' negative, plain digits positive).
	 */
	public BigDecimal getDNumeric(int offset, int length, int scale) {
		return ascii(offset, length, scale, "{ABCDEFGHI", "}JKLMNOPQR", false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Numeric with a trailing separate sign byte ('+' or '-'). */
	public double getDNumericSTS(int offset, int length, int scale) {
		return getDNumericSTSAsBigDecimal(offset, length, scale).doubleValue();
	}

	public BigDecimal getDNumericSTSAsBigDecimal(int offset, int length, int scale) {
		BigDecimal v = ascii(offset, length - 1, scale, "", "", false); //$NON-NLS-1$ //$NON-NLS-2$
		return data[offset + length - 1] == '-' ? v.negate() : v;
	}

	/** Numeric signed ASCII: the last digit is '0'..'9' when positive, 'p'..'y' when negative. */
	public double getDNumericSA(int offset, int length, int scale) {
		return getDNumericSAAsBigDecimal(offset, length, scale).doubleValue();
	}

	public BigDecimal getDNumericSAAsBigDecimal(int offset, int length, int scale) {
		return ascii(offset, length, scale, "", "pqrstuvwxy", true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private BigDecimal ascii(int offset, int length, int scale, String pos, String neg, boolean lowerOnly) {
		StringBuilder digits = new StringBuilder();
		boolean negative = false;
		for (int i = 0; i < length; i++) {
			char c = (char) (data[offset + i] & 0xff);
			if (i == length - 1 && pos.indexOf(c) >= 0) {
				c = (char) ('0' + pos.indexOf(c));
			} else if (i == length - 1 && neg.indexOf(c) >= 0) {
				c = (char) ('0' + neg.indexOf(c));
				negative = true;
			}
			digits.append(c >= '0' && c <= '9' ? c : '0');
		}
		if (digits.length() == 0) {
			digits.append('0');
		}
		BigDecimal v = new BigDecimal(new BigInteger(digits.toString()), scale);
		return negative ? v.negate() : v;
	}

	/** Currency: 8-byte integer with four implied decimal places. */
	public double getDCurrency(int offset) {
		return getDInt8(offset) / 10000.0;
	}

	/** Lstring: a length byte, then the text. */
	public String getDLString(int offset, int length) {
		int n = Math.min(data[offset] & 0xff, length - 1);
		return new String(data, offset + 1, Math.max(n, 0), charset());
	}

	/** Zstring: text up to the first zero byte. */
	public String getDZString(int offset, int length) {
		return new String(zeroTerminated(Arrays.copyOfRange(data, offset, offset + length), length), charset());
	}

	/** Wstring: UTF-16LE text over the whole length, trailing zero characters dropped. */
	public String getDWString(int offset, int length) {
		String s = new String(data, offset, length - length % 2, StandardCharsets.UTF_16LE);
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == 0) {
			end--;
		}
		return s.substring(0, end);
	}

	/** Wzstring: UTF-16LE text up to the first zero character. */
	public String getDWZString(int offset, int length) {
		String s = new String(data, offset, length - length % 2, StandardCharsets.UTF_16LE);
		int z = s.indexOf('\0');
		return z < 0 ? s : s.substring(0, z);
	}

	/** Date: day, month (one byte each), year (2 bytes), as local midnight (lenient calendar). */
	public Date getDDate(int offset) {
		Calendar cal = new GregorianCalendar();
		cal.clear();
		cal.set(getDUnsigned2(offset + 2), data[offset + 1] - 1, data[offset]);
		return cal.getTime();
	}

	/** Time: hundredths, seconds, minutes, hours (one byte each), on 0001-01-01 UTC. */
	public Date getDTime(int offset) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		cal.clear();
		cal.set(1, Calendar.JANUARY, 1, data[offset + 3], data[offset + 2], data[offset + 1]);
		cal.set(Calendar.MILLISECOND, data[offset] * 10);
		return cal.getTime();
	}

	/** Timestamp: unsigned 8-byte count of 100 ns units since 0001-01-01 00:00 UTC. */
	public Timestamp getDTimestamp(int offset) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		cal.clear();
		cal.set(1, Calendar.JANUARY, 1);
		BigInteger units = getDUnsigned8(offset);
		return new Timestamp(cal.getTimeInMillis() + units.divide(BigInteger.valueOf(10000)).longValue());
	}

	private byte[] reversed(int offset, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = data[offset + length - 1 - i];
		}
		return b;
	}
}
