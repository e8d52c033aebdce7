/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. DatabaseMetaData answered from the dictionary tables in the
 * engine's terms: getTypeInfo lists the engine's type names, getTables reports the X$ dictionary
 * tables as SYSTEM TABLE, getColumns gives the engine's type names, getIndexInfo gives NON_UNIQUE as
 * 0/1 and ASC_OR_DESC as A/D, key rules as importedKeyRestrict/importedKeyCascade. Other calls go
 * to H2's DatabaseMetaData.
 */
package com.altevio.jdbc.v2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import com.altevio.jdbc.v2.Dictionary.ColumnDef;

final class MetaData implements InvocationHandler {

    private final Connection con;
    private final DatabaseMetaData h2;

    private MetaData(Connection con, DatabaseMetaData h2) {
        this.con = con;
        this.h2 = h2;
    }

    static DatabaseMetaData create(Connection con, DatabaseMetaData h2) {
        return (DatabaseMetaData) Proxy.newProxyInstance(MetaData.class.getClassLoader(),
                new Class<?>[] { DatabaseMetaData.class }, new MetaData(con, h2));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        java.sql.Connection c = con.session.h2;
        try {
            synchronized (con.session.engine) {
                switch (m.getName()) {
                case "getConnection": return con;
                case "getURL": return con.url;
                case "getUserName": return con.session.user;
                case "getDriverName": return "Engine JDBC driver stand-in";
                case "getDatabaseProductName": return "Engine stand-in over H2";
                case "getTypeInfo": return typeInfo();
                // The catalog and schema-pattern arguments (a[0], a[1]) are never read for
                // getTables or getColumns, so a non-null schema pattern narrows nothing in this
                // stub; the JDBC DatabaseMetaData contract has these methods filter on it.
                // TABLE_SCHEM is null in every row that either method gives.
                case "getTables": return tables(c, (String) a[2], (String[]) a[3]);
                case "getColumns": return columns(c, (String) a[2], (String) a[3]);
                case "getPrimaryKeys": return primaryKeys(c, (String) a[2]);
                case "getImportedKeys": return keys(c, (String) a[2], true);
                case "getExportedKeys": return keys(c, (String) a[2], false);
                case "getIndexInfo": return indexInfo(c, (String) a[2], (Boolean) a[3]);
                default: return m.invoke(h2, a);
                }
            }
        } catch (InvocationTargetException e) {
            throw Connection.map(e.getCause());
        } catch (SQLException e) {
            throw Connection.map(e);
        }
    }

    private static boolean like(String pattern, String name) {
        if (pattern == null || pattern.equals("%")) {
            return true;
        }
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
    }

    private ResultSet typeInfo() {
        SimpleResultSet rs = new Rows();
        // CASE_SENSITIVE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE and AUTO_INCREMENT are declared as
        // VARCHAR columns and filled with the text "true" or "false". The JDBC getTypeInfo
        // contract types these four columns as boolean.
        for (String col : new String[] { "TYPE_NAME:V", "DATA_TYPE:I", "PRECISION:I", "LITERAL_PREFIX:V",
                "LITERAL_SUFFIX:V", "CREATE_PARAMS:V", "NULLABLE:I", "CASE_SENSITIVE:V", "SEARCHABLE:I",
                "UNSIGNED_ATTRIBUTE:V", "FIXED_PREC_SCALE:V", "AUTO_INCREMENT:V", "LOCAL_TYPE_NAME:V", "MINIMUM_SCALE:I",
                "MAXIMUM_SCALE:I", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "NUM_PREC_RADIX:I" }) {
            String[] p = col.split(":");
            rs.addColumn(p[0], p[1].equals("I") ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        for (PsqlType t : PsqlType.TYPES.values()) {
            boolean chars = t.jdbcType == Types.CHAR || t.jdbcType == Types.VARCHAR || t.jdbcType == Types.NCHAR
                    || t.jdbcType == Types.NVARCHAR || t.jdbcType == Types.LONGVARCHAR
                    || t.jdbcType == Types.LONGNVARCHAR;
            // NULLABLE is 1 and SEARCHABLE is 3 for every type, the same for all rows rather than
            // set per type. In JDBC terms these are typeNullable and typeSearchable, and
            // MINIMUM_SCALE is 0 throughout.
            rs.addRow(t.name, t.jdbcType, t.precision, chars ? "'" : null, chars ? "'" : null, t.createParams, 1,
                    String.valueOf(t.caseSensitive), 3, String.valueOf(t.unsigned), String.valueOf(t.fixedPrecScale),
                    String.valueOf(t.autoIncrement), t.name, 0, t.maxScale, t.jdbcType, 0, 10);
        }
        return rs;
    }

    private ResultSet tables(java.sql.Connection c, String pattern, String[] types) throws SQLException {
        SimpleResultSet rs = new Rows();
        for (String col : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" }) {
            rs.addColumn(col, Types.VARCHAR, 128, 0);
        }
        List<String> wanted = types == null ? null : Arrays.asList(types);
        for (Object[] r : Db.rows(c, "SELECT \"Xf$Name\", \"Xf$Flags\" FROM \"X$File\" ORDER BY \"Xf$Name\"")) {
            String type = (Db.intValue(r[1]) & Dictionary.FILE_SYSTEM) != 0 ? "SYSTEM TABLE" : "TABLE";
            if ((wanted == null || wanted.contains(type)) && like(pattern, (String) r[0])) {
                rs.addRow(null, null, r[0], type, null, null, null, null, null, null);
            }
        }
        if (wanted == null || wanted.contains("VIEW")) {
            for (Object[] r : Db.rows(c, "SELECT \"Xv$Name\" FROM \"X$View\" ORDER BY \"Xv$Name\"")) {
                if (like(pattern, (String) r[0])) {
                    rs.addRow(null, null, r[0], "VIEW", null, null, null, null, null, null);
                }
            }
        }
        return rs;
    }

    /** table and view names matching a pattern, as stored in H2 */
    private static List<String> relations(java.sql.Connection c, String pattern) throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] r : Db.rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC' "
                + "ORDER BY TABLE_NAME")) {
            if (like(pattern, (String) r[0])) {
                out.add((String) r[0]);
            }
        }
        return out;
    }

    private ResultSet columns(java.sql.Connection c, String tablePattern, String columnPattern) throws SQLException {
        SimpleResultSet rs = new Rows();
        String[] names = { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "COLUMN_NAME:V", "DATA_TYPE:I", "TYPE_NAME:V",
            "COLUMN_SIZE:I", "BUFFER_LENGTH:I", "DECIMAL_DIGITS:I", "NUM_PREC_RADIX:I", "NULLABLE:I", "REMARKS:V",
            "COLUMN_DEF:V", "SQL_DATA_TYPE:I", "SQL_DATETIME_SUB:I", "CHAR_OCTET_LENGTH:I", "ORDINAL_POSITION:I",
            "IS_NULLABLE:V", "SCOPE_CATALOG:V", "SCOPE_SCHEMA:V", "SCOPE_TABLE:V", "SOURCE_DATA_TYPE:I",
            "IS_AUTOINCREMENT:V", "IS_GENERATEDCOLUMN:V" };
        for (String col : names) {
            String[] p = col.split(":");
            rs.addColumn(p[0], p[1].equals("I") ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        for (String t : relations(c, tablePattern)) {
            int pos = 0;
            for (ColumnDef d : Dictionary.describe(c, t)) {
                pos++;
                if (!like(columnPattern, d.name)) {
                    continue;
                }
                boolean scaled = d.type.hasScale() || d.type.name.equals("CURRENCY");
                rs.addRow(null, null, t, d.name, d.type.jdbcType, d.type.name, d.length, null, scaled ? d.scale : null,
                        10, d.nullable ? 1 : 0, null, d.type.autoIncrement ? null : d.defaultText, null, null,
                        d.type.hasLength() ? d.length : null, pos, d.nullable ? "YES" : "NO", null, null, null, null,
                        d.type.autoIncrement ? "YES" : "NO", "NO");
            }
        }
        return rs;
    }

    private static String table(java.sql.Connection c, String name) throws SQLException {
        String t = name == null ? null : Dictionary.tableName(c, name);
        if (t == null) {
            throw new SQLException("Table not found: " + name, "S0002");
        }
        return t;
    }

    private ResultSet primaryKeys(java.sql.Connection c, String table) throws SQLException {
        SimpleResultSet rs = new Rows();
        for (String col : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" }) {
            rs.addColumn(col, col.equals("KEY_SEQ") ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        String t = table(c, table);
        for (Object[] r : segments(c, t, Dictionary.KEY_PRIMARY)) {
            rs.addRow(null, null, t, r[2], Db.intValue(r[3]) + 1, r[0]);
        }
        return rs;
    }

    /** index name, number, column, part, flags of the key segments of a table having a flag (0: all) */
    private static List<Object[]> segments(java.sql.Connection c, String t, int flag) throws SQLException {
        return Db.rows(c, "SELECT n.\"Xe$Name\", i.\"Xi$Number\", col.\"Xe$Name\", i.\"Xi$Part\", i.\"Xi$Flags\" "
                + "FROM \"X$Index\" i JOIN \"X$File\" f ON f.\"Xf$Id\"=i.\"Xi$File\" "
                + "JOIN \"X$Field\" col ON col.\"Xe$Id\"=i.\"Xi$Field\" JOIN \"X$Field\" n ON n.\"Xe$File\"=i.\"Xi$File\" "
                + "AND n.\"Xe$DataType\"=? AND n.\"Xe$Offset\"=i.\"Xi$Number\" WHERE f.\"Xf$Name\"=? "
                + "AND (CAST(? AS INT)=0 OR BITAND(i.\"Xi$Flags\",CAST(? AS INT))<>0) ORDER BY i.\"Xi$Number\", i.\"Xi$Part\"",
                Dictionary.INDEX_NAME_TYPE, t, flag, flag);
    }

    private ResultSet keys(java.sql.Connection c, String table, boolean imported) throws SQLException {
        SimpleResultSet rs = new Rows();
        for (String col : new String[] { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
                "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
                "PK_NAME", "DEFERRABILITY" }) {
            boolean num = col.equals("KEY_SEQ") || col.endsWith("_RULE") || col.equals("DEFERRABILITY");
            rs.addColumn(col, num ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        String t = table(c, table);
        for (Object[] r : Db.rows(c, "SELECT r.\"Xr$Name\", p.\"Xf$Name\", f.\"Xf$Name\", r.\"Xr$PId\", r.\"Xr$Index\", "
                + "r.\"Xr$FId\", r.\"Xr$FIndex\", r.\"Xr$UpdateRule\", r.\"Xr$DeleteRule\" FROM \"X$Relate\" r "
                + "JOIN \"X$File\" p ON p.\"Xf$Id\"=r.\"Xr$PId\" JOIN \"X$File\" f ON f.\"Xf$Id\"=r.\"Xr$FId\" "
                + "WHERE " + (imported ? "f" : "p") + ".\"Xf$Name\"=? ORDER BY p.\"Xf$Name\", r.\"Xr$Name\"", t)) {
            List<Object[]> pcols = Db.rows(c, "SELECT c.\"Xe$Name\", n.\"Xe$Name\" FROM \"X$Index\" i "
                    + "JOIN \"X$Field\" c ON c.\"Xe$Id\"=i.\"Xi$Field\" JOIN \"X$Field\" n ON n.\"Xe$File\"=i.\"Xi$File\" "
                    + "AND n.\"Xe$DataType\"=? AND n.\"Xe$Offset\"=i.\"Xi$Number\" WHERE i.\"Xi$File\"=? AND i.\"Xi$Number\"=? "
                    + "ORDER BY i.\"Xi$Part\"", Dictionary.INDEX_NAME_TYPE, r[3], r[4]);
            List<Object[]> fcols = Db.rows(c, "SELECT c.\"Xe$Name\" FROM \"X$Index\" i JOIN \"X$Field\" c "
                    + "ON c.\"Xe$Id\"=i.\"Xi$Field\" WHERE i.\"Xi$File\"=? AND i.\"Xi$Number\"=? ORDER BY i.\"Xi$Part\"",
                    r[5], r[6]);
            for (int k = 0; k < fcols.size(); k++) {
                Object[] pc = k < pcols.size() ? pcols.get(k) : new Object[2];
                rs.addRow(null, null, r[1], pc[0], null, null, r[2], fcols.get(k)[0], k + 1, rule(r[7]), rule(r[8]), r[0],
                        pc[1], DatabaseMetaData.importedKeyNotDeferrable);
            }
        }
        return rs;
    }

    private static int rule(Object engineRule) {
        return Db.intValue(engineRule) == Dictionary.RULE_CASCADE ? DatabaseMetaData.importedKeyCascade
                : DatabaseMetaData.importedKeyRestrict;
    }

    private ResultSet indexInfo(java.sql.Connection c, String table, Boolean unique) throws SQLException {
        SimpleResultSet rs = new Rows();
        for (String col : new String[] { "TABLE_CAT:V", "TABLE_SCHEM:V", "TABLE_NAME:V", "NON_UNIQUE:I",
                "INDEX_QUALIFIER:V", "INDEX_NAME:V", "TYPE:I", "ORDINAL_POSITION:I", "COLUMN_NAME:V", "ASC_OR_DESC:V",
                "CARDINALITY:I", "PAGES:I", "FILTER_CONDITION:V" }) {
            String[] p = col.split(":");
            rs.addColumn(p[0], p[1].equals("I") ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        String t = table(c, table);
        for (Object[] r : segments(c, t, 0)) {
            int flags = Db.intValue(r[4]);
            boolean nonUnique = (flags & Dictionary.KEY_DUP) != 0;
            if (Boolean.TRUE.equals(unique) && nonUnique) {
                continue;
            }
            rs.addRow(null, null, t, nonUnique ? 1 : 0, null, r[0], (int) DatabaseMetaData.tableIndexOther,
                    Db.intValue(r[3]) + 1, r[2], (flags & Dictionary.KEY_DESC) != 0 ? "D" : "A", 0, 0, null);
        }
        return rs;
    }
}
