/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2.Driver). Not the vendor's
 * code: written from the project's callers (JDBCAccess loads this class by name and connects with
 * DriverManager).
 *
 * URL: jdbc:pervasive://host:port/database[;encoding=name][;transport=shm][;PvTranslate=auto]
 * The host must be this machine (localhost, its host name, or a name of one of its addresses); the
 * port is not used. The database must be listed in ${ENGINE_STANDIN_HOME}/databases (the list the
 * DTI stand-in keeps: name TAB dictionary path TAB data paths TAB flags TAB secured 0/1); its tables
 * live in an embedded H2 database at ${ENGINE_STANDIN_HOME}/sql/<name in lower case>.mv.db. The home
 * is the system property engine.standin.home, else the environment variable ENGINE_STANDIN_HOME,
 * else ~/.engine-standin. While ${ENGINE_STANDIN_HOME}/services (the service manager stand-in's
 * list: name TAB state TAB start type) lists the relational service as stopped, no connection is made.
 */
package com.altevio.jdbc.v2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

    static final String PREFIX = "jdbc:pervasive://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public java.sql.Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        String[] parts = rest.split(";");
        String address = parts[0];
        int slash = address.indexOf('/');
        if (slash < 0) {
            throw new SQLException("No database in " + url, "08001");
        }
        String database = address.substring(slash + 1).trim();
        String host = address.substring(0, slash);
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        String encoding = null;
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            String key = kv[0].trim().toLowerCase(Locale.ROOT);
            String value = kv.length > 1 ? kv[1].trim() : "";
            if (key.equals("encoding")) {
                encoding = value;
            } else if (key.equals("transport") && value.equalsIgnoreCase("ipx")) {
                throw new SQLException("The IPX transport is not available", "08001");
            }
        }
        if (!isLocal(host)) {
            throw new SQLException("Server " + host + " not found: the stand-in engine serves this machine only",
                    "08001");
        }
        java.io.File home = Engine.home();
        if (Engine.serviceStopped(home, "Pervasive.SQL (relational)")) {
            throw new SQLException("Cannot connect to " + host + ": the engine's relational service is stopped",
                    "08001");
        }
        String[] entry = Engine.catalogEntry(home, database);
        if (entry == null) {
            throw new SQLException("Database " + database + " not found in " + new java.io.File(home, "databases"),
                    "08001");
        }
        Engine engine = Engine.get(home, entry[0].trim());
        new java.io.File(home, "sql").mkdirs();
        Properties h2Props = new Properties();
        h2Props.setProperty("user", "sa");
        h2Props.setProperty("password", "");
        java.sql.Connection h2 = org.h2.Driver.load().connect(engine.h2Url, h2Props);
        String user = info == null ? null : info.getProperty("user");
        String password = info == null ? null : info.getProperty("password");
        try {
            Session session = new Session(engine, h2, user);
            synchronized (engine) {
                Dictionary.create(h2);
                Dictionary.syncAll(h2, true);
            }
            boolean secured = entry.length > 4 && entry[4].trim().equals("1");
            engine.login(h2, user, password, secured);
            return new Connection(h2, session, url, encoding != null && !encoding.isEmpty() ? encoding
                    : Charset.defaultCharset().name());
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
    }

    /** localhost, this machine's host name, or a name that resolves to one of its addresses */
    static boolean isLocal(String host) {
        String h = host.trim();
        if (h.isEmpty() || h.equalsIgnoreCase("localhost")) {
            return true;
        }
        try {
            InetAddress local = InetAddress.getLocalHost();
            String name = local.getHostName();
            if (h.equalsIgnoreCase(name) || h.equalsIgnoreCase(local.getCanonicalHostName())
                    || h.equalsIgnoreCase(name.split("\\.")[0])) {
                return true;
            }
            for (InetAddress a : InetAddress.getAllByName(h)) {
                if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null) {
                    return true;
                }
            }
        } catch (UnknownHostException | java.net.SocketException e) {
            return false;
        }
        return false;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 2;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
