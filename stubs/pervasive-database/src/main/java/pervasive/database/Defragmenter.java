/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code: it works on the stand-in's own files (EngineFile).
 */
package pervasive.database;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: operation 66 on a cursor whose key buffer names a file (URI or path). Key number:
 * 0 start a defragmentation (status 59 while one runs for the file), 1 progress, 2 cancel (status
 * 1 once the run commits or has ended: it can no longer be stopped), 3 analyze. Defragmenting
 * rewrites the records in key 0 order (physical order without keys) with no free slots, on a
 * thread of its own.
 *
 * <pre>
 * Progress (32 bytes): 0 u16 state (0 none, 1 running, 2 finished, 3 commit pending (the
 *   stand-in commits at once, so never), 4 committing, 5 cancelled, 6 failed), 2 u16 percent done, 4 u16 status of the run,
 *   6 u8 cancel requested, 7 u8 number of keys, 8 i32 records done, 12 i32 records in all,
 *   16 i64 start and 24 i64 end (ms since 1970; end 0 while it runs).
 * Analysis (16 x u32), pages of the file's page size holding whole record slots:
 *   0 pages holding records, 1 pages of the file, 2/3 file size low/high, 4 average run length,
 *   5 runs of pages read in physical order when walking key 0, 6 pages in such runs,
 *   7 percent of pages out of order, 8 average hole (run of free slots) bytes, 9 holes,
 *   10 hole bytes, 11 percent unused, 12 average fragment (run of records between holes) bytes,
 *   13 fragments, 14 fragment bytes, 15 percent fragmented.
 * </pre>
 */
final class Defragmenter {
	private static final int START = 0, PROGRESS = 1, CANCEL = 2, ANALYZE = 3;
	private static final int RUNNING = 1, FINISHED = 2, COMMITTING = 4,
			CANCELLED = 5, FAILED = 6;
	private static final int INVALID_FUNCTION = 1;

	private static final Map<String, Defragmenter> RUNS = new HashMap<>();

	private final EngineFile file;
	private volatile int state = RUNNING;
	private volatile int status;
	private volatile boolean cancel;
	private volatile int done;
	private volatile int total;
	private final long start = System.currentTimeMillis();
	private volatile long end;

	private Defragmenter(EngineFile file) {
		this.file = file;
	}

	static int operate(SCursor cursor, int key) throws EngineFile.Fail {
		File f = cursor.getDatabase().resolve(cursor.keyText(cursor.charset()));
		if (f == null) {
			return EngineFile.FILENAME_BAD;
		}
		String id;
		try {
			id = f.getCanonicalPath();
		} catch (IOException e) {
			id = f.getAbsolutePath();
		}
		synchronized (RUNS) {
			Defragmenter run = RUNS.get(id);
			switch (key) {
			case START:
				if (run != null && run.end == 0) {
					return EngineFile.FILE_EXISTS;
				}
				run = new Defragmenter(EngineFile.acquire(f, null, false));
				RUNS.put(id, run);
				Thread t = new Thread(run::defragment, "defragment " + f.getName()); //$NON-NLS-1$
				t.setDaemon(true);
				t.start();
				return 0;
			case PROGRESS:
				return progress(cursor, run);
			case CANCEL:
				if (run == null) {
					return 0;
				}
				synchronized (run) {
					if (run.state != RUNNING) {
						return INVALID_FUNCTION;
					}
					run.cancel = true;
				}
				return 0;
			case ANALYZE:
				EngineFile ef = EngineFile.acquire(f, null, false);
				try {
					return analyze(cursor, ef);
				} finally {
					ef.release(null);
				}
			default:
				return INVALID_FUNCTION;
			}
		}
	}

	private static int progress(SCursor cursor, Defragmenter run) {
		byte[] data = cursor.dataBuffer();
		if (data.length < 32) {
			return EngineFile.DATALENGTH;
		}
		ByteBuffer b = EngineFile.le(data);
		for (int i = 0; i < 32; i++) {
			data[i] = 0;
		}
		if (run != null) {
			b.putShort(0, (short) run.state);
			b.putShort(2, (short) (run.total == 0 ? (run.end != 0 ? 100 : 0) : 100L * run.done / run.total));
			b.putShort(4, (short) run.status);
			data[6] = (byte) (run.cancel ? 1 : 0);
			data[7] = (byte) run.file.numKeys;
			b.putInt(8, run.done);
			b.putInt(12, run.total);
			b.putLong(16, run.start);
			b.putLong(24, run.end);
		}
		cursor.setResultLength(32);
		return 0;
	}

	private void defragment() {
		try {
			List<Integer> order = file.hasKey(0) ? file.slotsInKeyOrder(0) : file.usedSlots();
			total = order.size();
			List<byte[]> records = new ArrayList<>();
			for (int slot : order) {
				if (cancel) {
					break;
				}
				records.add(file.read(slot));
				done++;
			}
			synchronized (this) {
				if (cancel) {
					state = CANCELLED;
					return;
				}
				state = COMMITTING;
			}
			file.rewrite(records);
			state = FINISHED;
		} catch (EngineFile.Fail f) {
			status = f.status;
			state = FAILED;
		} catch (RuntimeException e) {
			status = EngineFile.IO_ERROR;
			state = FAILED;
		} finally {
			file.release(null);
			end = System.currentTimeMillis();
		}
	}

	private static int analyze(SCursor cursor, EngineFile ef) throws EngineFile.Fail {
		byte[] data = cursor.dataBuffer();
		if (data.length < 64) {
			return EngineFile.DATALENGTH;
		}
		int slotSize = ef.slotSize();
		int perPage = Math.max(1, ef.pageSize / slotSize);
		byte[] states = ef.states();
		int slots = states.length;
		long fileSize = ef.length();
		long filePages = (fileSize + ef.pageSize - 1) / ef.pageSize;

		int activePages = 0;
		for (int p = 0; p * perPage < slots; p++) {
			for (int s = p * perPage; s < Math.min(slots, (p + 1) * perPage); s++) {
				if (states[s] == 1) {
					activePages++;
					break;
				}
			}
		}

		List<Integer> order = ef.hasKey(0) ? ef.slotsInKeyOrder(0) : ef.usedSlots();
		List<Integer> visits = new ArrayList<>();
		for (int slot : order) {
			int page = slot / perPage;
			if (visits.isEmpty() || visits.get(visits.size() - 1) != page) {
				visits.add(page);
			}
		}
		int runs = 0;
		int inOrder = 0;
		for (int i = 0; i < visits.size(); i++) {
			if (i > 0 && visits.get(i) == visits.get(i - 1) + 1) {
				inOrder++;
			} else {
				runs++;
				if (i == 0) {
					inOrder++;
				}
			}
		}

		int holes = 0, free = 0, usedRuns = 0, used = 0;
		for (int s = 0; s < slots; s++) {
			boolean isUsed = states[s] == 1;
			boolean startsRun = s == 0 || (states[s - 1] == 1) != isUsed;
			if (isUsed) {
				used++;
				usedRuns += startsRun ? 1 : 0;
			} else {
				free++;
				holes += startsRun ? 1 : 0;
			}
		}
		long holeBytes = (long) free * slotSize;
		int fragments = usedRuns > 1 ? usedRuns : 0;
		long fragmentBytes = fragments > 0 ? (long) used * slotSize : 0;

		long[] v = new long[16];
		v[0] = activePages;
		v[1] = filePages;
		v[2] = fileSize & 0xffffffffL;
		v[3] = fileSize >>> 32;
		v[4] = runs == 0 ? 0 : visits.size() / runs;
		v[5] = runs;
		v[6] = inOrder;
		v[7] = visits.isEmpty() ? 0 : 100L * (visits.size() - inOrder) / visits.size();
		v[8] = holes == 0 ? 0 : holeBytes / holes;
		v[9] = holes;
		v[10] = holeBytes;
		v[11] = slots == 0 ? 0 : 100L * free / slots;
		v[12] = fragments == 0 ? 0 : fragmentBytes / fragments;
		v[13] = fragments;
		v[14] = fragmentBytes;
		v[15] = usedRuns > 1 ? 100L * (usedRuns - 1) / usedRuns : 0;
		ByteBuffer b = EngineFile.le(data);
		for (int i = 0; i < v.length; i++) {
			b.putInt(4 * i, (int) v[i]);
		}
		cursor.setResultLength(64);
		return 0;
	}
}
