/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

import java.util.List;

/**
 * Stand-in: a session with the engine on this machine.
 */
public class Session {
	private boolean closed;

	Session() {
	}

	/**
	 * Connects to the database a URI names (see DBURI). The host must be this machine; the
	 * database, when named, must be in the engine's list (EngineHome). No database asks for a
	 * login in this stand-in.
	 */
	public synchronized Database connectToDatabase(String uri) throws PsqlException {
		if (closed) {
			throw new PsqlIOException("session closed", 95); //$NON-NLS-1$
		}
		DBURI u = DBURI.parse(uri);
		if (u == null) {
			throw new PsqlException("not a database URI: " + uri, EngineFile.FILENAME_BAD); //$NON-NLS-1$
		}
		if (!EngineHome.isLocal(u.getHost())) {
			throw new PsqlIOException("no engine on host " + u.getHost(), 96); //$NON-NLS-1$
		}
		List<java.io.File> dirs = null;
		if (!u.getDBName().isEmpty()) {
			dirs = EngineHome.directories(u.getDBName());
			if (dirs == null) {
				throw new PsqlException("unknown database " + u.getDBName() + " (not in " //$NON-NLS-1$ //$NON-NLS-2$
						+ new java.io.File(EngineHome.home(), "databases") + ")", EngineFile.FILE_NOT_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return new Database(u.getHost(), u.getDBName(), dirs);
	}

	public synchronized void close() {
		closed = true;
	}
}
