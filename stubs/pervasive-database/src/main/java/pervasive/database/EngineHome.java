/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: where the engine's state lives and what it knows of its databases. The home is the
 * system property engine.standin.home, else the environment variable ENGINE_STANDIN_HOME, else
 * ~/.engine-standin. The file "databases" there lists one database a line:
 * {@code name, dictionary directory, data directories separated by ';', ...} separated by tabs (further fields are not
 * read here); without data directories the dictionary directory is the data directory.
 */
final class EngineHome {

	private EngineHome() {
	}

	static File home() {
		String h = System.getProperty("engine.standin.home"); //$NON-NLS-1$
		if (h == null || h.isEmpty()) {
			h = System.getenv("ENGINE_STANDIN_HOME"); //$NON-NLS-1$
		}
		if (h == null || h.isEmpty()) {
			h = new File(System.getProperty("user.home"), ".engine-standin").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new File(h);
	}

	/**
	 * The directories of a database, dictionary directory last; null when the database is not
	 * listed.
	 */
	static List<File> directories(String dbName) throws PsqlException {
		File list = new File(home(), "databases"); //$NON-NLS-1$
		if (!list.isFile()) {
			return null;
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new PsqlIOException("cannot read " + list + ": " + e.getMessage(), EngineFile.IO_ERROR); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String line : lines) {
			String[] f = line.split("\t", -1); //$NON-NLS-1$
			if (f.length < 2 || !f[0].trim().equalsIgnoreCase(dbName)) {
				continue;
			}
			List<File> dirs = new ArrayList<>();
			if (f.length > 2) {
				for (String d : f[2].split(";")) { //$NON-NLS-1$
					if (!d.trim().isEmpty()) {
						dirs.add(new File(d.trim()));
					}
				}
			}
			if (!f[1].trim().isEmpty()) {
				dirs.add(new File(f[1].trim()));
			}
			return dirs;
		}
		return null;
	}

	/** True when the name is this machine's: a loopback name or one of its own addresses. */
	static boolean isLocal(String host) {
		if (host == null || host.isEmpty()) {
			return true;
		}
		try {
			for (InetAddress a : InetAddress.getAllByName(host)) {
				if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null) {
					return true;
				}
			}
		} catch (IOException e) {
			// unknown name: not this machine
		}
		return false;
	}
}
