/*
 * STAND-IN for the database engine's JDBC driver (com.altevio.jdbc.v2). Not the vendor's code:
 * written from the project's callers. This file holds the engine's SQL type names, how each is
 * stored in the H2 database that stands in for the engine, and how it is recorded in X$Field
 * (Xe$DataType code, Xe$Size, Xe$Flags bits 0x1000 binary and 0x0800 national).
 */
package com.altevio.jdbc.v2;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class PsqlType {

    /** how the declared length or precision gives Xe$Size */
    enum Size { FIXED, LENGTH, LENGTH_PLUS_1, NCHAR, NVARCHAR, DEC, PREC, PREC_PLUS_1 }

    final String name;
    final int code;
    final int fixedSize;
    final Size sizeRule;
    final int flags;
    /** JDBC type reported in metadata */
    final int jdbcType;
    /** PRECISION of getTypeInfo and COLUMN_SIZE of fixed types */
    final int precision;
    /** CREATE_PARAMS of getTypeInfo, null for none */
    final String createParams;
    final boolean caseSensitive;
    final boolean autoIncrement;
    final boolean unsigned;
    final boolean fixedPrecScale;
    final int maxScale;
    /** H2 type text; %L is the length, %P and %S precision and scale */
    final String h2;

    private PsqlType(String name, int code, int fixedSize, Size sizeRule, int flags, int jdbcType, int precision,
            String createParams, boolean caseSensitive, boolean autoIncrement, boolean unsigned,
            boolean fixedPrecScale, int maxScale, String h2) {
        this.name = name;
        this.code = code;
        this.fixedSize = fixedSize;
        this.sizeRule = sizeRule;
        this.flags = flags;
        this.jdbcType = jdbcType;
        this.precision = precision;
        this.createParams = createParams;
        this.caseSensitive = caseSensitive;
        this.autoIncrement = autoIncrement;
        this.unsigned = unsigned;
        this.fixedPrecScale = fixedPrecScale;
        this.maxScale = maxScale;
        this.h2 = h2;
    }

    static final Map<String, PsqlType> TYPES = new LinkedHashMap<>();

    private static void add(String name, int code, int fixedSize, Size rule, int flags, int jdbc, int prec,
            String params, boolean cs, boolean auto, boolean unsigned, boolean money, int maxScale, String h2) {
        TYPES.put(name, new PsqlType(name, code, fixedSize, rule, flags, jdbc, prec, params, cs, auto, unsigned,
                money, maxScale, h2));
    }

    static {
        int C = java.sql.Types.CHAR, V = java.sql.Types.VARCHAR, N = java.sql.Types.NUMERIC;
        add("CHAR", 0, 0, Size.LENGTH, 0, C, 8000, "length", true, false, false, false, 0, "CHAR(%L)");
        add("VARCHAR", 11, 0, Size.LENGTH_PLUS_1, 0, V, 8000, "length", true, false, false, false, 0, "VARCHAR(%L)");
        add("LONGVARCHAR", 21, 8, Size.FIXED, 0, java.sql.Types.LONGVARCHAR, 2147483647, null, true, false, false,
                false, 0, "VARCHAR");
        add("NCHAR", 25, 0, Size.NCHAR, 0, java.sql.Types.NCHAR, 4000, "length", true, false, false, false, 0,
                "CHAR(%L)");
        add("NVARCHAR", 26, 0, Size.NVARCHAR, 0, java.sql.Types.NVARCHAR, 4000, "length", true, false, false,
                false, 0, "VARCHAR(%L)");
        add("NLONGVARCHAR", 21, 8, Size.FIXED, 0x0800, java.sql.Types.LONGNVARCHAR, 1073741823, null, true, false,
                false, false, 0, "VARCHAR");
        add("BINARY", 0, 0, Size.LENGTH, 0x1000, java.sql.Types.BINARY, 8000, "length", false, false, false, false,
                0, "BINARY(%L)");
        add("LONGVARBINARY", 21, 8, Size.FIXED, 0x1000, java.sql.Types.LONGVARBINARY, 2147483647, null, false,
                false, false, false, 0, "VARBINARY");
        add("BIT", 16, 1, Size.FIXED, 0, java.sql.Types.BIT, 1, null, false, false, false, false, 0, "BOOLEAN");
        add("TINYINT", 1, 1, Size.FIXED, 0, java.sql.Types.TINYINT, 3, null, false, false, false, false, 0,
                "TINYINT");
        add("SMALLINT", 1, 2, Size.FIXED, 0, java.sql.Types.SMALLINT, 5, null, false, false, false, false, 0,
                "SMALLINT");
        add("INTEGER", 1, 4, Size.FIXED, 0, java.sql.Types.INTEGER, 10, null, false, false, false, false, 0,
                "INTEGER");
        add("BIGINT", 1, 8, Size.FIXED, 0, java.sql.Types.BIGINT, 19, null, false, false, false, false, 0, "BIGINT");
        add("UTINYINT", 14, 1, Size.FIXED, 0, java.sql.Types.TINYINT, 3, null, false, false, true, false, 0,
                "SMALLINT");
        add("USMALLINT", 14, 2, Size.FIXED, 0, java.sql.Types.SMALLINT, 5, null, false, false, true, false, 0,
                "INTEGER");
        add("UINTEGER", 14, 4, Size.FIXED, 0, java.sql.Types.INTEGER, 10, null, false, false, true, false, 0,
                "BIGINT");
        add("UBIGINT", 14, 8, Size.FIXED, 0, java.sql.Types.BIGINT, 20, null, false, false, true, false, 0,
                "NUMERIC(20)");
        add("SMALLIDENTITY", 15, 2, Size.FIXED, 0, java.sql.Types.SMALLINT, 5, null, false, true, false, false, 0,
                "SMALLINT GENERATED BY DEFAULT AS IDENTITY");
        add("IDENTITY", 15, 4, Size.FIXED, 0, java.sql.Types.INTEGER, 10, null, false, true, false, false, 0,
                "INTEGER GENERATED BY DEFAULT AS IDENTITY");
        add("BIGIDENTITY", 15, 8, Size.FIXED, 0, java.sql.Types.BIGINT, 19, null, false, true, false, false, 0,
                "BIGINT GENERATED BY DEFAULT AS IDENTITY");
        add("REAL", 2, 4, Size.FIXED, 0, java.sql.Types.REAL, 7, null, false, false, false, false, 0, "REAL");
        add("DOUBLE", 2, 8, Size.FIXED, 0, java.sql.Types.DOUBLE, 15, null, false, false, false, false, 0,
                "DOUBLE PRECISION");
        add("FLOAT", 2, 8, Size.FIXED, 0, java.sql.Types.FLOAT, 15, null, false, false, false, false, 0,
                "DOUBLE PRECISION");
        add("BFLOAT4", 9, 4, Size.FIXED, 0, java.sql.Types.REAL, 7, null, false, false, false, false, 0, "REAL");
        add("BFLOAT8", 9, 8, Size.FIXED, 0, java.sql.Types.DOUBLE, 15, null, false, false, false, false, 0,
                "DOUBLE PRECISION");
        add("DECIMAL", 5, 0, Size.DEC, 0, java.sql.Types.DECIMAL, 64, "precision,scale", false, false, false, false,
                64, "DECIMAL(%P,%S)");
        add("NUMERIC", 8, 0, Size.PREC, 0, N, 64, "precision,scale", false, false, false, false, 64,
                "NUMERIC(%P,%S)");
        add("NUMERICSA", 18, 0, Size.PREC, 0, N, 15, "precision,scale", false, false, false, false, 15,
                "NUMERIC(%P,%S)");
        add("NUMERICSTS", 17, 0, Size.PREC_PLUS_1, 0, N, 14, "precision,scale", false, false, false, false, 14,
                "NUMERIC(%P,%S)");
        add("NUMERICSLS", 29, 0, Size.PREC_PLUS_1, 0, N, 14, "precision,scale", false, false, false, false, 14,
                "NUMERIC(%P,%S)");
        add("NUMERICSLB", 28, 0, Size.PREC, 0, N, 15, "precision,scale", false, false, false, false, 15,
                "NUMERIC(%P,%S)");
        add("NUMERICSTB", 31, 0, Size.PREC, 0, N, 15, "precision,scale", false, false, false, false, 15,
                "NUMERIC(%P,%S)");
        add("MONEY", 6, 0, Size.DEC, 0, java.sql.Types.DECIMAL, 19, "precision,scale", false, false, false, true,
                19, "DECIMAL(%P,%S)");
        add("CURRENCY", 19, 8, Size.FIXED, 0, java.sql.Types.DECIMAL, 19, null, false, false, false, true, 4,
                "DECIMAL(19,4)");
        add("DATE", 3, 4, Size.FIXED, 0, java.sql.Types.DATE, 10, null, false, false, false, false, 0, "DATE");
        add("TIME", 4, 4, Size.FIXED, 0, java.sql.Types.TIME, 8, null, false, false, false, false, 0, "TIME");
        add("TIMESTAMP", 20, 8, Size.FIXED, 0, java.sql.Types.TIMESTAMP, 23, null, false, false, false, false, 0,
                "TIMESTAMP");
        add("TIMESTAMP2", 34, 8, Size.FIXED, 0, java.sql.Types.TIMESTAMP, 29, null, false, false, false, false, 0,
                "TIMESTAMP(9)");
        add("AUTOTIMESTAMP", 32, 8, Size.FIXED, 0, java.sql.Types.TIMESTAMP, 23, null, false, false, false, false,
                0, "TIMESTAMP");
        add("DATETIME", 30, 8, Size.FIXED, 0, java.sql.Types.TIMESTAMP, 23, null, false, false, false, false, 0,
                "TIMESTAMP(3)");
        add("UNIQUEIDENTIFIER", 27, 16, Size.FIXED, 0, java.sql.Types.CHAR, 36, null, false, false, false, false,
                0, "UUID");
        add("LOGICAL", 7, 1, Size.FIXED, 0, java.sql.Types.BIT, 1, null, false, false, false, false, 0, "BOOLEAN");
        add("LOGICAL2", 7, 2, Size.FIXED, 0, java.sql.Types.BIT, 1, null, false, false, false, false, 0, "BOOLEAN");
        add("LSTRING", 10, 0, Size.LENGTH, 0, V, 255, "length", true, false, false, false, 0, "VARCHAR(%L)");
        add("ZSTRING", 11, 0, Size.LENGTH, 0, V, 8000, "length", true, false, false, false, 0, "VARCHAR(%L)");
        add("NOTE", 12, 0, Size.LENGTH, 0, java.sql.Types.LONGVARCHAR, 32761, "length", true, false, false, false,
                0, "VARCHAR");
        add("LVAR", 13, 0, Size.LENGTH, 0x1000, java.sql.Types.LONGVARBINARY, 32761, "length", false, false, false,
                false, 0, "VARBINARY");
    }

    /** other names the engine accepts for a type */
    private static final Map<String, String> ALIASES = Map.of("INT", "INTEGER", "DEC", "DECIMAL", "CHARACTER",
            "CHAR", "DOUBLE PRECISION", "DOUBLE", "BOOLEAN", "BIT");

    static PsqlType get(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        return TYPES.get(ALIASES.getOrDefault(n, n));
    }

    boolean hasLength() {
        return "length".equals(createParams);
    }

    boolean hasScale() {
        return createParams != null && createParams.startsWith("precision");
    }

    /** Xe$Size for a declared length (or precision) */
    int size(int length) {
        switch (sizeRule) {
        case LENGTH: return length;
        case LENGTH_PLUS_1: return length + 1;
        case NCHAR: return 2 * length;
        case NVARCHAR: return 2 * (length + 1);
        case DEC: return length / 2 + 1;
        case PREC: return length;
        case PREC_PLUS_1: return length + 1;
        default: return fixedSize;
        }
    }

    /** the declared length of a length type from its Xe$Size */
    int lengthFromSize(int size) {
        switch (sizeRule) {
        case LENGTH_PLUS_1: return size - 1;
        case NCHAR: return size / 2;
        case NVARCHAR: return size / 2 - 1;
        default: return size;
        }
    }

    /** the H2 column type for the declared length/precision and scale */
    String h2Type(int length, int scale) {
        int len = length;
        if (name.equals("LSTRING") || name.equals("ZSTRING")) {
            len = Math.max(1, length - 1);
        }
        return h2.replace("%L", String.valueOf(len)).replace("%P", String.valueOf(length))
                .replace("%S", String.valueOf(scale));
    }

    /** default length or precision when the statement gives none */
    int defaultLength() {
        if (name.equals("MONEY")) {
            return 19;
        }
        if (hasScale()) {
            return Math.min(precision, 18);
        }
        return 1;
    }

    int defaultScale() {
        return name.equals("MONEY") ? 2 : 0;
    }

    /** the engine type of an X$Field row, or null */
    static PsqlType fromField(int code, int size, int flags) {
        PsqlType fallback = null;
        for (PsqlType t : TYPES.values()) {
            if (t.code != code || (t.flags & 0x1800) != (flags & 0x1800)) {
                continue;
            }
            if (t.sizeRule == Size.FIXED && code != 21 && t.fixedSize != size) {
                if (fallback == null) {
                    fallback = t;
                }
                continue;
            }
            return t;
        }
        return fallback;
    }

    /** the engine type name for an H2 column type, for columns the dictionary does not describe */
    static String fromH2(String h2Type) {
        String t = h2Type.toUpperCase(Locale.ROOT);
        if (t.startsWith("CHARACTER VARYING") || t.startsWith("VARCHAR")) return "VARCHAR";
        if (t.startsWith("CHARACTER LARGE OBJECT") || t.equals("CLOB")) return "LONGVARCHAR";
        if (t.startsWith("CHARACTER") || t.startsWith("CHAR")) return "CHAR";
        if (t.startsWith("BINARY VARYING") || t.startsWith("BINARY LARGE OBJECT") || t.equals("BLOB"))
            return "LONGVARBINARY";
        if (t.startsWith("BINARY")) return "BINARY";
        if (t.equals("BOOLEAN")) return "BIT";
        if (t.startsWith("DOUBLE")) return "DOUBLE";
        if (t.startsWith("NUMERIC")) return "NUMERIC";
        if (t.startsWith("DECIMAL")) return "DECIMAL";
        if (t.startsWith("TIMESTAMP")) return "TIMESTAMP";
        if (t.startsWith("TIME")) return "TIME";
        if (t.equals("UUID")) return "UNIQUEIDENTIFIER";
        if (TYPES.containsKey(t)) return t;
        return t;
    }
}
