/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. The engine's system procedures the project calls, computed
 * from the dictionary tables:
 *   psp_indexes(, 'table')            result set INDEX_NAME, COLUMN_NAME, DUPLICATES_ALLOWED ("1"/"0"),
 *                                     UPDATABLE ("1"/"0"), ASC_DESC ("A"/"D"), one row per key segment
 *   psp_dumpDB/Tables/Table/Views/Procedures/Triggers/Users/UserRights/TabColRights[2](...)
 *                                     append one statement per row (ID, SQLString) to the x$Dump* tables
 *   psp_dumpTable/IndexOnTable/PKOnTable/PK2OnTable/FKOnTable(table, flag, OUT text)
 *                                     give the statements in the third (output) parameter, NULL for none
 *   psp_verifyDump*(mode[, kind])     result set OBJECT_TYPE, SQL_STRING, STATUS comparing the x$Dump*
 *                                     rows with what a dump of the database gives now (MISSING: only in
 *                                     the dump, EXTRA: only in the database)
 */
package com.altevio.jdbc.v2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

import com.altevio.jdbc.v2.Dictionary.ColumnDef;
import com.altevio.jdbc.v2.Lexer.Kind;
import com.altevio.jdbc.v2.Lexer.Tok;

final class Procedures {

    private final Session s;

    Procedures(Session s) {
        this.s = s;
    }

    /** the procedure's arguments; a ? takes the prepared statement's value, an empty place is null */
    private final List<Object> args = new ArrayList<>();
    private final List<Integer> argParams = new ArrayList<>();

    Session.Result call(String name, Lexer lx, Session.Params params) throws SQLException {
        int open = 2;
        int paramNo = 0;
        if (lx.sym(open, "(")) {
            int close = lx.close(open);
            List<Integer> parts = lx.split(open + 1, close);
            for (int p = 0; p < parts.size() - 1; p++) {
                int from = parts.get(p), to = parts.get(p + 1) - 1;
                Object v = null;
                int pno = 0;
                if (from < to) {
                    Tok t = lx.get(from);
                    if (t.kind == Kind.PARAM) {
                        pno = ++paramNo;
                        v = params == null || params.isOut(pno) ? null : params.get(pno);
                    } else if (t.kind == Kind.STRING) {
                        v = t.name();
                    } else if (!t.is("NULL")) {
                        v = lx.text(from, to);
                    }
                }
                args.add(v);
                argParams.add(pno);
            }
        }
        Session.Result res = new Session.Result();
        String n = name.toLowerCase(Locale.ROOT);
        synchronized (s.engine) {
            switch (n) {
            case "psp_indexes":
                res.rs = indexes(str(1));
                return res;
            case "psp_dumpdb":
                dump("x$DumpTables", tables(flag(0), true));
                dump("x$DumpViews", views());
                dump("x$DumpProcedures", procedures());
                dump("x$DumpTriggers", triggers());
                dump("x$DumpUsers", users());
                dump("x$DumpUserRights", userRights());
                dump("x$DumpTabColRights", tabColRights(false));
                return res;
            case "psp_dumptables":
                dump("x$DumpTables", tables(flag(0), true));
                return res;
            case "psp_dumpviews":
                dump("x$DumpViews", views());
                return res;
            case "psp_dumpprocedures":
                dump("x$DumpProcedures", procedures());
                return res;
            case "psp_dumptriggers":
                dump("x$DumpTriggers", triggers());
                return res;
            case "psp_dumpusers":
                dump("x$DumpUsers", users());
                return res;
            case "psp_dumpuserrights":
                dump("x$DumpUserRights", userRights());
                return res;
            case "psp_dumptabcolrights":
                dump("x$DumpTabColRights", tabColRights(false));
                return res;
            case "psp_dumptabcolrights2":
                dump("x$DumpTabColRights2", tabColRights(true));
                return res;
            case "psp_dumptable":
                if (argParams.size() > 2 && argParams.get(2) > 0) {
                    out(params, createTable(table(str(0)), false, false));
                } else {
                    List<String> one = new ArrayList<>();
                    tableStatements(table(str(0)), flag(1), true, one);
                    dump("x$DumpTables", one);
                }
                return res;
            case "psp_dumpindexontable":
                out(params, joined(indexStatements(table(str(0)), false)));
                return res;
            case "psp_dumppkontable":
            case "psp_dumppk2ontable":
                out(params, joined(primaryKeyStatement(table(str(0)))));
                return res;
            case "psp_dumpfkontable":
                out(params, joined(foreignKeyStatements(table(str(0)))));
                return res;
            default:
                if (n.startsWith("psp_verifydump")) {
                    res.rs = verify(n.substring("psp_verifydump".length()));
                    return res;
                }
                throw new SQLException("Unknown system procedure: " + name, "42000");
            }
        }
    }

    private String str(int i) {
        return i < args.size() && args.get(i) != null ? args.get(i).toString() : null;
    }

    private boolean flag(int i) {
        String v = str(i);
        return v != null && !v.trim().equals("0") && !v.trim().equalsIgnoreCase("false");
    }

    private void out(Session.Params params, String value) {
        for (int pno : argParams) {
            if (pno > 0 && params != null && params.isOut(pno)) {
                params.out(pno, value);
            }
        }
    }

    private String table(String name) throws SQLException {
        String t = name == null ? null : Dictionary.tableName(s.h2, name);
        if (t == null) {
            throw new SQLException("Table not found: " + name, "S0002");
        }
        return t;
    }

    private static String joined(List<String> stmts) {
        if (stmts.isEmpty()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (String st : stmts) {
            b.append(st).append(";");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- psp_indexes

    private ResultSet indexes(String table) throws SQLException {
        SimpleResultSet rs = new Rows();
        rs.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("INDEX_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("SEGMENT", Types.INTEGER, 10, 0);
        rs.addColumn("COLUMN_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("DUPLICATES_ALLOWED", Types.VARCHAR, 1, 0);
        rs.addColumn("UPDATABLE", Types.VARCHAR, 1, 0);
        rs.addColumn("ASC_DESC", Types.VARCHAR, 1, 0);
        for (Object[] r : Db.rows(s.h2, "SELECT f.\"Xf$Name\", n.\"Xe$Name\", i.\"Xi$Part\", c.\"Xe$Name\", i.\"Xi$Flags\" "
                + "FROM \"X$Index\" i JOIN \"X$File\" f ON f.\"Xf$Id\"=i.\"Xi$File\" "
                + "JOIN \"X$Field\" c ON c.\"Xe$Id\"=i.\"Xi$Field\" "
                + "JOIN \"X$Field\" n ON n.\"Xe$File\"=i.\"Xi$File\" AND n.\"Xe$DataType\"=? AND n.\"Xe$Offset\"=i.\"Xi$Number\" "
                + "WHERE (CAST(? AS VARCHAR) IS NULL OR f.\"Xf$Name\"=?) AND BITAND(i.\"Xi$Flags\",CAST(? AS INT))=0 "
                + "ORDER BY f.\"Xf$Name\", i.\"Xi$Number\", i.\"Xi$Part\"", Dictionary.INDEX_NAME_TYPE, table, table,
                Dictionary.KEY_PRIMARY)) {
            int flags = Db.intValue(r[4]);
            rs.addRow(r[0], r[1], r[2], r[3], (flags & Dictionary.KEY_DUP) != 0 ? "1" : "0",
                    (flags & Dictionary.KEY_MOD) != 0 ? "1" : "0", (flags & Dictionary.KEY_DESC) != 0 ? "D" : "A");
        }
        return rs;
    }

    // ---------------------------------------------------------------- dump statements

    private void dump(String dumpTable, List<String> stmts) throws SQLException {
        String t = Dictionary.tableName(s.h2, dumpTable);
        if (t == null) {
            t = dumpTable;
            s.execute("CREATE TABLE " + t + "(ID IDENTITY, SQLString LONGVARCHAR)", null, null);
        }
        int id = Db.nextId(s.h2, t, "ID");
        for (String st : stmts) {
            Db.update(s.h2, "INSERT INTO " + Lexer.quote(t) + "(ID, SQLString) VALUES(?,?)", id++, st + ";");
        }
    }

    private List<String> userTables() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT \"Xf$Name\" FROM \"X$File\" WHERE BITAND(\"Xf$Flags\",CAST(? AS INT))=0 "
                + "AND NOT (\"Xf$Name\" LIKE 'x$Dump%') ORDER BY \"Xf$Id\"", Dictionary.FILE_SYSTEM)) {
            out.add((String) r[0]);
        }
        return out;
    }

    /** all tables, then their indexes, then the foreign keys (which need every table) */
    private List<String> tables(boolean inDict, boolean withPk) throws SQLException {
        List<String> out = new ArrayList<>();
        List<String> fks = new ArrayList<>();
        for (String t : userTables()) {
            tableStatements(t, inDict, withPk, out);
        }
        for (String t : userTables()) {
            fks.addAll(foreignKeyStatements(t));
        }
        out.addAll(fks);
        return out;
    }

    private void tableStatements(String t, boolean inDict, boolean withPk, List<String> out) throws SQLException {
        boolean legacy = Db.intValue(Db.row(s.h2, "SELECT \"Xf$Flags\" FROM \"X$File\" WHERE \"Xf$Name\"=?", t)[0]) == 0;
        if (legacy) {
            out.add("SET TRUENULLCREATE = OFF");
        }
        out.add(createTable(t, inDict, withPk));
        if (legacy) {
            out.add("SET TRUENULLCREATE = ON");
        }
        out.addAll(indexStatements(t, inDict));
    }

    private String createTable(String t, boolean inDict, boolean withPk) throws SQLException {
        Object[] f = Db.row(s.h2, "SELECT \"Xf$Loc\" FROM \"X$File\" WHERE \"Xf$Name\"=?", t);
        StringBuilder b = new StringBuilder("CREATE TABLE ").append(Lexer.quote(t));
        if (inDict) {
            b.append(" IN DICTIONARY");
        }
        b.append(" USING ").append(Lexer.literal((String) f[0])).append("( ");
        boolean first = true;
        for (ColumnDef d : Dictionary.describe(s.h2, t)) {
            if (!first) {
                b.append(", ");
            }
            first = false;
            b.append(Lexer.quote(d.name)).append(' ').append(Dictionary.typeText(d));
            if (d.defaultText != null && !d.type.autoIncrement) {
                b.append(" DEFAULT ").append(d.defaultText);
            }
            if (d.notNull) {
                b.append(" NOT NULL");
            }
            if (d.caseInsensitive) {
                b.append(" CASE");
            }
            if (d.collate != null) {
                b.append(" COLLATE ").append(Lexer.literal(d.collate));
            }
            if (d.mask != null) {
                b.append(" MASKED WITH ( FUNCTION = ").append(d.mask).append(" )");
            }
        }
        if (withPk) {
            List<String> pk = keyColumns(t, Dictionary.KEY_PRIMARY);
            if (!pk.isEmpty()) {
                b.append(", PRIMARY KEY (").append(String.join(", ", pk)).append(")");
            }
        }
        return b.append(")").toString();
    }

    /** quoted column names of the first key having the flag */
    private List<String> keyColumns(String t, int flag) throws SQLException {
        List<String> cols = new ArrayList<>();
        Integer first = null;
        for (Object[] r : keys(t)) {
            if ((Db.intValue(r[3]) & flag) != 0) {
                if (first == null) {
                    first = Db.intValue(r[1]);
                }
                if (first == Db.intValue(r[1])) {
                    cols.add(Lexer.quote((String) r[2]));
                }
            }
        }
        return cols;
    }

    /** index name, number, column, flags of every key segment of a table */
    private List<Object[]> keys(String t) throws SQLException {
        return Db.rows(s.h2, "SELECT n.\"Xe$Name\", i.\"Xi$Number\", c.\"Xe$Name\", i.\"Xi$Flags\" FROM \"X$Index\" i "
                + "JOIN \"X$File\" f ON f.\"Xf$Id\"=i.\"Xi$File\" JOIN \"X$Field\" c ON c.\"Xe$Id\"=i.\"Xi$Field\" "
                + "JOIN \"X$Field\" n ON n.\"Xe$File\"=i.\"Xi$File\" AND n.\"Xe$DataType\"=? AND n.\"Xe$Offset\"=i.\"Xi$Number\" "
                + "WHERE f.\"Xf$Name\"=? ORDER BY i.\"Xi$Number\", i.\"Xi$Part\"", Dictionary.INDEX_NAME_TYPE, t);
    }

    private List<String> indexStatements(String t, boolean inDict) throws SQLException {
        List<String> out = new ArrayList<>();
        StringBuilder b = null;
        int number = -1;
        for (Object[] r : keys(t)) {
            int flags = Db.intValue(r[3]);
            if ((flags & (Dictionary.KEY_PRIMARY | Dictionary.KEY_FOREIGN)) != 0) {
                continue;
            }
            if (Db.intValue(r[1]) != number) {
                if (b != null) {
                    out.add(b.append(")").toString());
                }
                number = Db.intValue(r[1]);
                b = new StringBuilder("CREATE ");
                if ((flags & Dictionary.KEY_DUP) == 0) {
                    b.append("UNIQUE ");
                }
                if ((flags & Dictionary.KEY_MOD) == 0) {
                    b.append("NOT MODIFIABLE ");
                }
                if ((flags & Dictionary.KEY_PARTIAL) != 0) {
                    b.append("PARTIAL ");
                }
                b.append("INDEX ").append(Lexer.quote((String) r[0]));
                if (inDict) {
                    b.append(" IN DICTIONARY");
                }
                b.append(" ON ").append(Lexer.quote(t)).append("(");
            } else {
                b.append(", ");
            }
            b.append(Lexer.quote((String) r[2]));
            if ((flags & Dictionary.KEY_DESC) != 0) {
                b.append(" DESC");
            }
        }
        if (b != null) {
            out.add(b.append(")").toString());
        }
        return out;
    }

    private List<String> primaryKeyStatement(String t) throws SQLException {
        List<String> out = new ArrayList<>();
        List<String> pk = keyColumns(t, Dictionary.KEY_PRIMARY);
        if (!pk.isEmpty()) {
            out.add("ALTER TABLE " + Lexer.quote(t) + " ADD PRIMARY KEY (" + String.join(", ", pk) + ")");
        }
        return out;
    }

    private List<String> foreignKeyStatements(String t) throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT r.\"Xr$Name\", p.\"Xf$Name\", r.\"Xr$FIndex\", r.\"Xr$Index\", "
                + "r.\"Xr$UpdateRule\", r.\"Xr$DeleteRule\", r.\"Xr$PId\", r.\"Xr$FId\" FROM \"X$Relate\" r "
                + "JOIN \"X$File\" p ON p.\"Xf$Id\"=r.\"Xr$PId\" JOIN \"X$File\" f ON f.\"Xf$Id\"=r.\"Xr$FId\" "
                + "WHERE f.\"Xf$Name\"=? ORDER BY r.\"Xr$Name\"", t)) {
            List<String> fcols = segmentColumns(r[7], r[2]);
            List<String> pcols = segmentColumns(r[6], r[3]);
            out.add("ALTER TABLE " + Lexer.quote(t) + " ADD CONSTRAINT " + Lexer.quote((String) r[0]) + " FOREIGN KEY ("
                    + String.join(", ", fcols) + ") REFERENCES " + Lexer.quote((String) r[1]) + " ("
                    + String.join(", ", pcols) + ")"
                    + (Db.intValue(r[4]) == Dictionary.RULE_CASCADE ? " ON UPDATE CASCADE" : " ON UPDATE RESTRICT")
                    + (Db.intValue(r[5]) == Dictionary.RULE_CASCADE ? " ON DELETE CASCADE" : " ON DELETE RESTRICT"));
        }
        return out;
    }

    private List<String> segmentColumns(Object file, Object number) throws SQLException {
        List<String> cols = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT c.\"Xe$Name\" FROM \"X$Index\" i JOIN \"X$Field\" c ON c.\"Xe$Id\"=i.\"Xi$Field\" "
                + "WHERE i.\"Xi$File\"=? AND i.\"Xi$Number\"=? ORDER BY i.\"Xi$Part\"", file, number)) {
            cols.add(Lexer.quote((String) r[0]));
        }
        return cols;
    }

    private static String oneLine(String text) {
        return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').trim();
    }

    private List<String> views() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT \"Xv$Name\", \"Xv$Misc\" FROM \"X$View\" ORDER BY \"Xv$Id\"")) {
            out.add(oneLine("CREATE VIEW " + Lexer.quote((String) r[0]) + " AS " + r[1]));
        }
        return out;
    }

    private List<String> procedures() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT \"Xp$Misc\" FROM \"X$Proc\" ORDER BY \"Xp$Id\"")) {
            out.add(oneLine((String) r[0]));
        }
        return out;
    }

    private List<String> triggers() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT \"Xt$Misc\" FROM \"X$Trigger\" ORDER BY \"Xt$Id\"")) {
            out.add(oneLine((String) r[0]));
        }
        return out;
    }

    private List<String> users() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(s.h2, "SELECT \"Xu$Name\" FROM \"X$User\" WHERE BITAND(\"Xu$Flags\",CAST(? AS INT))<>0 ORDER BY \"Xu$Id\"",
                Security.GROUP)) {
            out.add("CREATE GROUP " + Lexer.quote((String) r[0]));
        }
        for (Object[] r : Db.rows(s.h2, "SELECT u.\"Xu$Name\", g.\"Xu$Name\" FROM \"X$User\" u LEFT JOIN \"X$User\" g "
                + "ON g.\"Xu$Id\"=u.\"Xu$Id\" AND BITAND(g.\"Xu$Flags\",CAST(? AS INT))<>0 WHERE BITAND(u.\"Xu$Flags\",CAST(? AS INT))=0 "
                + "AND u.\"Xu$Id\"<>0 ORDER BY u.\"Xu$Id\", u.\"Xu$Name\"", Security.GROUP, Security.GROUP)) {
            out.add("GRANT LOGIN TO " + Lexer.literal((String) r[0]) + ":''"
                    + (r[1] == null ? "" : " IN GROUP " + Lexer.literal((String) r[1])));
        }
        return out;
    }

    /** grantees: groups and users that are in no group */
    private List<Object[]> grantees() throws SQLException {
        return Db.rows(s.h2, "SELECT u.\"Xu$Id\", u.\"Xu$Name\", u.\"Xu$Flags\" FROM \"X$User\" u WHERE u.\"Xu$Id\"<>0 "
                + "AND (BITAND(u.\"Xu$Flags\",CAST(? AS INT))<>0 OR NOT EXISTS (SELECT 1 FROM \"X$User\" g WHERE g.\"Xu$Id\"=u.\"Xu$Id\" "
                + "AND BITAND(g.\"Xu$Flags\",CAST(? AS INT))<>0)) ORDER BY u.\"Xu$Id\"", Security.GROUP, Security.GROUP);
    }

    private List<String> userRights() throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] u : grantees()) {
            int flags = Db.intValue(u[2]);
            for (String right : new String[] { "CREATETAB", "CREATEVIEW", "CREATESP" }) {
                if ((flags & Security.CREATE_FLAGS.get(right)) != 0) {
                    out.add("GRANT " + right + " TO " + Lexer.quote((String) u[1]));
                }
            }
            for (Object[] r : Db.rows(s.h2, "SELECT \"Xr$Granted\" FROM \"X$Rights\" WHERE \"Xr$User\"=? AND \"Xr$Type\"=0",
                    u[0])) {
                for (String right : ((String) r[0]).split(",")) {
                    if (!right.isEmpty() && !Security.CREATE_FLAGS.containsKey(right)) {
                        out.add("GRANT " + right + " ON * TO " + Lexer.quote((String) u[1]));
                    }
                }
            }
        }
        return out;
    }

    private List<String> tabColRights(boolean withObjects) throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] u : grantees()) {
            for (Object[] r : Db.rows(s.h2, "SELECT r.\"Xr$Granted\", r.\"Xr$Type\", r.\"Xr$Column\", "
                    + "COALESCE(f.\"Xf$Name\", v.\"Xv$Name\", p.\"Xp$Name\"), c.\"Xe$Name\" FROM \"X$Rights\" r "
                    + "LEFT JOIN \"X$File\" f ON r.\"Xr$Type\"=1 AND f.\"Xf$Id\"=r.\"Xr$Object\" "
                    + "LEFT JOIN \"X$View\" v ON r.\"Xr$Type\"=4 AND v.\"Xv$Id\"=r.\"Xr$Object\" "
                    + "LEFT JOIN \"X$Proc\" p ON r.\"Xr$Type\"=3 AND p.\"Xp$Id\"=r.\"Xr$Object\" "
                    + "LEFT JOIN \"X$Field\" c ON c.\"Xe$Id\"=r.\"Xr$Column\" "
                    + "WHERE r.\"Xr$User\"=? AND r.\"Xr$Type\"<>0 ORDER BY r.\"Xr$Type\", r.\"Xr$Object\", r.\"Xr$Column\"",
                    u[0])) {
                int type = Db.intValue(r[1]);
                if (r[3] == null || (type != 1 && !withObjects)) {
                    continue;
                }
                String on = (type == 4 ? "VIEW " : type == 3 ? "PROCEDURE " : "") + Lexer.quote((String) r[3]);
                for (String right : ((String) r[0]).split(",")) {
                    out.add("GRANT " + right + (r[4] == null || Db.intValue(r[2]) == 0 ? ""
                            : "(" + Lexer.quote((String) r[4]) + ")") + " ON " + on + " TO " + Lexer.quote((String) u[1]));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- psp_verifyDump*

    private ResultSet verify(String what) throws SQLException {
        String kind = str(1) == null ? "" : str(1).trim().toUpperCase(Locale.ROOT);
        String dumpTable;
        List<String> now;
        String must = "CREATE TABLE", also = null;
        switch (what) {
        case "procetc":
            dumpTable = kind.equals("V") ? "x$DumpViews" : kind.equals("T") ? "x$DumpTriggers"
                    : kind.equals("U") ? "x$DumpUsers" : "x$DumpProcedures";
            now = kind.equals("V") ? views() : kind.equals("T") ? triggers() : kind.equals("U") ? users() : procedures();
            break;
        case "indexes":
            dumpTable = "x$DumpTables";
            must = "CREATE";
            also = "INDEX";
            now = only(tables(false, true), must, also);
            break;
        case "pkeys":
            dumpTable = "x$DumpTables";
            must = "PRIMARY KEY";
            now = only(tables(false, true), must, also);
            break;
        case "fkeys": case "fkrules":
            dumpTable = "x$DumpTables";
            must = "FOREIGN KEY";
            now = only(tables(false, true), must, also);
            break;
        default:
            dumpTable = "x$DumpTables";
            now = only(tables(false, true), must, also);
        }
        Set<String> dumped = new LinkedHashSet<>();
        String t = Dictionary.tableName(s.h2, dumpTable);
        if (t != null) {
            List<String> rows = new ArrayList<>();
            for (Object[] r : Db.rows(s.h2, "SELECT SQLString FROM " + Lexer.quote(t) + " ORDER BY ID")) {
                String st = ((String) r[0]).trim();
                rows.add((st.endsWith(";") ? st.substring(0, st.length() - 1) : st).replace(" IN DICTIONARY", ""));
            }
            dumped.addAll(dumpTable.equals("x$DumpTables") ? only(rows, must, also) : rows);
        }
        SimpleResultSet rs = new Rows();
        rs.addColumn("OBJECT_TYPE", Types.VARCHAR, 32, 0);
        rs.addColumn("SQL_STRING", Types.VARCHAR, 4096, 0);
        rs.addColumn("STATUS", Types.VARCHAR, 8, 0);
        Set<String> current = new LinkedHashSet<>();
        for (String st : now) {
            current.add(st.replace(" IN DICTIONARY", ""));
        }
        for (String d : dumped) {
            if (!current.contains(d)) {
                rs.addRow(what, d, "MISSING");
            }
        }
        for (String c : current) {
            if (!dumped.contains(c)) {
                rs.addRow(what, c, "EXTRA");
            }
        }
        return rs;
    }

    private static List<String> only(List<String> stmts, String must, String also) {
        List<String> out = new ArrayList<>();
        for (String st : stmts) {
            String u = st.toUpperCase(Locale.ROOT);
            if (u.contains(must) && (also == null || u.contains(also))) {
                out.add(st);
            }
        }
        return out;
    }
}
