/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. Small helpers to run SQL on the H2 connection behind a
 * session.
 */
package com.altevio.jdbc.v2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class Db {

    private Db() {
    }

    static List<Object[]> rows(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object[]> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    out.add(row);
                }
            }
            return out;
        }
    }

    static Object[] row(Connection c, String sql, Object... params) throws SQLException {
        List<Object[]> r = rows(c, sql, params);
        return r.isEmpty() ? null : r.get(0);
    }

    static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    static int intValue(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    static int nextId(Connection c, String table, String column) throws SQLException {
        Object[] r = row(c, "SELECT MAX(\"" + column + "\") FROM \"" + table + "\"");
        return (r == null || r[0] == null ? 0 : intValue(r[0])) + 1;
    }
}
