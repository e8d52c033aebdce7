/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. One login on an engine database: runs each statement,
 * rewriting the engine's own statement forms for H2 (table, index, view and column clauses, type
 * names), serving those H2 has no form for (security, users and groups, rights, session settings,
 * stored procedure text, psp_* procedures) from the dictionary tables, and keeping the dictionary
 * up to date after every change of the schema.
 */
package com.altevio.jdbc.v2;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.altevio.jdbc.v2.Dictionary.ColumnDef;
import com.altevio.jdbc.v2.Dictionary.IndexDef;
import com.altevio.jdbc.v2.Lexer.Kind;
import com.altevio.jdbc.v2.Lexer.Tok;

final class Session {

    /** what a statement gave: a result set, an update count, or the H2 statement's own result */
    static final class Result {
        ResultSet rs;
        int count = 0;
        boolean passed;
    }

    /** the ? parameters of a prepared statement */
    interface Params {
        Object get(int index) throws SQLException;

        void out(int index, Object value);

        boolean isOut(int index);
    }

    final Engine engine;
    final java.sql.Connection h2;
    final String user;
    boolean trueNullCreate = true;
    String planFile;
    String ownerName;

    Session(Engine engine, java.sql.Connection h2, String user) {
        this.engine = engine;
        this.h2 = h2;
        this.user = user == null || user.isEmpty() ? "Master" : user;
    }

    /** true when the statement is one this session serves or rewrites itself */
    static boolean served(String sql) {
        Lexer lx = new Lexer(sql);
        Tok t = lx.get(0);
        if (t == null) {
            return false;
        }
        String w = Lexer.upper(t.text);
        switch (w) {
        case "SET": case "GRANT": case "REVOKE": case "CREATE": case "DROP": case "ALTER": case "RENAME":
            return true;
        case "CALL": case "EXEC": case "EXECUTE":
            return true;
        default:
            return false;
        }
    }

    Result execute(String sql, Statement stmt, Params params) throws SQLException {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        Lexer lx = new Lexer(s);
        Result res = new Result();
        if (lx.size() == 0) {
            return res;
        }
        String w = Lexer.upper(lx.get(0).text);
        if ((w.equals("CALL") || w.equals("EXEC") || w.equals("EXECUTE")) && lx.get(1) != null) {
            String proc = lx.get(1).name();
            if (proc.toLowerCase(Locale.ROOT).startsWith("psp_")) {
                return new Procedures(this).call(proc, lx, params);
            }
            if (Db.row(h2, "SELECT 1 FROM \"X$Proc\" WHERE \"Xp$Name\"=?", proc) != null) {
                throw new SQLException("The stand-in keeps the text of stored procedures but does not run them: "
                        + proc, "0A000");
            }
        }
        if (params != null && s.indexOf('?') >= 0) {
            s = substitute(lx, params);
            lx = new Lexer(s);
        }
        synchronized (engine) {
            switch (w) {
            case "SET":
                if (set(lx)) {
                    return res;
                }
                break;
            case "GRANT": case "REVOKE":
                new Security(this).grant(lx);
                return res;
            case "CREATE":
                if (create(lx, s)) {
                    return res;
                }
                break;
            case "DROP":
                if (drop(lx)) {
                    return res;
                }
                break;
            case "ALTER":
                if (alter(lx)) {
                    return res;
                }
                break;
            case "RENAME":
                if (lx.is(1, "INDEX")) {
                    renameIndex(lx);
                    return res;
                }
                break;
            default:
                res.passed = true;
                stmt.execute(s);
                plan(s, w);
                return res;
            }
            // a form of these statements the engine does not treat itself: H2 runs it
            res.passed = true;
            stmt.execute(s);
            Dictionary.syncAll(h2, trueNullCreate);
            return res;
        }
    }

    private String substitute(Lexer lx, Params params) throws SQLException {
        StringBuilder b = new StringBuilder();
        int last = 0;
        int n = 0;
        for (Tok t : lx.toks) {
            if (t.kind == Kind.PARAM) {
                b.append(lx.sql, last, t.start);
                Object v = params.get(++n);
                b.append(v instanceof Number ? v.toString() : Lexer.literal(v == null ? null : v.toString()));
                last = t.end;
            }
        }
        return b.append(lx.sql.substring(last)).toString();
    }

    /** appends the H2 plan of a query (run or prepared) to the file named by SET QRYPLANOUTPUT */
    void plan(String sql, String word) {
        if (planFile == null || !(word.equals("SELECT") || word.equals("UPDATE") || word.equals("DELETE")
                || word.equals("INSERT"))) {
            return;
        }
        // the engine's log folder, where the file is usually named, exists in an installed engine
        new java.io.File(planFile).getAbsoluteFile().getParentFile().mkdirs();
        try (Statement st = h2.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN " + sql);
                Writer out = new FileWriter(planFile, true)) {
            out.write("-- " + sql + System.lineSeparator());
            while (rs.next()) {
                out.write(rs.getString(1) + System.lineSeparator());
            }
            out.write(System.lineSeparator());
        } catch (SQLException | IOException e) {
            // the plan is a by-product of the query, which has already run
        }
    }

    // ---------------------------------------------------------------- SET

    private boolean set(Lexer lx) throws SQLException {
        Tok what = lx.get(1);
        if (what == null) {
            return false;
        }
        int v = lx.sym(2, "=") ? 3 : 2;
        Tok val = lx.get(v);
        switch (Lexer.upper(what.text)) {
        case "SECURITY":
            if (val == null || val.is("NULL")) {
                Db.update(h2, "UPDATE \"X$User\" SET \"Xu$Password\"=NULL WHERE \"Xu$Id\"=0");
            } else {
                Db.update(h2, "UPDATE \"X$User\" SET \"Xu$Password\"=? WHERE \"Xu$Id\"=0", Engine.hash(val.name()));
            }
            return true;
        case "TRUENULLCREATE":
            trueNullCreate = val == null || !val.is("OFF");
            return true;
        case "QRYPLANOUTPUT":
            String f = val == null ? "" : val.name();
            planFile = f.isEmpty() ? null : f;
            return true;
        case "OWNER":
            ownerName = val == null ? null : val.name();
            return true;
        default:
            return false;
        }
    }

    // ---------------------------------------------------------------- CREATE

    private boolean create(Lexer lx, String text) throws SQLException {
        int i = 1;
        boolean unique = false, notModifiable = false, partial = false;
        while (true) {
            if (lx.is(i, "UNIQUE")) {
                unique = true;
                i++;
            } else if (lx.is(i, "NOT", "MODIFIABLE")) {
                notModifiable = true;
                i += 2;
            } else if (lx.is(i, "PARTIAL")) {
                partial = true;
                i++;
            } else {
                break;
            }
        }
        if (lx.is(i, "INDEX")) {
            createIndex(lx, i + 1, unique, !notModifiable, partial);
            return true;
        }
        if (i > 1) {
            return false;
        }
        if (lx.is(1, "TABLE")) {
            createTable(lx);
            return true;
        }
        if (lx.is(1, "GROUP")) {
            new Security(this).createGroup(lx);
            return true;
        }
        if (lx.is(1, "VIEW")) {
            createView(lx);
            return true;
        }
        if (lx.is(1, "PROCEDURE") || lx.is(1, "FUNCTION")) {
            String name = lx.get(2).name();
            if (Db.row(h2, "SELECT 1 FROM \"X$Proc\" WHERE \"Xp$Name\"=?", name) != null) {
                throw new SQLException("Procedure or function " + name + " already exists", "42S01");
            }
            Db.update(h2, "INSERT INTO \"X$Proc\" VALUES(?,?,?,?,?)", Db.nextId(h2, "X$Proc", "Xp$Id"), name,
                    lx.is(1, "FUNCTION") ? 1 : 0, text, -1);
            return true;
        }
        if (lx.is(1, "TRIGGER")) {
            String name = lx.get(2).name();
            Integer file = null;
            for (int k = 3; k < lx.size() - 1; k++) {
                if (lx.is(k, "ON")) {
                    file = Dictionary.fileId(h2, lx.get(k + 1).name());
                    break;
                }
            }
            if (file == null) {
                throw new SQLException("Table of trigger " + name + " not found", "S0002");
            }
            if (Db.row(h2, "SELECT 1 FROM \"X$Trigger\" WHERE \"Xt$Name\"=?", name) != null) {
                throw new SQLException("Trigger " + name + " already exists", "42S01");
            }
            // The trigger's CREATE text is only recorded in X$Trigger, and nothing in this stub
            // ever fires it, so inserts, updates and deletes on the table run without the trigger,
            // unlike a database engine, which runs a trigger's body when its table changes.
            Db.update(h2, "INSERT INTO \"X$Trigger\" VALUES(?,?,?,?)", Db.nextId(h2, "X$Trigger", "Xt$Id"), name, file,
                    text);
            return true;
        }
        return false;
    }

    private void createTable(Lexer lx) throws SQLException {
        String name = lx.get(2).name();
        int i = 3;
        String using = null;
        boolean replace = false, inDictionary = false;
        while (i < lx.size() && !lx.sym(i, "(")) {
            if (lx.is(i, "IN", "DICTIONARY")) {
                inDictionary = true;
                i++;
            } else if (lx.is(i, "USING")) {
                using = lx.get(++i).name();
            } else if (lx.is(i, "WITH", "REPLACE")) {
                replace = true;
                i++;
            }
            i++;
        }
        int close = lx.close(i);
        Map<String, ColumnDef> defs = new HashMap<>();
        StringBuilder h2sql = new StringBuilder("CREATE TABLE ").append(Lexer.quote(name)).append("(");
        List<Integer> parts = lx.split(i + 1, close);
        for (int p = 0; p < parts.size() - 1; p++) {
            int from = parts.get(p), to = parts.get(p + 1) - 1;
            if (p > 0) {
                h2sql.append(", ");
            }
            if (isConstraint(lx, from)) {
                h2sql.append(lx.text(from, to));
            } else {
                ColumnDef def = new ColumnDef();
                h2sql.append(column(lx, from, to, def, true));
                defs.put(def.name.toLowerCase(Locale.ROOT), def);
            }
        }
        h2sql.append(")");
        String existing = Dictionary.tableName(h2, name);
        if (replace && existing != null) {
            run("DROP TABLE " + Lexer.quote(existing));
            Dictionary.dropTable(h2, existing);
        }
        run(h2sql.toString());
        Dictionary.resyncTable(h2, name, defs, new HashMap<>(), using, new HashMap<>(), trueNullCreate);
        if (!inDictionary) {
            Dictionary.createDataFile(h2, engine.name, name, false);
        }
    }

    private static boolean isConstraint(Lexer lx, int i) {
        return lx.is(i, "CONSTRAINT") || lx.is(i, "PRIMARY") || lx.is(i, "FOREIGN") || lx.is(i, "UNIQUE")
                || lx.is(i, "CHECK");
    }

    /**
     * Translates one column definition (tokens from..to-1) for H2 and fills def with what the
     * dictionary records. Without withKeys, UNIQUE and PRIMARY KEY are left out (ALTER COLUMN).
     */
    private String column(Lexer lx, int from, int to, ColumnDef def, boolean withKeys) throws SQLException {
        def.name = lx.get(from).name();
        int i = from + 1;
        String typeName = lx.get(i) == null ? "CHAR" : lx.get(i).text;
        if (lx.is(i, "DOUBLE", "PRECISION")) {
            i++;
        }
        i++;
        int length = -1, scale = -1;
        if (lx.sym(i, "(") && i < to) {
            int c = lx.close(i);
            List<Integer> parts = lx.split(i + 1, c);
            length = Integer.parseInt(lx.text(parts.get(0), parts.get(1) - 1).trim());
            if (parts.size() > 2) {
                scale = Integer.parseInt(lx.text(parts.get(1), parts.get(2) - 1).trim());
            }
            i = c + 1;
        }
        PsqlType type = PsqlType.get(typeName);
        StringBuilder rest = new StringBuilder();
        boolean unique = false, primary = false;
        while (i < to) {
            if (lx.is(i, "DEFAULT")) {
                int j = i + 1;
                int depth = 0;
                while (j < to) {
                    if (lx.sym(j, "(")) {
                        depth++;
                    } else if (lx.sym(j, ")")) {
                        depth--;
                    } else if (depth == 0 && (lx.is(j, "NOT") || lx.is(j, "NULL") || lx.is(j, "UNIQUE")
                            || lx.is(j, "PRIMARY") || lx.is(j, "CASE") || lx.is(j, "COLLATE") || lx.is(j, "MASKED")
                            || lx.is(j, "CHECK") || lx.is(j, "REFERENCES")) && j > i + 1) {
                        break;
                    }
                    j++;
                }
                def.defaultText = lx.text(i + 1, j);
                i = j;
            } else if (lx.is(i, "NOT", "NULL")) {
                def.notNull = true;
                i += 2;
            } else if (lx.is(i, "NOT", "MODIFIABLE")) {
                def.notModifiable = true;
                i += 2;
            } else if (lx.is(i, "NULL")) {
                i++;
            } else if (lx.is(i, "UNIQUE")) {
                unique = true;
                i++;
            } else if (lx.is(i, "PRIMARY", "KEY")) {
                primary = true;
                i += 2;
            } else if (lx.is(i, "CASE")) {
                def.caseInsensitive = true;
                i++;
            } else if (lx.is(i, "COLLATE")) {
                def.collate = lx.get(i + 1).name();
                i += 2;
            } else if (lx.is(i, "MASKED") && lx.is(i + 1, "WITH") && lx.sym(i + 2, "(")) {
                int c = lx.close(i + 2);
                int j = i + 3;
                if (lx.is(j, "FUNCTION") && lx.sym(j + 1, "=")) {
                    j += 2;
                }
                def.mask = lx.text(j, c).trim();
                i = c + 1;
            } else {
                rest.append(' ').append(lx.get(i).text);
                i++;
            }
        }
        StringBuilder out = new StringBuilder(Lexer.quote(def.name)).append(' ');
        if (type == null) {
            // not an engine type name: H2 is given the type as written
            int typeEnd = from + 2;
            if (lx.is(from + 1, "DOUBLE", "PRECISION")) {
                typeEnd++;
            }
            if (lx.sym(typeEnd, "(")) {
                typeEnd = lx.close(typeEnd) + 1;
            }
            String written = lx.text(from + 1, typeEnd);
            out.append(written);
            type = PsqlType.get(PsqlType.fromH2(typeName));
            if (type == null) {
                type = PsqlType.get("VARCHAR");
            }
        } else {
            if (length < 0) {
                length = type.defaultLength();
            }
            if (scale < 0) {
                scale = type.defaultScale();
            }
            String h2Type = type.h2Type(length, scale);
            if (def.caseInsensitive && h2Type.startsWith("VARCHAR")) {
                h2Type = "VARCHAR_IGNORECASE" + h2Type.substring(7);
            }
            out.append(h2Type);
        }
        def.type = type;
        def.length = Math.max(length, 0);
        def.scale = Math.max(scale, 0);
        if (def.defaultText != null && !type.autoIncrement) {
            out.append(" DEFAULT ").append(def.defaultText);
        }
        if (def.notNull) {
            out.append(" NOT NULL");
        }
        if (withKeys && unique) {
            out.append(" UNIQUE");
        }
        if (withKeys && primary) {
            out.append(" PRIMARY KEY");
        }
        def.notNull |= primary;
        if (!withKeys) {
            uniqueWanted = unique;
        }
        return out.append(rest).toString();
    }

    private boolean uniqueWanted;

    // ---------------------------------------------------------------- ALTER

    private boolean alter(Lexer lx) throws SQLException {
        if (lx.is(1, "GROUP") && (lx.is(3, "ADD") || lx.is(3, "DROP")) && lx.is(4, "USER")) {
            new Security(this).alterGroup(lx);
            return true;
        }
        if (lx.is(1, "TABLE")) {
            alterTable(lx);
            return true;
        }
        if ((lx.is(1, "VIEW") || lx.is(1, "PROCEDURE") || lx.is(1, "FUNCTION") || lx.is(1, "TRIGGER"))
                && lx.is(2, "RENAME") && lx.is(4, "TO")) {
            rename(Lexer.upper(lx.get(1).text), lx.get(3).name(), lx.get(5).name());
            return true;
        }
        return false;
    }

    private void alterTable(Lexer lx) throws SQLException {
        String table = Dictionary.tableName(h2, lx.get(2).name());
        if (table == null) {
            throw new SQLException("Table not found: " + lx.get(2).name(), "S0002");
        }
        int i = 3;
        String using = null;
        if (lx.is(i, "IN", "DICTIONARY")) {
            i += 2;
        }
        if (lx.is(i, "USING")) {
            using = lx.get(i + 1).name();
            i += 2;
        }
        Map<String, ColumnDef> defs = new HashMap<>();
        Map<String, String> renames = new HashMap<>();
        if (i < lx.size()) {
            List<int[]> clauses = new ArrayList<>();
            if (lx.sym(i, "(")) {
                int close = lx.close(i);
                List<Integer> parts = lx.split(i + 1, close);
                for (int p = 0; p < parts.size() - 1; p++) {
                    clauses.add(new int[] { parts.get(p), parts.get(p + 1) - 1 });
                }
            } else {
                clauses.add(new int[] { i, lx.size() });
            }
            for (int[] cl : clauses) {
                alterClause(lx, table, cl[0], cl[1], defs, renames);
            }
        }
        Dictionary.resyncTable(h2, table, defs, renames, using, new HashMap<>(), trueNullCreate);
    }

    private void alterClause(Lexer lx, String table, int from, int to, Map<String, ColumnDef> defs,
            Map<String, String> renames) throws SQLException {
        if (from >= to) {
            return;
        }
        String t = "ALTER TABLE " + Lexer.quote(table) + " ";
        int i = from;
        if (lx.is(i, "ADD")) {
            i++;
            if (isConstraint(lx, i)) {
                run(t + "ADD " + lx.text(i, to));
                return;
            }
            if (lx.is(i, "COLUMN")) {
                i++;
            }
            ColumnDef def = new ColumnDef();
            run(t + "ADD COLUMN " + column(lx, i, to, def, true));
            defs.put(def.name.toLowerCase(Locale.ROOT), def);
        } else if (lx.is(i, "DROP")) {
            i++;
            if (lx.is(i, "CONSTRAINT") || lx.is(i, "PRIMARY")) {
                run(t + "DROP " + lx.text(i, to));
                return;
            }
            if (lx.is(i, "COLUMN")) {
                i++;
            }
            run(t + "DROP COLUMN " + Lexer.quote(lx.get(i).name()));
        } else if (lx.is(i, "RENAME", "COLUMN") && lx.is(i + 3, "TO")) {
            String a = lx.get(i + 2).name(), b = lx.get(i + 4).name();
            run(t + "ALTER COLUMN " + Lexer.quote(a) + " RENAME TO " + Lexer.quote(b));
            renames.put(a.toLowerCase(Locale.ROOT), b);
        } else if (lx.is(i, "MODIFY") || lx.is(i, "ALTER")) {
            i++;
            if (lx.is(i, "COLUMN")) {
                i++;
            }
            ColumnDef def = new ColumnDef();
            String col = column(lx, i, to, def, false);
            run(t + "ALTER COLUMN " + col);
            defs.put(def.name.toLowerCase(Locale.ROOT), def);
            List<Object[]> uniques = Db.rows(h2, "SELECT tc.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc "
                    + "JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_NAME=tc.CONSTRAINT_NAME "
                    + "AND k.CONSTRAINT_SCHEMA=tc.CONSTRAINT_SCHEMA WHERE tc.TABLE_SCHEMA='PUBLIC' AND tc.TABLE_NAME=? "
                    + "AND tc.CONSTRAINT_TYPE='UNIQUE' GROUP BY tc.CONSTRAINT_NAME "
                    + "HAVING COUNT(*)=1 AND MAX(UPPER(k.COLUMN_NAME))=UPPER(?)", table, def.name);
            if (uniqueWanted && uniques.isEmpty()) {
                run(t + "ADD UNIQUE (" + Lexer.quote(def.name) + ")");
            } else if (!uniqueWanted) {
                for (Object[] u : uniques) {
                    run(t + "DROP CONSTRAINT " + Lexer.quote((String) u[0]));
                }
            }
        } else {
            run(t + lx.text(from, to));
        }
    }

    private void rename(String kind, String from, String to) throws SQLException {
        switch (kind) {
        case "VIEW": {
            Object[] v = Db.row(h2, "SELECT \"Xv$Name\", \"Xv$Misc\" FROM \"X$View\" WHERE \"Xv$Name\"=?", from);
            if (v == null) {
                throw new SQLException("View not found: " + from, "S0002");
            }
            run("DROP VIEW " + Lexer.quote((String) v[0]));
            run("CREATE VIEW " + Lexer.quote(to) + " AS " + v[1]);
            Db.update(h2, "UPDATE \"X$View\" SET \"Xv$Name\"=? WHERE \"Xv$Name\"=?", to, from);
            return;
        }
        case "TRIGGER": {
            Object[] r = Db.row(h2, "SELECT \"Xt$Misc\" FROM \"X$Trigger\" WHERE \"Xt$Name\"=?", from);
            if (r == null) {
                throw new SQLException("Trigger not found: " + from, "S0002");
            }
            Db.update(h2, "UPDATE \"X$Trigger\" SET \"Xt$Name\"=?, \"Xt$Misc\"=? WHERE \"Xt$Name\"=?", to,
                    renamedText((String) r[0], to), from);
            return;
        }
        default: {
            int flags = kind.equals("FUNCTION") ? 1 : 0;
            Object[] r = Db.row(h2, "SELECT \"Xp$Misc\" FROM \"X$Proc\" WHERE \"Xp$Name\"=? AND \"Xp$Flags\"=?", from,
                    flags);
            if (r == null) {
                throw new SQLException(kind.toLowerCase(Locale.ROOT) + " not found: " + from, "S0002");
            }
            Db.update(h2, "UPDATE \"X$Proc\" SET \"Xp$Name\"=?, \"Xp$Misc\"=? WHERE \"Xp$Name\"=? AND \"Xp$Flags\"=?",
                    to, renamedText((String) r[0], to), from, flags);
        }
        }
    }

    /** the CREATE text with the object's name (the token after PROCEDURE, FUNCTION or TRIGGER) replaced */
    private static String renamedText(String text, String newName) {
        Lexer lx = new Lexer(text);
        for (int k = 0; k < lx.size() - 1; k++) {
            if (lx.is(k, "PROCEDURE") || lx.is(k, "FUNCTION") || lx.is(k, "TRIGGER")) {
                Tok n = lx.get(k + 1);
                return text.substring(0, n.start) + Lexer.quote(newName) + text.substring(n.end);
            }
        }
        return text;
    }

    // ---------------------------------------------------------------- DROP

    private boolean drop(Lexer lx) throws SQLException {
        if (lx.get(2) == null) {
            return false;
        }
        String name = lx.get(2).name();
        switch (Lexer.upper(lx.get(1).text)) {
        case "TABLE": {
            String table = Dictionary.tableName(h2, name);
            if (table == null) {
                throw new SQLException("Table not found: " + name, "S0002");
            }
            run("DROP TABLE " + Lexer.quote(table));
            Dictionary.dropTable(h2, table);
            return true;
        }
        case "INDEX":
            dropIndex(lx);
            return true;
        case "GROUP":
            new Security(this).dropGroup(name);
            return true;
        case "VIEW": {
            Object[] v = Db.row(h2, "SELECT \"Xv$Id\", \"Xv$Name\" FROM \"X$View\" WHERE \"Xv$Name\"=?", name);
            if (v == null) {
                throw new SQLException("View not found: " + name, "S0002");
            }
            run("DROP VIEW " + Lexer.quote((String) v[1]));
            Db.update(h2, "DELETE FROM \"X$View\" WHERE \"Xv$Id\"=?", v[0]);
            Db.update(h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$Object\"=? AND \"Xr$Type\"=4", v[0]);
            return true;
        }
        case "PROCEDURE": case "FUNCTION": {
            Object[] p = Db.row(h2, "SELECT \"Xp$Id\" FROM \"X$Proc\" WHERE \"Xp$Name\"=? AND \"Xp$Flags\"=?", name,
                    lx.is(1, "FUNCTION") ? 1 : 0);
            if (p == null) {
                throw new SQLException("Not found: " + name, "S0002");
            }
            Db.update(h2, "DELETE FROM \"X$Proc\" WHERE \"Xp$Id\"=?", p[0]);
            Db.update(h2, "DELETE FROM \"X$Rights\" WHERE \"Xr$Object\"=? AND \"Xr$Type\"=3", p[0]);
            return true;
        }
        case "TRIGGER":
            if (Db.update(h2, "DELETE FROM \"X$Trigger\" WHERE \"Xt$Name\"=?", name) == 0) {
                throw new SQLException("Trigger not found: " + name, "S0002");
            }
            return true;
        default:
            return false;
        }
    }

    // ---------------------------------------------------------------- INDEX

    private void createIndex(Lexer lx, int i, boolean unique, boolean modifiable, boolean partial)
            throws SQLException {
        String index = lx.get(i).name();
        i++;
        boolean inDictionary = false;
        while (i < lx.size() && !lx.is(i, "ON")) {
            inDictionary |= lx.is(i, "IN", "DICTIONARY");
            i++;
        }
        String table = Dictionary.tableName(h2, lx.get(i + 1).name());
        if (table == null) {
            throw new SQLException("Table not found: " + lx.get(i + 1).name(), "S0002");
        }
        int open = i + 2;
        int close = lx.close(open);
        run("CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + Lexer.quote(Dictionary.h2IndexName(table, index))
                + " ON " + Lexer.quote(table) + "(" + lx.text(open + 1, close) + ")");
        IndexDef def = new IndexDef();
        def.modifiable = modifiable;
        def.partial = partial;
        Map<String, IndexDef> defs = new HashMap<>();
        defs.put(index.toLowerCase(Locale.ROOT), def);
        Dictionary.resyncTable(h2, table, new HashMap<>(), new HashMap<>(), null, defs, trueNullCreate);
        if (!inDictionary) {
            Dictionary.createDataFile(h2, engine.name, table, true);
        }
    }

    /** the table and H2 name of an index named on its own or as table.index */
    private String[] findIndex(String table, String index) throws SQLException {
        for (Object[] r : Db.rows(h2, "SELECT TABLE_NAME, INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES "
                + "WHERE TABLE_SCHEMA='PUBLIC' AND IS_GENERATED=FALSE")) {
            String t = (String) r[0], h = (String) r[1];
            if ((table == null || t.equalsIgnoreCase(table)) && Dictionary.indexName(t, h).equalsIgnoreCase(index)) {
                return new String[] { t, h, null };
            }
        }
        for (Object[] r : Db.rows(h2, "SELECT TABLE_NAME, CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
                + "WHERE TABLE_SCHEMA='PUBLIC' AND CONSTRAINT_TYPE IN ('UNIQUE','FOREIGN KEY') AND UPPER(CONSTRAINT_NAME)=UPPER(?)",
                index)) {
            if (table == null || ((String) r[0]).equalsIgnoreCase(table)) {
                return new String[] { (String) r[0], null, (String) r[1] };
            }
        }
        throw new SQLException("Index not found: " + (table == null ? "" : table + ".") + index, "S0012");
    }

    private void dropIndex(Lexer lx) throws SQLException {
        String table = null;
        String index = lx.get(2).name();
        if (lx.sym(3, ".") && lx.get(4) != null) {
            table = index;
            index = lx.get(4).name();
        }
        String[] found = findIndex(table, index);
        if (found[1] != null) {
            run("DROP INDEX " + Lexer.quote(found[1]));
        } else {
            run("ALTER TABLE " + Lexer.quote(found[0]) + " DROP CONSTRAINT " + Lexer.quote(found[2]));
        }
        Dictionary.resyncTable(h2, found[0], new HashMap<>(), new HashMap<>(), null, new HashMap<>(), trueNullCreate);
    }

    private void renameIndex(Lexer lx) throws SQLException {
        String from = lx.get(2).name();
        int k = 3;
        String table = null;
        if (lx.sym(3, ".")) {
            table = from;
            from = lx.get(4).name();
            k = 5;
        }
        String to = lx.get(k + 1).name();
        String[] found = findIndex(table, from);
        if (found[1] == null) {
            throw new SQLException("Only indexes can be renamed: " + from, "42000");
        }
        run("ALTER INDEX " + Lexer.quote(found[1]) + " RENAME TO " + Lexer.quote(Dictionary.h2IndexName(found[0], to)));
        Integer id = Dictionary.fileId(h2, found[0]);
        Db.update(h2, "UPDATE \"X$Field\" SET \"Xe$Name\"=? WHERE \"Xe$File\"=? AND \"Xe$DataType\"=? AND \"Xe$Name\"=?", to,
                id, Dictionary.INDEX_NAME_TYPE, from);
        Dictionary.resyncTable(h2, found[0], new HashMap<>(), new HashMap<>(), null, new HashMap<>(), trueNullCreate);
    }

    // ---------------------------------------------------------------- VIEW

    private void createView(Lexer lx) throws SQLException {
        String name = lx.get(2).name();
        int i = 3;
        String columns = "";
        if (lx.sym(i, "(")) {
            int c = lx.close(i);
            columns = lx.text(i, c + 1);
            i = c + 1;
        }
        int trustee = -1;
        if (lx.is(i, "WITH", "EXECUTE", "AS")) {
            String who = lx.get(i + 3).name();
            Object[] u = Db.row(h2, "SELECT \"Xu$Id\" FROM \"X$User\" WHERE \"Xu$Name\"=?", who);
            trustee = who.equalsIgnoreCase("MASTER") ? 0 : u == null ? -1 : Db.intValue(u[0]);
            i += 4;
        }
        if (!lx.is(i, "AS")) {
            throw new SQLException("Syntax error in CREATE VIEW: AS expected", "42000");
        }
        String query = lx.sql.substring(lx.get(i + 1).start);
        if (Db.row(h2, "SELECT 1 FROM \"X$View\" WHERE \"Xv$Name\"=?", name) != null) {
            throw new SQLException("View " + name + " already exists", "42S01");
        }
        run("CREATE VIEW " + Lexer.quote(name) + columns + " AS " + query);
        Db.update(h2, "INSERT INTO \"X$View\" VALUES(?,?,?,?)", Db.nextId(h2, "X$View", "Xv$Id"), name, query, trustee);
    }

    void run(String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }
}
