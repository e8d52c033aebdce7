/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: a connection to one database; it resolves file names against the database's
 * directories and hands out cursors.
 */
public class Database {
	private final String host;
	private final String name;
	private final List<File> directories;
	private boolean closed;

	Database(String host, String name, List<File> directories) {
		this.host = host;
		this.name = name;
		this.directories = directories == null ? Collections.emptyList() : directories;
	}

	public synchronized SCursor createSCursor(int dataBufferSize) {
		if (closed) {
			throw new PsqlInvalidObjectException("database " + name + " on " + host + " closed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return new SCursor(this, dataBufferSize);
	}

	/** No new cursors after this; cursors made before keep their files. */
	public synchronized void close() {
		closed = true;
	}

	public String getCharsetName() {
		return "UTF-8"; //$NON-NLS-1$
	}

	/**
	 * The file a key buffer names: a URI (its file, else its dbfile) or a plain path. dbfile and
	 * relative paths are looked up in the database's directories; null when nothing is named.
	 */
	File resolve(String keyText) {
		DBURI u = DBURI.parse(keyText);
		String path = keyText;
		if (u != null) {
			path = u.getFile() != null ? u.getFile() : u.getDBFile();
		}
		if (path == null || path.isEmpty()) {
			return null;
		}
		File f = new File(path);
		if (f.isAbsolute()) {
			return f;
		}
		for (File dir : directories) {
			File candidate = new File(dir, path);
			if (candidate.exists()) {
				return candidate;
			}
		}
		return directories.isEmpty() ? f.getAbsoluteFile() : new File(directories.get(0), path);
	}

	/** Where a new file of this name goes: absolute as it is, else in the first directory. */
	File resolveNew(String path) {
		if (path.isEmpty()) {
			return null;
		}
		File f = new File(path);
		if (f.isAbsolute() || directories.isEmpty()) {
			return f.getAbsoluteFile();
		}
		return new File(directories.get(0), path);
	}
}
