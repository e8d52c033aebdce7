/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code: this class is the stand-in's own file format.
 */
package pervasive.database;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: one data file of the stand-in's own format, shared by every cursor that has it open.
 * All numbers little-endian.
 *
 * <pre>
 * 0  'F','C'            16 u8  duplicate pointers     26 24 bytes owner name
 * 2  u16 format (1)     17 u8  reserved               50 14 bytes zero
 * 4  u32 H = offset of  18 i16 preallocated pages     64 segments, 16 bytes each, laid out as
 *        the first slot 20 u16 number of segments        in Stat (unique-values field unused)
 * 8  u16 record length  22 u16 number of ACS          then ACS blocks, 265 bytes each
 * 10 i16 page size      24 u8  owner mode (0..3)      H  record slots: 1 byte state (1 record,
 * 12 u8  number of keys 25 u8  owner name length         0 free) + record length bytes
 * 13 u8  version byte         (0 = no owner)
 * 14 i16 file flags
 * </pre>
 *
 * A record's address is the file offset of its slot.
 */
final class EngineFile {
	static final int HEADER = 64;
	static final int SEGMENT = 16;
	static final int ACS = 265;
	static final int OWNER_MAX = 24;

	/** Segment flags the stand-in acts on. */
	static final int SEG_DUP = 0x1, SEG_SEGMENTED = 0x10, SEG_ALT = 0x20, SEG_DESC = 0x40, SEG_NOCASE = 0x400;
	/** File flag: the key numbers in the create buffer are kept. */
	static final int SPECIFY_KEY_NUMBERS = 1024;

	/** Status codes (the project's BtrieveError names them). */
	static final int IO_ERROR = 2, FILE_NOT_OPEN = 3, DUPLICATE_KEY = 5, INVALID_KEYNUMBER = 6, POSITION_NOT_SET = 8,
			END_OF_FILE = 9, FILENAME_BAD = 11, FILE_NOT_FOUND = 12, DATALENGTH = 22, PAGE_SIZE = 24,
			NUMBER_OF_KEYS = 26, KEY_POSITION = 27, RECORD_LENGTH = 28, KEY_LENGTH = 29, NOT_OUR_FILE = 30,
			DIRECTORY = 35, INVALID_ADDRESS = 43, ACCESS_DENIED = 46, INVALID_ACS = 48, OWNER_SET = 50,
			INVALID_OWNER = 51, FILE_EXISTS = 59, FILE_IN_USE = 85;

	/** A status-carrying failure inside the stand-in. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status) {
			super("status " + status); //$NON-NLS-1$
			this.status = status;
		}
	}

	private static final Map<String, EngineFile> OPEN = new HashMap<>();

	final File path;
	private final String id;
	private RandomAccessFile raf;
	private int users;
	private SCursor exclusive;
	/** Bumped when the records move (defragment), so cursors drop their positions. */
	int generation;

	int recLen;
	short pageSize;
	int numKeys;
	byte version;
	short flags;
	byte dupPointers;
	byte reserved;
	short prealloc;
	byte[][] segments;
	byte[][] acs;
	int ownerMode;
	byte[] owner;
	int dataStart;

	private EngineFile(File path, String id) {
		this.path = path;
		this.id = id;
	}

	// ------------------------------------------------------------------ open / close

	static synchronized EngineFile acquire(File f, SCursor by, boolean exclusiveOpen) throws Fail {
		if (!f.isFile()) {
			throw new Fail(FILE_NOT_FOUND);
		}
		String id = key(f);
		EngineFile ef = OPEN.get(id);
		if (ef == null) {
			ef = new EngineFile(f, id);
			ef.load();
			OPEN.put(id, ef);
		}
		if (ef.exclusive != null || (exclusiveOpen && ef.users > 0)) {
			throw new Fail(FILE_IN_USE);
		}
		if (exclusiveOpen) {
			ef.exclusive = by;
		}
		ef.users++;
		return ef;
	}

	void release(SCursor by) {
		synchronized (EngineFile.class) {
			if (exclusive == by) {
				exclusive = null;
			}
			if (--users <= 0) {
				OPEN.remove(id);
				closeQuietly();
			}
		}
	}

	private static String key(File f) {
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	private void closeQuietly() {
		try {
			raf.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}

	private void load() throws Fail {
		try {
			raf = new RandomAccessFile(path, "rw"); //$NON-NLS-1$
		} catch (IOException e) {
			try {
				raf = new RandomAccessFile(path, "r"); //$NON-NLS-1$
			} catch (IOException e2) {
				throw new Fail(IO_ERROR);
			}
		}
		try {
			if (raf.length() < HEADER) {
				throw new Fail(NOT_OUR_FILE);
			}
			byte[] head = new byte[HEADER];
			raf.seek(0);
			raf.readFully(head);
			ByteBuffer b = le(head);
			if (head[0] != 'F' || head[1] != 'C' || b.getShort(2) != 1) {
				throw new Fail(NOT_OUR_FILE);
			}
			dataStart = b.getInt(4);
			recLen = b.getShort(8) & 0xffff;
			pageSize = b.getShort(10);
			numKeys = head[12] & 0xff;
			version = head[13];
			flags = b.getShort(14);
			dupPointers = head[16];
			reserved = head[17];
			prealloc = b.getShort(18);
			int nseg = b.getShort(20) & 0xffff;
			int nacs = b.getShort(22) & 0xffff;
			ownerMode = head[24];
			owner = Arrays.copyOfRange(head, 26, 26 + Math.min(head[25] & 0xff, OWNER_MAX));
			if (recLen == 0 || dataStart != HEADER + nseg * SEGMENT + nacs * ACS || raf.length() < dataStart) {
				throw new Fail(NOT_OUR_FILE);
			}
			segments = new byte[nseg][SEGMENT];
			for (byte[] s : segments) {
				raf.readFully(s);
			}
			acs = new byte[nacs][ACS];
			for (byte[] a : acs) {
				raf.readFully(a);
			}
		} catch (IOException e) {
			closeQuietly();
			throw new Fail(IO_ERROR);
		} catch (Fail f) {
			closeQuietly();
			throw f;
		}
	}

	// ------------------------------------------------------------------ create

	/**
	 * Creates a file from a create buffer (the Stat layout: 16-byte header, segments, ACS blocks).
	 */
	static int create(File f, byte[] buf, int len, boolean overwrite) {
		if (len < 16 || len > buf.length) {
			return DATALENGTH;
		}
		ByteBuffer b = le(buf);
		int recLen = b.getShort(0) & 0xffff;
		short pageSize = b.getShort(2);
		int numKeys = buf[4] & 0xff;
		short fileFlags = b.getShort(10);
		if (recLen < 1) {
			return RECORD_LENGTH;
		}
		if (pageSize < 512 || pageSize > 16384 || pageSize % 512 != 0) {
			return PAGE_SIZE;
		}
		if (numKeys > 119) {
			return NUMBER_OF_KEYS;
		}
		List<byte[]> segs = new ArrayList<>();
		int off = 16;
		Set<Integer> keyNumbers = new HashSet<>();
		for (int k = 0; k < numKeys; k++) {
			int keyNumber = -1;
			boolean more = true;
			while (more) {
				if (off + SEGMENT > len) {
					return DATALENGTH;
				}
				byte[] s = Arrays.copyOfRange(buf, off, off + SEGMENT);
				off += SEGMENT;
				ByteBuffer sb = le(s);
				int pos = sb.getShort(0) & 0xffff;
				int slen = sb.getShort(2) & 0xffff;
				int sflags = sb.getShort(4);
				if (slen == 0) {
					return KEY_LENGTH;
				}
				if (pos < 1 || pos + slen - 1 > recLen) {
					return KEY_POSITION;
				}
				if (keyNumber < 0) {
					keyNumber = (fileFlags & SPECIFY_KEY_NUMBERS) != 0 ? s[14] & 0xff : k;
					if (!keyNumbers.add(keyNumber)) {
						return INVALID_KEYNUMBER;
					}
				}
				s[14] = (byte) keyNumber;
				sb.putInt(6, 0);
				segs.add(s);
				more = (sflags & SEG_SEGMENTED) != 0;
			}
		}
		if ((len - off) % ACS != 0) {
			return DATALENGTH;
		}
		int nacs = (len - off) / ACS;
		for (byte[] s : segs) {
			if ((le(s).getShort(4) & SEG_ALT) != 0 && (s[15] & 0xff) >= nacs) {
				return INVALID_ACS;
			}
		}
		if (f.exists() && !overwrite) {
			return FILE_EXISTS;
		}
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory()) {
			return DIRECTORY;
		}
		synchronized (EngineFile.class) {
			if (OPEN.containsKey(key(f))) {
				return FILE_IN_USE;
			}
			byte[] head = new byte[HEADER];
			ByteBuffer h = le(head);
			head[0] = 'F';
			head[1] = 'C';
			h.putShort(2, (short) 1);
			h.putInt(4, HEADER + segs.size() * SEGMENT + nacs * ACS);
			h.putShort(8, (short) recLen);
			h.putShort(10, pageSize);
			head[12] = (byte) numKeys;
			head[13] = buf[5];
			h.putShort(14, fileFlags);
			head[16] = buf[12];
			head[17] = buf[13];
			h.putShort(18, b.getShort(14));
			h.putShort(20, (short) segs.size());
			h.putShort(22, (short) nacs);
			try (RandomAccessFile out = new RandomAccessFile(f, "rw")) { //$NON-NLS-1$
				out.setLength(0);
				out.write(head);
				for (byte[] s : segs) {
					out.write(s);
				}
				out.write(buf, off, len - off);
			} catch (IOException e) {
				return IO_ERROR;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ records

	int slotSize() {
		return 1 + recLen;
	}

	synchronized int slotCount() throws Fail {
		try {
			return (int) ((raf.length() - dataStart) / slotSize());
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
	}

	int address(int slot) {
		return dataStart + slot * slotSize();
	}

	/** The slot at an address, or -1. */
	int slotAt(int address) throws Fail {
		int rel = address - dataStart;
		if (rel < 0 || rel % slotSize() != 0 || rel / slotSize() >= slotCount()) {
			return -1;
		}
		return rel / slotSize();
	}

	/** Slot states, one byte per slot. */
	synchronized byte[] states() throws Fail {
		int n = slotCount();
		byte[] st = new byte[n];
		byte[] one = new byte[1];
		try {
			for (int i = 0; i < n; i++) {
				raf.seek(address(i));
				raf.readFully(one);
				st[i] = one[0];
			}
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
		return st;
	}

	/** The record in a slot, or null for a free slot. */
	synchronized byte[] read(int slot) throws Fail {
		byte[] s = new byte[slotSize()];
		try {
			raf.seek(address(slot));
			raf.readFully(s);
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
		return s[0] == 1 ? Arrays.copyOfRange(s, 1, s.length) : null;
	}

	/** Slots holding records, in physical order. */
	synchronized List<Integer> usedSlots() throws Fail {
		byte[] st = states();
		List<Integer> used = new ArrayList<>();
		for (int i = 0; i < st.length; i++) {
			if (st[i] == 1) {
				used.add(i);
			}
		}
		return used;
	}

	/** Inserts into the first free slot (or a new one at the end); returns the slot. */
	synchronized int insert(byte[] record) throws Fail {
		for (int k = 0; k < numKeys; k++) {
			int[] key = keySegments(k);
			if (key.length == 0 || (segFlags(key[0]) & SEG_DUP) != 0) {
				continue;
			}
			byte[] value = keyValue(k, record);
			for (int slot : usedSlots()) {
				if (Arrays.equals(value, keyValue(k, read(slot)))) {
					throw new Fail(DUPLICATE_KEY);
				}
			}
		}
		byte[] st = states();
		int slot = st.length;
		for (int i = 0; i < st.length; i++) {
			if (st[i] != 1) {
				slot = i;
				break;
			}
		}
		byte[] s = new byte[slotSize()];
		s[0] = 1;
		System.arraycopy(record, 0, s, 1, recLen);
		try {
			raf.seek(address(slot));
			raf.write(s);
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
		return slot;
	}

	/** Rewrites the records, in the given order, with no free slots (defragment). */
	synchronized void rewrite(List<byte[]> records) throws Fail {
		try {
			raf.setLength(dataStart);
			raf.seek(dataStart);
			for (byte[] r : records) {
				raf.write(1);
				raf.write(r, 0, recLen);
			}
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
		generation++;
	}

	synchronized long length() throws Fail {
		try {
			return raf.length();
		} catch (IOException e) {
			throw new Fail(IO_ERROR);
		}
	}

	// ------------------------------------------------------------------ owner

	synchronized void setOwner(byte[] name, int mode) throws Fail {
		writeOwner(name, mode);
	}

	synchronized void clearOwner() throws Fail {
		writeOwner(new byte[0], 0);
	}

	private void writeOwner(byte[] name, int mode) throws Fail {
		byte[] field = new byte[2 + OWNER_MAX];
		field[0] = (byte) mode;
		field[1] = (byte) name.length;
		System.arraycopy(name, 0, field, 2, name.length);
		try {
			raf.seek(24);
			raf.write(field);
		} catch (IOException e) {
			throw new Fail(ACCESS_DENIED);
		}
		owner = name.clone();
		ownerMode = mode;
	}

	boolean hasOwner() {
		return owner.length > 0;
	}

	// ------------------------------------------------------------------ keys

	int segFlags(int seg) {
		return le(segments[seg]).getShort(4);
	}

	/** Indexes into segments of key k, in order; empty when the file has no such key. */
	int[] keySegments(int k) {
		return java.util.stream.IntStream.range(0, segments.length).filter(i -> (segments[i][14] & 0xff) == k)
				.toArray();
	}

	boolean hasKey(int k) {
		return k >= 0 && keySegments(k).length > 0;
	}

	byte[] keyValue(int k, byte[] record) {
		int[] segs = keySegments(k);
		int total = 0;
		for (int s : segs) {
			total += le(segments[s]).getShort(2) & 0xffff;
		}
		byte[] v = new byte[total];
		int at = 0;
		for (int s : segs) {
			ByteBuffer sb = le(segments[s]);
			int pos = (sb.getShort(0) & 0xffff) - 1;
			int len = sb.getShort(2) & 0xffff;
			System.arraycopy(record, pos, v, at, len);
			at += len;
		}
		return v;
	}

	/**
	 * Orders records by key k: segment by segment, integers (types 1, 15) and unsigned (14) by
	 * value, everything else as unsigned bytes; case-insensitive and descending segments honoured.
	 */
	Comparator<byte[]> keyOrder(int k) {
		int[] segs = keySegments(k);
		return (a, b) -> {
			for (int s : segs) {
				ByteBuffer sb = le(segments[s]);
				int pos = (sb.getShort(0) & 0xffff) - 1;
				int len = sb.getShort(2) & 0xffff;
				int fl = sb.getShort(4);
				int type = segments[s][10];
				int c;
				if ((type == 1 || type == 15 || type == 14) && len <= 8) {
					long x = number(a, pos, len, type != 14), y = number(b, pos, len, type != 14);
					c = type == 14 ? Long.compareUnsigned(x, y) : Long.compare(x, y);
				} else {
					c = 0;
					for (int i = 0; i < len && c == 0; i++) {
						int x = a[pos + i] & 0xff, y = b[pos + i] & 0xff;
						if ((fl & SEG_NOCASE) != 0) {
							x = Character.toUpperCase(x);
							y = Character.toUpperCase(y);
						}
						c = Integer.compare(x, y);
					}
				}
				if (c != 0) {
					return (fl & SEG_DESC) != 0 ? -c : c;
				}
			}
			return 0;
		};
	}

	private static long number(byte[] r, int pos, int len, boolean signed) {
		long v = 0;
		for (int i = len - 1; i >= 0; i--) {
			v = (v << 8) | (r[pos + i] & 0xff);
		}
		if (signed && len < 8 && (r[pos + len - 1] & 0x80) != 0) {
			v |= -1L << (8 * len);
		}
		return v;
	}

	/** Used slots in key k order (ties in physical order). */
	List<Integer> slotsInKeyOrder(int k) throws Fail {
		List<Integer> used = usedSlots();
		Map<Integer, byte[]> recs = new HashMap<>();
		for (int s : used) {
			recs.put(s, read(s));
		}
		Comparator<byte[]> order = keyOrder(k);
		used.sort((x, y) -> order.compare(recs.get(x), recs.get(y)));
		return used;
	}

	// ------------------------------------------------------------------ stat

	/** The Stat buffer: header, segments with key numbers and unique-value counts, ACS blocks. */
	synchronized byte[] stat() throws Fail {
		List<Integer> used = usedSlots();
		List<byte[]> recs = new ArrayList<>();
		for (int s : used) {
			recs.add(read(s));
		}
		byte[] out = new byte[16 + segments.length * SEGMENT + acs.length * ACS];
		ByteBuffer b = le(out);
		b.putShort(0, (short) recLen);
		b.putShort(2, pageSize);
		out[4] = (byte) numKeys;
		out[5] = version;
		b.putInt(6, recs.size());
		b.putShort(10, flags);
		out[12] = dupPointers;
		out[13] = reserved;
		b.putShort(14, prealloc);
		int off = 16;
		for (byte[] s : segments) {
			System.arraycopy(s, 0, out, off, SEGMENT);
			Set<String> distinct = new HashSet<>();
			for (byte[] r : recs) {
				distinct.add(new String(keyValue(s[14] & 0xff, r), StandardCharsets.ISO_8859_1));
			}
			b.putInt(off + 6, distinct.size());
			off += SEGMENT;
		}
		for (byte[] a : acs) {
			System.arraycopy(a, 0, out, off, ACS);
			off += ACS;
		}
		return out;
	}

	static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}
}
