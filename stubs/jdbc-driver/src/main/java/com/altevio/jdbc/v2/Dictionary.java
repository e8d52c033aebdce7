/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. Keeps the engine's dictionary tables (X$File, X$Field,
 * X$Index, X$Attrib, X$User, X$Rights, X$View, X$Proc, X$Trigger, X$Relate) as real H2 tables and
 * brings the rows of a table up to date after each statement that changes it. What H2 cannot hold
 * (data file, engine type codes, case and collation attributes, modifiable keys) comes from the
 * statement that was parsed, or is kept from the rows already there.
 */
package com.altevio.jdbc.v2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import pervasive.database.DBURI;
import pervasive.database.PsqlException;
import pervasive.database.SCursor;

final class Dictionary {

    static final String[] TABLES = { "X$File", "X$Field", "X$Index", "X$Attrib", "X$User", "X$Rights", "X$View",
            "X$Proc", "X$Trigger", "X$Relate" };

    private static final String[] DDL = {
        "CREATE TABLE \"X$File\"(\"Xf$Id\" INTEGER, \"Xf$Name\" VARCHAR_IGNORECASE(128), "
            + "\"Xf$Loc\" VARCHAR_IGNORECASE(260), \"Xf$Flags\" INTEGER)",
        "CREATE TABLE \"X$Field\"(\"Xe$Id\" INTEGER, \"Xe$File\" INTEGER, \"Xe$Name\" VARCHAR_IGNORECASE(128), "
            + "\"Xe$DataType\" INTEGER, \"Xe$Offset\" INTEGER, \"Xe$Size\" INTEGER, \"Xe$Dec\" INTEGER, "
            + "\"Xe$Flags\" INTEGER)",
        "CREATE TABLE \"X$Index\"(\"Xi$File\" INTEGER, \"Xi$Field\" INTEGER, \"Xi$Number\" INTEGER, "
            + "\"Xi$Part\" INTEGER, \"Xi$Flags\" INTEGER)",
        "CREATE TABLE \"X$Attrib\"(\"Xa$Id\" INTEGER, \"Xa$Type\" VARCHAR(1), \"Xa$ASize\" INTEGER, "
            + "\"Xa$Attrs\" VARCHAR(4096))",
        "CREATE TABLE \"X$User\"(\"Xu$Id\" INTEGER, \"Xu$Name\" VARCHAR_IGNORECASE(128), "
            + "\"Xu$Password\" VARCHAR(64), \"Xu$Flags\" INTEGER)",
        "CREATE TABLE \"X$Rights\"(\"Xr$User\" INTEGER, \"Xr$Table\" INTEGER, \"Xr$Column\" INTEGER, "
            + "\"Xr$Rights\" INTEGER, \"Xr$Object\" INTEGER, \"Xr$Type\" INTEGER, \"Xr$Granted\" VARCHAR(200))",
        "CREATE TABLE \"X$View\"(\"Xv$Id\" INTEGER, \"Xv$Name\" VARCHAR_IGNORECASE(128), \"Xv$Misc\" VARCHAR, "
            + "\"Xv$Trustee\" INTEGER)",
        "CREATE TABLE \"X$Proc\"(\"Xp$Id\" INTEGER, \"Xp$Name\" VARCHAR_IGNORECASE(128), \"Xp$Flags\" INTEGER, "
            + "\"Xp$Misc\" VARCHAR, \"Xp$Trustee\" INTEGER)",
        "CREATE TABLE \"X$Trigger\"(\"Xt$Id\" INTEGER, \"Xt$Name\" VARCHAR_IGNORECASE(128), \"Xt$File\" INTEGER, "
            + "\"Xt$Misc\" VARCHAR)",
        "CREATE TABLE \"X$Relate\"(\"Xr$PId\" INTEGER, \"Xr$Index\" INTEGER, \"Xr$FId\" INTEGER, "
            + "\"Xr$FIndex\" INTEGER, \"Xr$Name\" VARCHAR_IGNORECASE(128), \"Xr$UpdateRule\" INTEGER, "
            + "\"Xr$DeleteRule\" INTEGER)",
    };

    /** Xf$Flags of a dictionary table, and of a table created with TRUENULLCREATE on */
    static final int FILE_SYSTEM = 0x10;
    static final int FILE_TRUE_NULL = 0x40;
    /** Xe$Flags */
    static final int FIELD_CASE = 0x1;
    static final int FIELD_NULL = 0x4;
    /** Xe$DataType of the rows that name an index */
    static final int INDEX_NAME_TYPE = 255;
    /** Xi$Flags */
    static final int KEY_DUP = 0x1, KEY_MOD = 0x2, KEY_ACS = 0x4, KEY_SEG = 0x10, KEY_NOCASE = 0x20,
            KEY_DESC = 0x40, KEY_EXT = 0x100, KEY_PARTIAL = 0x200, KEY_FOREIGN = 0x2000, KEY_PRIMARY = 0x4000;
    /** Xr$UpdateRule / Xr$DeleteRule */
    static final int RULE_RESTRICT = 1, RULE_CASCADE = 2;

    /** a column as a statement declared it */
    static final class ColumnDef {
        String name;
        PsqlType type;
        int length;
        int scale;
        boolean notNull;
        boolean caseInsensitive;
        String collate;
        String mask;
        String defaultText;
        boolean notModifiable;
        /** filled by describe */
        boolean nullable;
        int flags;
        int code;
    }

    /**
     * The columns of a table as the engine describes them: type from X$Field where it has a row,
     * else from the H2 type; length, precision, scale, nullability and default from H2; case,
     * collation and mask from X$Field and X$Attrib.
     */
    static List<ColumnDef> describe(Connection c, String table) throws SQLException {
        Integer id = fileId(c, table);
        List<ColumnDef> out = new ArrayList<>();
        for (Object[] col : Db.rows(c, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, "
                + "NUMERIC_SCALE, IS_NULLABLE, COLUMN_DEFAULT, IS_IDENTITY FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_SCHEMA='PUBLIC' AND TABLE_NAME=? ORDER BY ORDINAL_POSITION", table)) {
            ColumnDef d = new ColumnDef();
            d.name = (String) col[0];
            d.nullable = "YES".equals(col[5]);
            d.notNull = !d.nullable;
            d.defaultText = (String) col[6];
            Object[] f = id == null ? null : Db.row(c, "SELECT \"Xe$Id\", \"Xe$DataType\", \"Xe$Size\", \"Xe$Dec\", "
                    + "\"Xe$Flags\" FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$Name\"=? AND \"Xe$DataType\"<>?", id,
                    d.name, INDEX_NAME_TYPE);
            if (f != null) {
                d.code = Db.intValue(f[1]);
                d.flags = Db.intValue(f[4]);
                d.type = PsqlType.fromField(d.code, Db.intValue(f[2]), d.flags);
                d.caseInsensitive = (d.flags & FIELD_CASE) != 0;
                for (Object[] a : Db.rows(c, "SELECT \"Xa$Type\", \"Xa$Attrs\" FROM \"X$Attrib\" WHERE \"Xa$Id\"=?",
                        f[0])) {
                    if ("O".equals(a[0])) {
                        d.collate = ((String) a[1]).substring(1).trim() + ".alt";
                    } else if ("M".equals(a[0])) {
                        d.mask = (String) a[1];
                    }
                }
            }
            if (d.type == null) {
                d.type = PsqlType.get(PsqlType.fromH2((String) col[1]));
                if (d.type == null) {
                    d.type = PsqlType.get("VARCHAR");
                }
                d.code = d.type.code;
                d.flags = d.type.flags;
            }
            if (d.type.hasLength()) {
                d.length = f != null ? d.type.lengthFromSize(Db.intValue(f[2]))
                        : col[2] != null ? Db.intValue(col[2]) : d.type.defaultLength();
            } else if (d.type.hasScale()) {
                d.length = col[3] != null ? Db.intValue(col[3]) : d.type.defaultLength();
                d.scale = col[4] != null ? Db.intValue(col[4]) : 0;
            } else {
                d.length = d.type.precision;
                d.scale = d.type.name.equals("CURRENCY") ? 4 : 0;
            }
            out.add(d);
        }
        return out;
    }

    /** the type as the engine writes it in a column definition, e.g. CHAR(10) or DECIMAL(9,2) */
    static String typeText(ColumnDef d) {
        if (d.type.hasLength()) {
            return d.type.name + "(" + d.length + ")";
        }
        if (d.type.hasScale()) {
            return d.type.name + "(" + d.length + "," + d.scale + ")";
        }
        return d.type.name;
    }

    /** attributes of an index that H2 does not keep */
    static final class IndexDef {
        boolean modifiable = true;
        boolean partial;
    }

    private Dictionary() {
    }

    static boolean isDictionaryTable(String name) {
        for (String t : TABLES) {
            if (t.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** creates the dictionary tables of a new database, with Master as user 0 */
    static void create(Connection c) throws SQLException {
        Set<String> present = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Object[] r : Db.rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC'")) {
            present.add((String) r[0]);
        }
        for (int i = 0; i < TABLES.length; i++) {
            if (present.contains(TABLES[i])) {
                continue;
            }
            Db.update(c, DDL[i]);
            String loc = TABLES[i].substring(2).toUpperCase(Locale.ROOT) + ".DDF";
            Db.update(c, "INSERT INTO \"X$File\" VALUES(?,?,?,?)", Db.nextId(c, "X$File", "Xf$Id"), TABLES[i], loc,
                    FILE_SYSTEM);
            if (TABLES[i].equals("X$User")) {
                Db.update(c, "INSERT INTO \"X$User\" VALUES(0,'Master',NULL,0)");
            }
        }
        if (present.isEmpty()) {
            // a new dictionary describes its own tables first: numbers unsigned, names fixed text
            for (String t : TABLES) {
                Map<String, ColumnDef> defs = new HashMap<>();
                for (Object[] col : Db.rows(c, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM "
                        + "INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='PUBLIC' AND TABLE_NAME=?", t)) {
                    ColumnDef d = new ColumnDef();
                    d.name = (String) col[0];
                    boolean number = "INTEGER".equals(col[1]);
                    boolean longText = !number && Db.intValue(col[2]) > 4096;
                    d.type = PsqlType.get(number ? "UINTEGER" : longText ? "LONGVARCHAR" : "CHAR");
                    d.length = number || longText ? 0 : Db.intValue(col[2]);
                    d.notNull = true;
                    d.caseInsensitive = ((String) col[1]).contains("IGNORECASE");
                    defs.put(d.name.toLowerCase(Locale.ROOT), d);
                }
                resyncTable(c, t, defs, new HashMap<>(), null, new HashMap<>(), false);
            }
        }
    }

    /** the table's name as stored, found without regard to case, or null */
    static String tableName(Connection c, String name) throws SQLException {
        Object[] r = Db.row(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC' "
                + "AND UPPER(TABLE_NAME)=UPPER(?) AND TABLE_TYPE='BASE TABLE'", name);
        return r == null ? null : (String) r[0];
    }

    static Integer fileId(Connection c, String table) throws SQLException {
        Object[] r = Db.row(c, "SELECT \"Xf$Id\" FROM \"X$File\" WHERE \"Xf$Name\"=?", table);
        return r == null ? null : Db.intValue(r[0]);
    }

    /** adds tables H2 has and the dictionary lacks, and removes rows of tables that are gone */
    static void syncAll(Connection c, boolean trueNull) throws SQLException {
        Set<String> h2 = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Object[] r : Db.rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC' "
                + "AND TABLE_TYPE='BASE TABLE'")) {
            if (!isDictionaryTable((String) r[0])) {
                h2.add((String) r[0]);
            }
        }
        Set<String> dict = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Object[] r : Db.rows(c, "SELECT \"Xf$Name\", \"Xf$Flags\" FROM \"X$File\"")) {
            if ((Db.intValue(r[1]) & FILE_SYSTEM) == 0) {
                dict.add((String) r[0]);
            }
        }
        for (String t : dict) {
            if (!h2.contains(t)) {
                dropTable(c, t);
            }
        }
        for (String t : h2) {
            if (!dict.contains(t)) {
                resyncTable(c, t, new HashMap<>(), new HashMap<>(), null, new HashMap<>(), trueNull);
            }
        }
        Set<String> views = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Object[] r : Db.rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC' "
                + "AND TABLE_TYPE='VIEW'")) {
            views.add((String) r[0]);
        }
        for (Object[] r : Db.rows(c, "SELECT \"Xv$Name\" FROM \"X$View\"")) {
            if (!views.contains((String) r[0])) {
                Db.update(c, "DELETE FROM \"X$View\" WHERE \"Xv$Name\"=?", r[0]);
            }
        }
    }

    /** removes every dictionary row of a table */
    static void dropTable(Connection c, String table) throws SQLException {
        Integer id = fileId(c, table);
        if (id == null) {
            return;
        }
        Db.update(c, "DELETE FROM \"X$Attrib\" WHERE \"Xa$Id\" IN (SELECT \"Xe$Id\" FROM \"X$Field\" WHERE \"Xe$File\"=?)",
                id);
        Db.update(c, "DELETE FROM \"X$Field\" WHERE \"Xe$File\"=?", id);
        Db.update(c, "DELETE FROM \"X$Index\" WHERE \"Xi$File\"=?", id);
        Db.update(c, "DELETE FROM \"X$Relate\" WHERE \"Xr$PId\"=? OR \"Xr$FId\"=?", id, id);
        Db.update(c, "DELETE FROM \"X$Rights\" WHERE \"Xr$Table\"=? OR (\"Xr$Object\"=? AND \"Xr$Type\"=1)", id, id);
        Db.update(c, "DELETE FROM \"X$Trigger\" WHERE \"Xt$File\"=?", id);
        Db.update(c, "DELETE FROM \"X$File\" WHERE \"Xf$Id\"=?", id);
    }

    /**
     * Makes the data file of a table created without IN DICTIONARY, as the engine does: an empty
     * record file (through the record API, in the database's first data path unless the location
     * is absolute) with the table's record length and a key for each index. A file already there
     * is kept; with rebuildEmpty (an index was added) one that opens without an owner name and
     * holds no records is made again.
     */
    static void createDataFile(Connection c, String database, String table, boolean rebuildEmpty)
            throws SQLException {
        int id = fileId(c, table);
        String loc = (String) Db.row(c, "SELECT \"Xf$Loc\" FROM \"X$File\" WHERE \"Xf$Id\"=?", id)[0];
        int recLen = Db.intValue(Db.row(c, "SELECT MAX(\"Xe$Offset\"+\"Xe$Size\") FROM \"X$Field\" "
                + "WHERE \"Xe$File\"=? AND \"Xe$DataType\"<>?", id, INDEX_NAME_TYPE)[0]);
        List<Object[]> segs = Db.rows(c, "SELECT i.\"Xi$Number\", i.\"Xi$Flags\", f.\"Xe$Offset\", f.\"Xe$Size\", "
                + "f.\"Xe$DataType\" FROM \"X$Index\" i JOIN \"X$Field\" f ON f.\"Xe$Id\"=i.\"Xi$Field\" "
                + "WHERE i.\"Xi$File\"=? ORDER BY i.\"Xi$Number\", i.\"Xi$Part\"", id);
        // the create buffer: the Stat layout (16-byte header, 16 bytes a segment)
        ByteBuffer spec = ByteBuffer.allocate(16 + 16 * segs.size()).order(ByteOrder.LITTLE_ENDIAN);
        spec.putShort(0, (short) recLen).putShort(2, (short) 4096);
        int keys = 0;
        boolean numbered = false;
        for (int s = 0; s < segs.size(); s++) {
            int number = Db.intValue(segs.get(s)[0]), flags = Db.intValue(segs.get(s)[1]), at = 16 + 16 * s;
            if (s == 0 || number != Db.intValue(segs.get(s - 1)[0])) {
                numbered |= number != keys++;
            }
            spec.putShort(at, (short) (Db.intValue(segs.get(s)[2]) + 1)).putShort(at + 2,
                    (short) Db.intValue(segs.get(s)[3]));
            // the dictionary's case-insensitive flag is the record API's 0x400
            spec.putShort(at + 4, (short) (flags & (KEY_DUP | KEY_MOD | KEY_SEG | KEY_DESC) | KEY_EXT
                    | ((flags & KEY_NOCASE) != 0 ? 0x400 : 0)));
            spec.put(at + 10, (byte) Db.intValue(segs.get(s)[4])).put(at + 14, (byte) number);
        }
        // key numbers that are not 0, 1, 2... are given in the segments (file flag 1024)
        spec.put(4, (byte) keys).putShort(10, (short) (numbered ? 1024 : 0));
        pervasive.database.Session records = pervasive.database.Driver.establishSession();
        try {
            SCursor cursor = records.connectToDatabase(DBURI.createDBFileURI("", database, null).toString())
                    .createSCursor(4096 + spec.capacity());
            cursor.setKString(0, 260, loc);
            // operations: 0 Open, 15 Stat (record count at 6), 1 Close, 14 Create
            if (rebuildEmpty) {
                cursor.setDataSize(0);
                if (cursor.BTRV(0) != 0) {
                    return;
                }
                boolean empty = cursor.BTRV(15) == 0 && cursor.getDInt4(6) == 0;
                cursor.BTRV(1);
                if (!empty) {
                    return;
                }
            }
            cursor.setDBytes(0, spec.capacity(), spec.array());
            cursor.setDataSize(spec.capacity());
            cursor.setKeyNumber(rebuildEmpty ? 0 : -1);
            int status = cursor.BTRV(14);
            if (status != 0 && status != 59) {
                throw new SQLException("Cannot create the data file " + loc + ": status " + status, "S1000");
            }
        } catch (PsqlException e) {
            throw new SQLException("Cannot create the data file " + loc + ": " + e.getMessage(), "S1000", e);
        } finally {
            records.close();
        }
    }

    /**
     * Brings the X$File, X$Field, X$Attrib, X$Index and X$Relate rows of one table in line with the
     * H2 table. defs holds the columns the statement declared, renames maps old to new column names
     * (lower case keys), location the data file a USING clause named.
     */
    static void resyncTable(Connection c, String table, Map<String, ColumnDef> defs, Map<String, String> renames,
            String location, Map<String, IndexDef> indexDefs, boolean trueNull) throws SQLException {
        Integer id = fileId(c, table);
        if (id == null) {
            id = Db.nextId(c, "X$File", "Xf$Id");
            String loc = location != null ? location : table + ".mkd";
            Db.update(c, "INSERT INTO \"X$File\" VALUES(?,?,?,?)", id, table, loc, trueNull ? FILE_TRUE_NULL : 0);
        } else if (location != null) {
            Db.update(c, "UPDATE \"X$File\" SET \"Xf$Loc\"=? WHERE \"Xf$Id\"=?", location, id);
        }
        boolean fileTrueNull = (Db.intValue(Db.row(c, "SELECT \"Xf$Flags\" FROM \"X$File\" WHERE \"Xf$Id\"=?", id)[0])
                & FILE_TRUE_NULL) != 0;

        // existing column rows, by lower-case name
        Map<String, Object[]> old = new HashMap<>();
        for (Object[] r : Db.rows(c, "SELECT \"Xe$Id\",\"Xe$Name\",\"Xe$DataType\",\"Xe$Size\",\"Xe$Dec\",\"Xe$Flags\" "
                + "FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$DataType\"<>?", id, INDEX_NAME_TYPE)) {
            old.put(((String) r[1]).toLowerCase(Locale.ROOT), r);
        }
        for (Map.Entry<String, String> e : renames.entrySet()) {
            Object[] r = old.remove(e.getKey());
            if (r != null) {
                old.put(e.getValue().toLowerCase(Locale.ROOT), r);
            }
        }
        List<Object[]> cols = Db.rows(c, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, "
                + "NUMERIC_SCALE, IS_NULLABLE, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='PUBLIC' "
                + "AND TABLE_NAME=? ORDER BY ORDINAL_POSITION", table);
        int nextFieldId = Db.nextId(c, "X$Field", "Xe$Id");
        Db.update(c, "DELETE FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$DataType\"<>?", id, INDEX_NAME_TYPE);
        Map<String, Integer> fieldIds = new HashMap<>();
        Map<String, Integer> fieldFlags = new HashMap<>();
        int offset = 0;
        for (Object[] col : cols) {
            String name = (String) col[0];
            String key = name.toLowerCase(Locale.ROOT);
            ColumnDef def = defs.get(key);
            Object[] prev = old.remove(key);
            int fid = prev != null ? Db.intValue(prev[0]) : nextFieldId++;
            int code, size, dec, flags;
            if (def != null) {
                code = def.type.code;
                size = def.type.size(def.length);
                dec = def.type.hasScale() ? def.scale : 0;
                flags = def.type.flags | (def.caseInsensitive ? FIELD_CASE : 0)
                        | (fileTrueNull && !def.notNull ? FIELD_NULL : 0);
                Db.update(c, "DELETE FROM \"X$Attrib\" WHERE \"Xa$Id\"=?", fid);
                if (def.collate != null) {
                    String acs = def.collate.replace('\\', '/');
                    acs = acs.substring(acs.lastIndexOf('/') + 1);
                    if (acs.toLowerCase(Locale.ROOT).endsWith(".alt")) {
                        acs = acs.substring(0, acs.length() - 4);
                    }
                    acs = String.format("%-8.8s", acs);
                    Db.update(c, "INSERT INTO \"X$Attrib\" VALUES(?,'O',?,?)", fid, 9, "\u00ac" + acs);
                }
                if (def.defaultText != null) {
                    Db.update(c, "INSERT INTO \"X$Attrib\" VALUES(?,'D',?,?)", fid, def.defaultText.length(),
                            def.defaultText);
                }
                if (def.mask != null) {
                    Db.update(c, "INSERT INTO \"X$Attrib\" VALUES(?,'M',?,?)", fid, def.mask.length(), def.mask);
                }
            } else if (prev != null) {
                code = Db.intValue(prev[2]);
                size = Db.intValue(prev[3]);
                dec = Db.intValue(prev[4]);
                flags = Db.intValue(prev[5]);
                if (fileTrueNull) {
                    flags = "YES".equals(col[5]) ? flags | FIELD_NULL : flags & ~FIELD_NULL;
                }
            } else {
                PsqlType t = PsqlType.get(PsqlType.fromH2((String) col[1]));
                if (t == null) {
                    t = PsqlType.get("VARCHAR");
                }
                int len = col[2] != null ? Db.intValue(col[2]) : col[3] != null ? Db.intValue(col[3]) : 1;
                code = t.code;
                size = t.size(Math.min(len, 8000));
                dec = t.hasScale() && col[4] != null ? Db.intValue(col[4]) : 0;
                flags = t.flags | (fileTrueNull && "YES".equals(col[5]) ? FIELD_NULL : 0);
            }
            if ((flags & FIELD_NULL) != 0) {
                offset++;
            }
            Db.update(c, "INSERT INTO \"X$Field\" VALUES(?,?,?,?,?,?,?,?)", fid, id, name, code, offset, size, dec,
                    flags);
            offset += size;
            fieldIds.put(key, fid);
            fieldFlags.put(key, flags);
        }
        for (Object[] gone : old.values()) {
            Db.update(c, "DELETE FROM \"X$Attrib\" WHERE \"Xa$Id\"=?", gone[0]);
            Db.update(c, "DELETE FROM \"X$Rights\" WHERE \"Xr$Column\"=?", gone[0]);
        }
        resyncIndexes(c, table, id, fieldIds, fieldFlags, indexDefs);
    }

    /** one key of a table: a primary key, unique or foreign key constraint, or an index */
    private static final class Key {
        String name;
        char kind; // P primary, U unique, F foreign, I index
        boolean unique;
        List<String> columns = new ArrayList<>();
        List<Boolean> desc = new ArrayList<>();
    }

    private static void resyncIndexes(Connection c, String table, int id, Map<String, Integer> fieldIds,
            Map<String, Integer> fieldFlags, Map<String, IndexDef> indexDefs) throws SQLException {
        Map<String, Key> keys = new LinkedHashMap<>();
        for (Object[] r : Db.rows(c, "SELECT tc.CONSTRAINT_NAME, tc.CONSTRAINT_TYPE, k.COLUMN_NAME "
                + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k "
                + "ON k.CONSTRAINT_SCHEMA=tc.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME=tc.CONSTRAINT_NAME "
                + "WHERE tc.TABLE_SCHEMA='PUBLIC' AND tc.TABLE_NAME=? "
                + "AND tc.CONSTRAINT_TYPE IN ('PRIMARY KEY','UNIQUE','FOREIGN KEY') "
                + "ORDER BY tc.CONSTRAINT_TYPE DESC, tc.CONSTRAINT_NAME, k.ORDINAL_POSITION", table)) {
            Key k = keys.computeIfAbsent((String) r[0], n -> new Key());
            k.name = (String) r[0];
            String type = (String) r[1];
            k.kind = type.startsWith("P") ? 'P' : type.startsWith("U") ? 'U' : 'F';
            k.unique = k.kind != 'F';
            k.columns.add((String) r[2]);
            k.desc.add(false);
        }
        for (Object[] r : Db.rows(c, "SELECT i.INDEX_NAME, i.INDEX_TYPE_NAME, ic.COLUMN_NAME, ic.ORDERING_SPECIFICATION "
                + "FROM INFORMATION_SCHEMA.INDEXES i JOIN INFORMATION_SCHEMA.INDEX_COLUMNS ic "
                + "ON ic.INDEX_SCHEMA=i.INDEX_SCHEMA AND ic.INDEX_NAME=i.INDEX_NAME "
                + "WHERE i.TABLE_SCHEMA='PUBLIC' AND i.TABLE_NAME=? AND i.IS_GENERATED=FALSE "
                + "ORDER BY i.INDEX_NAME, ic.ORDINAL_POSITION", table)) {
            String name = indexName(table, (String) r[0]);
            Key k = keys.computeIfAbsent("\u0000" + name, n -> new Key());
            k.name = name;
            k.kind = 'I';
            k.unique = "UNIQUE INDEX".equals(r[1]);
            k.columns.add((String) r[2]);
            k.desc.add("DESC".equals(r[3]));
        }
        // key numbers and flags already given, by lower-case index name
        Map<String, Integer> numbers = new HashMap<>();
        Map<String, Integer> oldFlags = new HashMap<>();
        Map<String, Integer> nameIds = new HashMap<>();
        for (Object[] r : Db.rows(c, "SELECT f.\"Xe$Name\", f.\"Xe$Offset\", f.\"Xe$Id\", "
                + "(SELECT MAX(i.\"Xi$Flags\") FROM \"X$Index\" i WHERE i.\"Xi$File\"=f.\"Xe$File\" "
                + "AND i.\"Xi$Number\"=f.\"Xe$Offset\" AND i.\"Xi$Part\"=0) "
                + "FROM \"X$Field\" f WHERE f.\"Xe$File\"=? AND f.\"Xe$DataType\"=?", id, INDEX_NAME_TYPE)) {
            String k = ((String) r[0]).toLowerCase(Locale.ROOT);
            numbers.put(k, Db.intValue(r[1]));
            nameIds.put(k, Db.intValue(r[2]));
            if (r[3] != null) {
                oldFlags.put(k, Db.intValue(r[3]));
            }
        }
        Map<String, Integer> kept = new HashMap<>();
        Set<Integer> used = new TreeSet<>();
        for (Key k : keys.values()) {
            Integer n = numbers.get(k.name.toLowerCase(Locale.ROOT));
            if (n != null && used.add(n)) {
                kept.put(k.name.toLowerCase(Locale.ROOT), n);
            }
        }
        Db.update(c, "DELETE FROM \"X$Index\" WHERE \"Xi$File\"=?", id);
        Db.update(c, "DELETE FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$DataType\"=?", id, INDEX_NAME_TYPE);
        for (Key k : keys.values()) {
            String lk = k.name.toLowerCase(Locale.ROOT);
            Integer number = kept.get(lk);
            if (number == null) {
                number = 0;
                while (used.contains(number)) {
                    number++;
                }
                used.add(number);
            }
            IndexDef def = indexDefs.get(lk);
            Integer prevFlags = oldFlags.get(lk);
            boolean modifiable = def != null ? def.modifiable : prevFlags == null || (prevFlags & KEY_MOD) != 0;
            boolean partial = def != null ? def.partial : prevFlags != null && (prevFlags & KEY_PARTIAL) != 0;
            int base = KEY_EXT | (k.unique ? 0 : KEY_DUP) | (modifiable ? KEY_MOD : 0) | (partial ? KEY_PARTIAL : 0)
                    | (k.kind == 'P' ? KEY_PRIMARY : 0) | (k.kind == 'F' ? KEY_FOREIGN : 0);
            Integer nameId = nameIds.get(lk);
            Db.update(c, "INSERT INTO \"X$Field\" VALUES(?,?,?,?,?,0,0,0)",
                    nameId != null ? nameId : Db.nextId(c, "X$Field", "Xe$Id"), id, k.name, INDEX_NAME_TYPE, number);
            for (int p = 0; p < k.columns.size(); p++) {
                String col = k.columns.get(p).toLowerCase(Locale.ROOT);
                int flags = base | (p < k.columns.size() - 1 ? KEY_SEG : 0) | (k.desc.get(p) ? KEY_DESC : 0)
                        | ((fieldFlags.getOrDefault(col, 0) & FIELD_CASE) != 0 ? KEY_NOCASE : 0);
                Db.update(c, "INSERT INTO \"X$Index\" VALUES(?,?,?,?,?)", id, fieldIds.getOrDefault(col, 0), number, p,
                        flags);
            }
        }
        // relations in which this table holds the foreign key
        Db.update(c, "DELETE FROM \"X$Relate\" WHERE \"Xr$FId\"=?", id);
        for (Object[] r : Db.rows(c, "SELECT rc.CONSTRAINT_NAME, pk.TABLE_NAME, rc.UPDATE_RULE, rc.DELETE_RULE "
                + "FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS fk "
                + "ON fk.CONSTRAINT_SCHEMA=rc.CONSTRAINT_SCHEMA AND fk.CONSTRAINT_NAME=rc.CONSTRAINT_NAME "
                + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS pk ON pk.CONSTRAINT_SCHEMA=rc.UNIQUE_CONSTRAINT_SCHEMA "
                + "AND pk.CONSTRAINT_NAME=rc.UNIQUE_CONSTRAINT_NAME WHERE fk.TABLE_SCHEMA='PUBLIC' AND fk.TABLE_NAME=?",
                table)) {
            String parent = (String) r[1];
            Integer pid = parent.equalsIgnoreCase(table) ? Integer.valueOf(id) : fileId(c, parent);
            if (pid == null) {
                continue;
            }
            Object[] pnum = Db.row(c, "SELECT MIN(\"Xi$Number\") FROM \"X$Index\" WHERE \"Xi$File\"=? "
                    + "AND BITAND(\"Xi$Flags\",CAST(? AS INT))<>0", pid, KEY_PRIMARY);
            Integer fnum = kept.get(((String) r[0]).toLowerCase(Locale.ROOT));
            if (fnum == null) {
                Object[] f = Db.row(c, "SELECT \"Xe$Offset\" FROM \"X$Field\" WHERE \"Xe$File\"=? AND \"Xe$DataType\"=? "
                        + "AND \"Xe$Name\"=?", id, INDEX_NAME_TYPE, r[0]);
                fnum = f == null ? 0 : Db.intValue(f[0]);
            }
            Db.update(c, "INSERT INTO \"X$Relate\" VALUES(?,?,?,?,?,?,?)", pid,
                    pnum == null || pnum[0] == null ? 0 : Db.intValue(pnum[0]), id, fnum, r[0], rule((String) r[2]),
                    rule((String) r[3]));
        }
    }

    private static int rule(String h2Rule) {
        return "CASCADE".equals(h2Rule) ? RULE_CASCADE : RULE_RESTRICT;
    }

    /** the engine's name of an index: H2 holds it as table.index, since H2 index names are per schema */
    static String indexName(String table, String h2Name) {
        if (h2Name.length() > table.length() + 1 && h2Name.regionMatches(true, 0, table, 0, table.length())
                && h2Name.charAt(table.length()) == '.') {
            return h2Name.substring(table.length() + 1);
        }
        return h2Name;
    }

    static String h2IndexName(String table, String index) {
        return table + "." + index;
    }
}
