/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. One engine database: its entry in the list of databases
 * that the DTI stand-in keeps in ${ENGINE_STANDIN_HOME}/databases, and the embedded H2 database
 * under ${ENGINE_STANDIN_HOME}/sql/<name> that holds its tables and dictionary.
 */
package com.altevio.jdbc.v2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Engine {

    private static final Map<String, Engine> OPEN = new HashMap<>();

    final String name;
    final File home;
    final String h2Url;

    private Engine(String name, File home) {
        this.name = name;
        this.home = home;
        File dir = new File(home, "sql");
        this.h2Url = "jdbc:h2:file:" + new File(dir, name.toLowerCase(Locale.ROOT)).getAbsolutePath()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    }

    /** ENGINE_STANDIN_HOME, the system property engine.standin.home, or ~/.engine-standin */
    static File home() {
        String h = System.getProperty("engine.standin.home");
        if (h == null || h.isEmpty()) {
            h = System.getenv("ENGINE_STANDIN_HOME");
        }
        if (h == null || h.isEmpty()) {
            h = new File(System.getProperty("user.home"), ".engine-standin").getPath();
        }
        return new File(h);
    }

    /**
     * The line of the databases file naming the database (name, dictionary path, data paths,
     * flags, secured), or null.
     */
    static String[] catalogEntry(File home, String database) throws SQLException {
        File list = new File(home, "databases");
        if (!list.isFile()) {
            return null;
        }
        try {
            List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                if (f[0].trim().equalsIgnoreCase(database)) {
                    return f;
                }
            }
            return null;
        } catch (IOException e) {
            throw new SQLException("Cannot read the database list " + list + ": " + e.getMessage(), "08001", e);
        }
    }

    /** whether the services file of the home lists the service as stopped */
    static boolean serviceStopped(File home, String service) throws SQLException {
        File list = new File(home, "services");
        if (!list.isFile()) {
            return false;
        }
        try {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (!line.startsWith("#") && f.length > 1 && f[0].equalsIgnoreCase(service)) {
                    return f[1].trim().equalsIgnoreCase("stopped");
                }
            }
            return false;
        } catch (IOException e) {
            throw new SQLException("Cannot read the service list " + list + ": " + e.getMessage(), "08001", e);
        }
    }

    static synchronized Engine get(File home, String name) {
        String key = new File(home, "sql/" + name.toLowerCase(Locale.ROOT)).getAbsolutePath();
        return OPEN.computeIfAbsent(key, k -> new Engine(name, home));
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks a login. A database is secured when its catalog entry says so or Master has a password
     * (SET SECURITY). Then Master must give Master's password and other users their own; a group
     * cannot log in. An unsecured database takes any login.
     */
    void login(java.sql.Connection c, String user, String password, boolean catalogSecured) throws SQLException {
        Object[] master = Db.row(c, "SELECT \"Xu$Password\" FROM \"X$User\" WHERE \"Xu$Id\"=0");
        String masterPassword = master == null ? null : (String) master[0];
        if (!catalogSecured && masterPassword == null) {
            return;
        }
        String pwd = password == null ? "" : password;
        if (user == null || user.isEmpty() || user.equalsIgnoreCase("Master")) {
            String expected = masterPassword == null ? hash("") : masterPassword;
            if (expected.equals(hash(pwd))) {
                return;
            }
        } else {
            Object[] r = Db.row(c, "SELECT \"Xu$Password\", \"Xu$Flags\" FROM \"X$User\" WHERE \"Xu$Name\"=? "
                    + "AND BITAND(\"Xu$Flags\",64)=0", user);
            if (r != null && r[0] != null && r[0].equals(hash(pwd))) {
                return;
            }
        }
        throw new SQLException("Invalid user name or password for database " + name, "28000", 28000);
    }
}
