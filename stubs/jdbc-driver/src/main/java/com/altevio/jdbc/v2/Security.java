/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. Users, groups and rights, kept in X$User and X$Rights:
 * GRANT/REVOKE LOGIN, CREATE/DROP GROUP, ALTER GROUP ADD/DROP USER, GRANT/REVOKE of rights on
 * tables, views, procedures, columns and the whole database (ON *), and the database-wide
 * CREATETAB, CREATEVIEW, CREATESP.
 *
 * X$User: Xu$Flags 0x40 marks a group, 0x80/0x100/0x200 the CREATETAB/CREATEVIEW/CREATESP rights; a
 * member of a group has the group's Xu$Id; Master is user 0. X$Rights: one row per grantee, object
 * and column; Xr$Type 0 database, 1 table, 3 procedure, 4 view; Xr$Rights is the OR of the masks
 * below; Xr$Granted lists the rights by name.
 */
package com.altevio.jdbc.v2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.altevio.jdbc.v2.Lexer.Tok;

final class Security {

    static final Map<String, Integer> MASKS = new LinkedHashMap<>();
    static {
        MASKS.put("SELECT", 0x40);
        MASKS.put("DELETE", 0x88);
        MASKS.put("UPDATE", 0x82);
        MASKS.put("ALTER", 0xA0);
        MASKS.put("INSERT", 0x84);
        MASKS.put("REFERENCES", 0x90);
        MASKS.put("CREATETAB", 0xC0);
        MASKS.put("EXECUTE", 0x40);
        MASKS.put("UNMASK", 0x01);
    }

    /** the Xu$Flags bit of each database-wide create right */
    static final Map<String, Integer> CREATE_FLAGS = Map.of("CREATETAB", 0x80, "CREATEVIEW", 0x100, "CREATESP", 0x200);

    static final int GROUP = 0x40;

    private final Session s;

    Security(Session s) {
        this.s = s;
    }

    void createGroup(Lexer lx) throws SQLException {
        for (int p : names(lx, 2, lx.size())) {
            String g = lx.get(p).name();
            if (Db.row(s.h2, "SELECT 1 FROM \"X$User\" WHERE \"Xu$Name\"=?", g) != null) {
                throw new SQLException("User or group " + g + " already exists", "42000");
            }
            int id = Db.nextId(s.h2, "X$User", "Xu$Id");
            Db.update(s.h2, "INSERT INTO \"X$User\" VALUES(?,?,NULL,?)", id, g, GROUP);
            databaseRow(id);
        }
    }

    void dropGroup(String g) throws SQLException {
        Object[] r = Db.row(s.h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=? AND BITAND(\"Xu$Flags\",CAST(? AS INT))<>0",
                g, GROUP);
        if (r == null) {
            throw new SQLException("Group not found: " + g, "42000");
        }
        if (Db.row(s.h2, "SELECT 1 FROM \"X$User\" WHERE \"Xu$Id\"=? AND BITAND(\"Xu$Flags\",CAST(? AS INT))=0", r[0], GROUP) != null) {
            throw new SQLException("Group " + g + " still has members", "42000");
        }
        Db.update(s.h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$User\"=?", r[0]);
        Db.update(s.h2, "DELETE FROM \"X$User\" WHERE \"Xu$Id\"=?", r[0]);
    }

    /**
     * ALTER GROUP g ADD USER u [, ...]: the user takes the group's Xu$Id and loses its own rights, as
     * GRANT LOGIN ... IN GROUP makes a member; ALTER GROUP g DROP USER u [, ...]: the member gets an
     * Xu$Id of its own again, with no rights, as GRANT LOGIN without a group makes a user.
     */
    void alterGroup(Lexer lx) throws SQLException {
        String g = lx.get(2).name();
        Object[] group = Db.row(s.h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=? "
                + "AND BITAND(\"Xu$Flags\",CAST(? AS INT))<>0", g, GROUP);
        if (group == null) {
            throw new SQLException("Group not found: " + g, "42000");
        }
        int groupId = Db.intValue(group[0]);
        for (int p : names(lx, 5, lx.size())) {
            String u = lx.get(p).name();
            Object[] user = Db.row(s.h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=? "
                    + "AND BITAND(\"Xu$Flags\",CAST(? AS INT))=0", u, GROUP);
            if (user == null || u.equalsIgnoreCase("Master")) {
                throw new SQLException("User not found: " + u, "42000");
            }
            int id = Db.intValue(user[0]);
            boolean member = Db.row(s.h2, "SELECT 1 FROM \"X$User\" WHERE \"Xu$Id\"=? "
                    + "AND BITAND(\"Xu$Flags\",CAST(? AS INT))<>0", id, GROUP) != null;
            if (lx.is(3, "ADD")) {
                if (member) {
                    throw new SQLException("User " + u + " already belongs to a group", "42000");
                }
                Db.update(s.h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$User\"=?", id);
                Db.update(s.h2, "UPDATE \"X$User\" SET \"Xu$Id\"=?, \"Xu$Flags\"=0 WHERE \"Xu$Name\"=?", groupId, u);
            } else {
                if (id != groupId) {
                    throw new SQLException("User " + u + " does not belong to group " + g, "42000");
                }
                int own = Db.nextId(s.h2, "X$User", "Xu$Id");
                Db.update(s.h2, "UPDATE \"X$User\" SET \"Xu$Id\"=? WHERE \"Xu$Name\"=?", own, u);
                databaseRow(own);
            }
        }
    }

    /** positions of the names of a comma list between from and to */
    private static List<Integer> names(Lexer lx, int from, int to) {
        List<Integer> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            if (lx.get(i).isName()) {
                out.add(i);
            }
        }
        return out;
    }

    void grant(Lexer lx) throws SQLException {
        boolean grant = lx.is(0, "GRANT");
        if (lx.is(1, "LOGIN")) {
            if (grant) {
                grantLogin(lx);
            } else {
                for (int p : names(lx, 3, lx.size())) {
                    revokeLogin(lx.get(p).name());
                }
            }
            return;
        }
        // rights, up to ON (or up to TO/FROM for the database-wide create rights)
        int i = 1;
        Map<String, List<String>> rights = new LinkedHashMap<>();
        while (i < lx.size() && !lx.is(i, "ON") && !lx.is(i, "TO") && !lx.is(i, "FROM")) {
            Tok t = lx.get(i);
            if (t.sym(",")) {
                i++;
                continue;
            }
            String right = Lexer.upper(t.text);
            List<String> cols = new ArrayList<>();
            i++;
            if (lx.sym(i, "(")) {
                int c = lx.close(i);
                for (int p : names(lx, i + 1, c)) {
                    cols.add(lx.get(p).name());
                }
                i = c + 1;
            }
            if (right.equals("ALL")) {
                for (String r : new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "ALTER", "REFERENCES" }) {
                    rights.put(r, cols);
                }
            } else if (MASKS.containsKey(right) || CREATE_FLAGS.containsKey(right)) {
                rights.put(right, cols);
            } else {
                throw new SQLException("Unknown right: " + t.text, "42000");
            }
        }
        List<Object[]> objects = new ArrayList<>();
        if (lx.is(i, "ON")) {
            i++;
            String kind = null;
            if (lx.is(i, "TABLE") || lx.is(i, "VIEW") || lx.is(i, "PROCEDURE")) {
                kind = Lexer.upper(lx.get(i).text);
                i++;
            }
            while (i < lx.size() && !lx.is(i, "TO") && !lx.is(i, "FROM")) {
                if (lx.sym(i, "*")) {
                    objects.add(new Object[] { 0, 0, 0, null });
                } else if (lx.get(i).isName()) {
                    objects.add(object(lx.get(i).name(), kind));
                }
                i++;
            }
        } else {
            objects.add(new Object[] { 0, 0, 0, null });
        }
        List<Object[]> grantees = new ArrayList<>();
        for (int p : names(lx, i + 1, lx.size())) {
            String who = lx.get(p).name();
            Object[] u = Db.row(s.h2, "SELECT \"Xu$Id\", \"Xu$Name\" FROM \"X$User\" WHERE \"Xu$Name\"=?", who);
            if (u == null) {
                throw new SQLException("User or group not found: " + who, "42000");
            }
            grantees.add(u);
        }
        for (Object[] u : grantees) {
            for (Map.Entry<String, List<String>> r : rights.entrySet()) {
                Integer flag = CREATE_FLAGS.get(r.getKey());
                if (flag != null) {
                    Db.update(s.h2, grant ? "UPDATE \"X$User\" SET \"Xu$Flags\"=BITOR(\"Xu$Flags\",CAST(? AS INT)) WHERE \"Xu$Name\"=?"
                            : "UPDATE \"X$User\" SET \"Xu$Flags\"=BITAND(\"Xu$Flags\",BITNOT(CAST(? AS INT))) WHERE \"Xu$Name\"=?",
                            flag, u[1]);
                    if (!MASKS.containsKey(r.getKey())) {
                        continue;
                    }
                }
                for (Object[] o : objects) {
                    if (r.getValue().isEmpty()) {
                        change(Db.intValue(u[0]), o, 0, r.getKey(), grant);
                    } else {
                        for (String col : r.getValue()) {
                            change(Db.intValue(u[0]), o, column(o, col), r.getKey(), grant);
                        }
                    }
                }
            }
        }
    }

    /** {Xr$Table, Xr$Object, Xr$Type, name} of a table, view or procedure */
    private Object[] object(String name, String kind) throws SQLException {
        if (kind == null || kind.equals("TABLE")) {
            Object[] f = Db.row(s.h2, "SELECT \"Xf$Id\" FROM \"X$File\" WHERE \"Xf$Name\"=?", name);
            if (f != null) {
                return new Object[] { f[0], f[0], 1, name };
            }
        }
        if (kind == null || kind.equals("VIEW")) {
            Object[] v = Db.row(s.h2, "SELECT \"Xv$Id\" FROM \"X$View\" WHERE \"Xv$Name\"=?", name);
            if (v != null) {
                return new Object[] { -1, v[0], 4, name };
            }
        }
        if (kind == null || kind.equals("PROCEDURE")) {
            Object[] p = Db.row(s.h2, "SELECT \"Xp$Id\" FROM \"X$Proc\" WHERE \"Xp$Name\"=?", name);
            if (p != null) {
                return new Object[] { -1, p[0], 3, name };
            }
        }
        throw new SQLException("Table not found: " + name, "S0002");
    }

    private int column(Object[] object, String col) throws SQLException {
        Object[] f = Db.row(s.h2, "SELECT \"Xe$Id\" FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$Name\"=? "
                + "AND \"Xe$DataType\"<>?", object[0], col, Dictionary.INDEX_NAME_TYPE);
        if (f == null || Db.intValue(object[2]) != 1) {
            throw new SQLException("Column not found: " + col, "S0022");
        }
        return Db.intValue(f[0]);
    }

    private void change(int user, Object[] o, int column, String right, boolean grant) throws SQLException {
        Object[] row = Db.row(s.h2, "SELECT \"Xr$Granted\" FROM \"X$Rights\" WHERE \"Xr$User\"=? AND \"Xr$Object\"=? "
                + "AND \"Xr$Type\"=? AND \"Xr$Column\"=?", user, o[1], o[2], column);
        Set<String> set = new LinkedHashSet<>();
        if (row != null && row[0] != null && !((String) row[0]).isEmpty()) {
            for (String r : ((String) row[0]).split(",")) {
                set.add(r);
            }
        }
        if (grant) {
            set.add(right);
        } else {
            set.remove(right);
        }
        int mask = 0;
        for (String r : set) {
            mask |= MASKS.getOrDefault(r, 0);
        }
        Db.update(s.h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$User\"=? AND \"Xr$Object\"=? AND \"Xr$Type\"=? "
                + "AND \"Xr$Column\"=?", user, o[1], o[2], column);
        if (!set.isEmpty() || Db.intValue(o[2]) == 0) {
            Db.update(s.h2, "INSERT INTO \"X$Rights\" VALUES(?,?,?,?,?,?,?)", user, o[0], column, mask, o[1], o[2],
                    String.join(",", set));
        }
    }

    /** every user or group has a database-wide rights row, with no rights at first */
    private void databaseRow(int id) throws SQLException {
        Db.update(s.h2, "INSERT INTO \"X$Rights\" VALUES(?,0,0,0,0,0,'')", id);
    }

    /** GRANT LOGIN TO 'user':'password' [, ...] [IN GROUP 'group'] */
    private void grantLogin(Lexer lx) throws SQLException {
        int i = 3;
        List<String[]> logins = new ArrayList<>();
        String group = null;
        while (i < lx.size()) {
            if (lx.is(i, "IN", "GROUP")) {
                group = lx.get(i + 2).name();
                break;
            }
            if (lx.get(i).isName()) {
                String pwd = "";
                if (lx.sym(i + 1, ":") && lx.get(i + 2) != null) {
                    pwd = lx.get(i + 2).name();
                    logins.add(new String[] { lx.get(i).name(), pwd });
                    i += 3;
                    continue;
                }
                logins.add(new String[] { lx.get(i).name(), pwd });
            }
            i++;
        }
        Integer groupId = null;
        if (group != null) {
            Object[] g = Db.row(s.h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=? AND BITAND(\"Xu$Flags\",CAST(? AS INT))<>0",
                    group, GROUP);
            if (g == null) {
                throw new SQLException("Group not found: " + group, "42000");
            }
            groupId = Db.intValue(g[0]);
        }
        for (String[] l : logins) {
            if (Db.row(s.h2, "SELECT 1 FROM \"X$User\" WHERE \"Xu$Name\"=?", l[0]) != null) {
                throw new SQLException("User or group " + l[0] + " already exists", "42000");
            }
            int id = groupId != null ? groupId : Db.nextId(s.h2, "X$User", "Xu$Id");
            Db.update(s.h2, "INSERT INTO \"X$User\" VALUES(?,?,?,0)", id, l[0], Engine.hash(l[1]));
            if (groupId == null) {
                databaseRow(id);
            }
        }
    }

    private void revokeLogin(String name) throws SQLException {
        Object[] u = Db.row(s.h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=? AND BITAND(\"Xu$Flags\",CAST(? AS INT))=0",
                name, GROUP);
        if (u == null || name.equalsIgnoreCase("Master")) {
            throw new SQLException("User not found: " + name, "42000");
        }
        Db.update(s.h2, "DELETE FROM \"X$User\" WHERE \"Xu$Name\"=?", name);
        if (Db.row(s.h2, "SELECT 1 FROM \"X$User\" WHERE \"Xu$Id\"=?", u[0]) == null) {
            Db.update(s.h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$User\"=?", u[0]);
        }
    }
}
