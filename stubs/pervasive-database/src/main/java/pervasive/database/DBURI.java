/*
 * Stand-in for the engine's Java record API (package pervasive.database), written from the
 * project's callers. Not the engine's code.
 */
package pervasive.database;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in: names a server, a database on it and optionally a file or table in that database.
 * Text form (the connect string and the key buffer of Open):
 * {@code btrv://[user@]host/[db][?dbfile=name][&file=path][&table=name][&pwd=password][&extra]}.
 * dbfile is relative to the database's data paths, file is a path on the server. Values are
 * %-escaped where they hold the separators; toEscapedString() escapes non-ASCII text too.
 */
public class DBURI {
	private static final String SCHEME = "btrv://"; //$NON-NLS-1$

	private final String user;
	private final String host;
	private final String dbName;
	private final String password;
	private final String table;
	private final String dbFile;
	private final String file;
	private final String extra;

	public DBURI(String user, String host, String dbName, String password, String table, String dbFile,
			String file, String extra) {
		this.user = empty(user);
		this.host = host == null ? "" : host; //$NON-NLS-1$
		this.dbName = dbName == null ? "" : dbName; //$NON-NLS-1$
		this.password = empty(password);
		this.table = empty(table);
		this.dbFile = empty(dbFile);
		this.file = empty(file);
		this.extra = empty(extra);
	}

	public static DBURI createDBFileURI(String server, String db, String dbFileRelativeToDataPaths) {
		return new DBURI(null, server, db, null, null, dbFileRelativeToDataPaths, null, null);
	}

	public static DBURI createFileURI(String server, String db, String pathOnServer) {
		return new DBURI(null, server, db, null, null, null, pathOnServer, null);
	}

	public static DBURI createTableURI(String server, String db, String table) {
		return new DBURI(null, server, db, null, table, null, null, null);
	}

	public String getHost() {
		return host;
	}

	public String getDBName() {
		return dbName;
	}

	public String getTable() {
		return table;
	}

	public String getDBFile() {
		return dbFile;
	}

	public String getFile() {
		return file;
	}

	String getUser() {
		return user;
	}

	String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return format(false);
	}

	public String toEscapedString() {
		return format(true);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBURI && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	private String format(boolean allAscii) {
		StringBuilder sb = new StringBuilder(SCHEME);
		if (user != null) {
			sb.append(escape(user, "%&=?#@/", allAscii)).append('@'); //$NON-NLS-1$
		}
		sb.append(escape(host, "%&=?#@/", allAscii)).append('/'); //$NON-NLS-1$
		sb.append(escape(dbName, "%&=?#@/", allAscii)); //$NON-NLS-1$
		char sep = '?';
		String[][] params = { { "dbfile", dbFile }, { "file", file }, { "table", table }, { "pwd", password } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String[] p : params) {
			if (p[1] != null) {
				sb.append(sep).append(p[0]).append('=').append(escape(p[1], "%&=?#", allAscii)); //$NON-NLS-1$
				sep = '&';
			}
		}
		if (extra != null) {
			sb.append(sep).append(extra);
		}
		return sb.toString();
	}

	/**
	 * Reads either text form back; null when the text is not a URI of this form.
	 */
	static DBURI parse(String text) {
		if (text == null || !text.startsWith(SCHEME)) {
			return null;
		}
		String rest = text.substring(SCHEME.length());
		String query = null;
		int q = rest.indexOf('?');
		if (q >= 0) {
			query = rest.substring(q + 1);
			rest = rest.substring(0, q);
		}
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		String db = slash < 0 ? "" : rest.substring(slash + 1); //$NON-NLS-1$
		String u = null;
		int at = authority.indexOf('@');
		if (at >= 0) {
			u = unescape(authority.substring(0, at));
			authority = authority.substring(at + 1);
		}
		String dbf = null, f = null, t = null, pwd = null;
		StringBuilder ext = new StringBuilder();
		if (query != null && !query.isEmpty()) {
			for (String part : query.split("&")) { //$NON-NLS-1$
				int eq = part.indexOf('=');
				String name = eq < 0 ? part : part.substring(0, eq);
				String value = eq < 0 ? "" : unescape(part.substring(eq + 1)); //$NON-NLS-1$
				switch (name) {
				case "dbfile": dbf = value; break; //$NON-NLS-1$
				case "file": f = value; break; //$NON-NLS-1$
				case "table": t = value; break; //$NON-NLS-1$
				case "pwd": pwd = value; break; //$NON-NLS-1$
				default:
					ext.append(ext.length() == 0 ? "" : "&").append(part); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return new DBURI(u, unescape(authority), unescape(db), pwd, t, dbf, f, ext.toString());
	}

	private static String empty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	private static String escape(String value, String reserved, boolean allAscii) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || reserved.indexOf(c) >= 0 || (allAscii && c >= 0x7f)) {
				int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
				for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String value) {
		if (value.indexOf('%') < 0) {
			return value;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < value.length()) {
			if (value.charAt(i) == '%' && i + 2 < value.length() && isHex(value.charAt(i + 1))
					&& isHex(value.charAt(i + 2))) {
				out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				int next = value.indexOf('%', i + 1);
				byte[] b = value.substring(i, next < 0 ? value.length() : next).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
				i = next < 0 ? value.length() : next;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
